/*
 * Carries a paged query for muted members of a server: a fixed server ID plus a cursor and a limit
 * that setters may change between pages.
 */
package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.log.c.b.LogUtil;

/**
 * 分页查询服务器被禁言用户参数
 */
public class QChatGetServerMuteMemberByPageParam {

    private static final String TAG = "QChatGetServerMuteMemberByPageParam";

    private final long serverId;

    private String cursor;

    private Integer limit;

    /**
     * The final serverId must be assigned here, and 0 makes isValid return false.
     */
    private QChatGetServerMuteMemberByPageParam() {

        serverId = 0;
    }

    /**
     * 服务器分页查询被禁言用户参数构造函数
     *
     * @param serverId    服务器ID
     */
    public QChatGetServerMuteMemberByPageParam(long serverId) {

        // Cursor and limit stay null with this constructor.
        this.serverId = serverId;
    }

    /**
     * 服务器分页查询被禁言用户参数构造函数
     *
     * @param serverId    服务器ID
     * @param cursor      分页游标
     * @param limit       查询limit
     */
    public QChatGetServerMuteMemberByPageParam(long serverId, String cursor, Integer limit) {

        this.serverId = serverId;

        this.cursor = cursor;

        this.limit = limit;
    }

    /**
     * 分页游标
     */
    public String getCursor() {
        return cursor;
    }

    /**
     * 每次查询的记录数
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * 服务器ID
     */
    public long getServerId() {
        return serverId;
    }

    /**
     * 参数是否通过校验，判断是否能够发送该请求
     */
    public boolean isValid() {

        // Only serverId is checked, and 0 fails like a negative value; a null cursor or limit
        // passes.
        if (serverId <= 0) {
            LogUtil.w(TAG, "serverId is invalid");
            return false;
        }

        return true;
    }

    /**
     * Setters exist only for cursor and limit, since serverId is final.
     */
    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}

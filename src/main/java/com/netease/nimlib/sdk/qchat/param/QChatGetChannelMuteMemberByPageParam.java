/*
 * Carries a paged query for muted members of one channel: fixed server and channel IDs, plus a
 * cursor and a limit that setters can change between pages. isValid only checks the two IDs.
 */
package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.log.c.b.LogUtil;

/**
 * 分页查询通道被禁言用户参数
 */
public class QChatGetChannelMuteMemberByPageParam {

    private static final String TAG = "QChatGetChannelMuteMemberByPageParam";

    private final long serverId;

    private final long channelId;

    private String cursor;

    private Integer limit;

    /**
     * Both IDs are final, so this constructor must assign them; it sets 0, which isValid rejects.
     */
    private QChatGetChannelMuteMemberByPageParam() {

        serverId = 0;

        channelId = 0;
    }

    /**
     * 通道分页查询被禁言用户参数构造函数
     *
     * @param serverId    服务器ID
     * @param channelId   通道ID
     */
    public QChatGetChannelMuteMemberByPageParam(long serverId, long channelId) {

        // Cursor and limit stay null with this constructor, and their getters then return null.
        this.serverId = serverId;

        this.channelId = channelId;
    }

    /**
     * 通道分页查询被禁言用户参数构造函数
     *
     * @param serverId    服务器ID
     * @param channelId   通道ID
     * @param cursor      分页游标
     * @param limit       查询limit
     */
    public QChatGetChannelMuteMemberByPageParam(long serverId, long channelId, String cursor, Integer limit) {

        this.serverId = serverId;

        this.channelId = channelId;

        this.cursor = cursor;

        this.limit = limit;
    }

    /**
     * 通道ID
     */
    public long getChannelId() {
        return channelId;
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

        // Zero fails like a negative ID; cursor and limit, including a null limit, are not
        // checked.
        if (serverId <= 0) {
            LogUtil.w(TAG, "serverId is invalid");
            return false;
        }

        if (channelId <= 0) {
            LogUtil.w(TAG, "channelId is invalid");
            return false;
        }

        return true;
    }

    /**
     * Only cursor and limit can change after construction, so the same object can be reused to
     * request the next page.
     */
    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}

package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.log.c.b.LogUtil;

import androidx.annotation.NonNull;

/**
 *  按分页获取未分类通道参数
 */
public class QChatGetUncategorizedChannelsByPageParam {

    private static final String TAG = "QChatGetUncategorizedChannelsByPageParam";

    @NonNull
    private final long serverId;

    private String cursor;

    private Integer limit;

    /**
     * Delegates with serverId 0, the unset default, which isValid rejects.
     */
    private QChatGetUncategorizedChannelsByPageParam() {
        this(0);
    }

    /**
     * 按分页获取未分类通道参数,构造函数
     *
     * @param serverId          服务器ID
     */
    public QChatGetUncategorizedChannelsByPageParam(long serverId) {
        this.serverId = serverId;
    }

    /**
     * 按分页获取未分类通道参数,构造函数
     *
     * @param serverId      服务器ID
     * @param cursor        分页游标
     * @param limit         分页单次查询limit
     */
    public QChatGetUncategorizedChannelsByPageParam(long serverId, String cursor, Integer limit) {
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
     * 分页单次查询limit
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * 服务器ID
     */
    @NonNull
    public Long getServerId() {
        return serverId;
    }

    /**
     * A serverId of 0, the unset default, fails like a negative one. Cursor and limit are not
     * checked.
     */
    public boolean isValid() {
        if (serverId <= 0) {
            LogUtil.w(TAG, "serverId is invalid");
            return false;
        }

        return true;
    }
}

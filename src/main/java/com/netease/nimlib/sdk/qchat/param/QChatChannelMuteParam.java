/*
 * Holds the inputs of a channel mute request: server, channel, operation type, target account IDs
 * and duration, plus an optional postscript and notify scope. Fields are filled by a constructor
 * or by setters, and isValid checks the required ones before the request is sent.
 */
package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.log.c.b.LogUtil;
import com.netease.nimlib.sdk.qchat.enums.QChatMuteNotifyScope;
import com.netease.nimlib.sdk.qchat.enums.QChatMuteOperateType;

import java.util.List;

/**
 * 通道禁言参数
 */
public class QChatChannelMuteParam {

    private static final String TAG = "QChatChannelMuteParam";

    /**
     * The zero and null defaults on the five required fields are the values isValid rejects, so an
     * object left unset never passes.
     */
    private long serverId = 0;

    private long channelId = 0;

    private QChatMuteOperateType operateType = null;

    private List<String> muteAccountIds = null;

    private long duration = 0;

    private String postscript;

    private QChatMuteNotifyScope notifyType;

    /**
     * Leaves every field at its default, so an instance made this way fails isValid until setters
     * fill it.
     */
    private QChatChannelMuteParam() {
    }

    /**
     * 通道禁言参数构造函数，不支持定制化消息通知
     *
     * @param serverId        服务器ID
     * @param channelId       通道ID
     * @param operateType     禁言操作类型
     * @param muteAccountIds  禁止用户的accid列表
     * @param duration        禁言时长
     */
    public QChatChannelMuteParam(long serverId, long channelId, QChatMuteOperateType operateType, List<String> muteAccountIds, long duration) {
        // This five-argument form leaves postscript and notifyType null, which isValid accepts.
        this.serverId = serverId;
        this.channelId = channelId;
        this.operateType = operateType;
        // The list is stored by reference, so later changes to the caller's list show up in
        // getMuteAccountIds and in isValid.
        this.muteAccountIds = muteAccountIds;
        this.duration = duration;
    }

    /**
     * 通道禁言参数构造函数，支持定制化消息通知
     *
     * @param serverId       服务器ID
     * @param channelId      通道ID
     * @param operateType    禁言操作类型
     * @param muteAccountIds 禁止用户的accid列表
     * @param duration       禁言时长
     * @param postscript     禁言操作附言
     * @param notifyType     禁言通知类型
     */
    public QChatChannelMuteParam(long serverId, long channelId, QChatMuteOperateType operateType, List<String> muteAccountIds, long duration, String postscript, QChatMuteNotifyScope notifyType) {
        this.serverId = serverId;
        this.channelId = channelId;
        this.operateType = operateType;
        this.muteAccountIds = muteAccountIds;
        this.duration = duration;
        this.postscript = postscript;
        this.notifyType = notifyType;
    }

    /**
     * 通道ID
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * 禁言时长
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 待禁言的用户accid列表
     */
    public List<String> getMuteAccountIds() {
        return muteAccountIds;
    }

    /**
     * 通知类型
     */
    public QChatMuteNotifyScope getNotifyType() {
        return notifyType;
    }

    /**
     * 禁言操作类型
     */
    public QChatMuteOperateType getOperateType() {
        return operateType;
    }

    /**
     * 附言
     */
    public String getPostscript() {
        return postscript;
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

        // Checks run in a fixed order and stop at the first failure, so only that field is logged;
        // e.g. serverId 7 with channelId 0 logs channelId and returns false without looking at the
        // list. Zero fails like a negative value.
        if (serverId <= 0) {
            LogUtil.w(TAG, "serverId is invalid");
            return false;
        }

        if (channelId <= 0) {
            LogUtil.w(TAG, "channelId is invalid");
            return false;
        }

        if (operateType == null) {
            LogUtil.w(TAG, "operateType is invalid");
            return false;
        }

        // An empty list fails as well as a null one; the account ID strings themselves are not
        // checked.
        if (muteAccountIds == null || muteAccountIds.isEmpty()) {
            LogUtil.w(TAG, "muteAccountIds is invalid");
            return false;
        }

        if (duration <= 0) {
            LogUtil.w(TAG, "duration is invalid");
            return false;
        }

        return true;
    }

    /**
     * Setters do no checking, so isValid has to be called again after any change.
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMuteAccountIds(List<String> muteAccountIds) {
        this.muteAccountIds = muteAccountIds;
    }

    public void setNotifyType(QChatMuteNotifyScope notifyType) {
        this.notifyType = notifyType;
    }

    public void setOperateType(QChatMuteOperateType operateType) {
        this.operateType = operateType;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}

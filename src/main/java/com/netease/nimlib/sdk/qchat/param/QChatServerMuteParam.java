/*
 * Holds the inputs of a server-wide mute request: server ID, operation type, target account IDs
 * and duration, fixed once constructed, plus a postscript and notify scope that setters may still
 * change. isValid checks the four fixed fields before the request is sent.
 */
package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.log.c.b.LogUtil;
import com.netease.nimlib.sdk.qchat.enums.QChatMuteNotifyScope;
import com.netease.nimlib.sdk.qchat.enums.QChatMuteOperateType;

import java.util.List;

/**
 * 服务器禁言参数
 */
public class QChatServerMuteParam {

    private static final String TAG = "QChatServerMuteParam";

    private final long serverId;

    private final QChatMuteOperateType operateType;

    private final List<String> muteAccountIds;

    private final long duration;

    private String postscript;

    private QChatMuteNotifyScope notifyType;

    /**
     * The final fields must be set here; 0 and null are exactly the values isValid rejects, so
     * such an instance never validates.
     */
    private QChatServerMuteParam() {

        serverId = 0;

        operateType = null;

        muteAccountIds = null;

        duration = 0;
    }

    /**
     * 服务器禁言参数构造函数，不支持定制化消息通知
     *
     * @param serverId        服务器ID
     * @param operateType     禁言操作类型
     * @param muteAccountIds  禁止用户的accid列表
     * @param duration        禁言时长
     */
    public QChatServerMuteParam(long serverId, QChatMuteOperateType operateType, List<String> muteAccountIds, long duration) {

        // postscript and notifyType stay null with this constructor, which isValid allows.
        this.serverId = serverId;

        this.operateType = operateType;

        // Only the reference is final: the caller's list is kept, and later changes to it are seen
        // by getMuteAccountIds and isValid.
        this.muteAccountIds = muteAccountIds;

        this.duration = duration;
    }

    /**
     * 服务器禁言参数构造函数，支持定制化消息通知
     *
     * @param serverId       服务器ID
     * @param operateType    禁言操作类型
     * @param muteAccountIds 禁止用户的accid列表
     * @param duration       禁言时长
     * @param postscript     禁言操作附言
     * @param notifyType     禁言通知类型
     */
    public QChatServerMuteParam(long serverId, QChatMuteOperateType operateType, List<String> muteAccountIds, long duration, String postscript, QChatMuteNotifyScope notifyType) {

        this.serverId = serverId;

        this.operateType = operateType;

        this.muteAccountIds = muteAccountIds;

        this.duration = duration;

        this.postscript = postscript;

        this.notifyType = notifyType;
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

        // Checks run in order and return at the first failure, logging just that field; e.g.
        // serverId 3 with a null operateType logs operateType and never checks the list or
        // duration.
        if (serverId <= 0) {
            LogUtil.w(TAG, "serverId is invalid");
            return false;
        }

        if (operateType == null) {
            LogUtil.w(TAG, "operateType is invalid");
            return false;
        }

        // A null or empty list fails; the account ID strings are not checked.
        if (muteAccountIds == null || muteAccountIds.isEmpty()) {
            LogUtil.w(TAG, "muteAccountIds is invalid");
            return false;
        }

        // A duration of 0 fails like a negative one.
        if (duration <= 0) {
            LogUtil.w(TAG, "duration is invalid");
            return false;
        }

        return true;
    }

    public void setNotifyType(QChatMuteNotifyScope notifyType) {
        this.notifyType = notifyType;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }
}

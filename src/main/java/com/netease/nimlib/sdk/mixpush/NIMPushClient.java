/*
 * Exposes static entry points for mixed push: a message handler and a MixPushConfig are passed
 * straight to MixPushManager. The private getPushToken prepares MixPushManager state, registers
 * through PushRegistrar and asks PushTokenProvider for a token. The caller gets the token only
 * through onSuccess, and only when it is non-null, valid and of the requested type.
 */
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import com.netease.nimlib.a.Keep;
import com.netease.nimlib.l.PushRegistrar;
import com.netease.nimlib.log.c.b.LogUtil;
import com.netease.nimlib.mixpush.MixPushManager;
import com.netease.nimlib.mixpush.TokenCallback;
import com.netease.nimlib.mixpush.b.PushToken;
import com.netease.nimlib.mixpush.c.PushTokenProvider;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import androidx.annotation.Nullable;

/**
 * 云信移动推送服务
 */
@Keep
public class NIMPushClient {

    private static final String TAG = "NIMPushClient";

    /**
     * 注册混合推送
     *
     * @param handler 消息回调
     */
    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
        MixPushManager.a(handler);
    }

    /**
     * 请求推送 token
     *
     * @param context           上下文
     * @param mixPushConfig     状态栏通知配置
     * @param requestPushType   要申请的推送 token 类型
     * @param mixPushCallback   token 返回回调
     */
    private static void getPushToken(final Context context, final StatusBarNotificationConfig mixPushConfig, final int requestPushType, final IMixPushCallback<String> mixPushCallback) {
        // Without a callback there is nowhere to deliver the token, so no setup or request is
        // made.
        if (mixPushCallback == null) {
            return;
        }

        // 初始化推送服务所需信息
        if (MixPushManager.a() == null) {
            // Runs only when MixPushManager.a() returns null; otherwise the context passed here is
            // not given to MixPushManager.
            MixPushManager.a(context);
        }

        // Likewise the notification config is passed on only when MixPushManager.b() is null, and
        // whatever b() then returns goes to PushRegistrar.a.
        if (MixPushManager.b() == null) {
            MixPushManager.a(mixPushConfig);
        }

        PushRegistrar.a(context, MixPushManager.b());

        TokenCallback tokenCallback = new TokenCallback() {

            /**
             * 混合推送 token 回调
             */
            @Override
            public void onToken(@Nullable PushToken pushToken) {
                // A null or invalid token is logged and dropped; onSuccess is not called for it
                // and no failure is reported to the callback.
                if (pushToken == null || pushToken.isInvalid()) {
                    LogUtil.debug(TAG, "getPushToken, reason: token null");
                    return;
                }

                // A token of another type is also dropped, which applies too when automatic
                // selection below yields a type other than requestPushType.
                if (pushToken.getType() != requestPushType) {
                    LogUtil.debug(TAG, "getPushToken, reason: token type not match");
                    return;
                }

                mixPushCallback.onSuccess(pushToken.getToken());
            }
        };

        // 是否自动选择推送类型
        MixPushConfig config = MixPushManager.d();
        // A null config counts as no automatic selection, so the explicitly requested type is
        // used.
        if (config == null || !config.autoSelectPushType) {
            PushTokenProvider.a(context, requestPushType, tokenCallback);
        } else {
            PushTokenProvider.a(context, tokenCallback);
        }
    }


    /**
     * 初始化推送
     */
    public static void initPush(MixPushConfig config){
        MixPushManager.a(config);
    }
}

/*
 * Passes user-id changes and JSON event messages to the shared AbstractGrowingIO instance;
 * dispatchEvent parses each message, picks a call by its "t" field and forwards its "var" object.
 */
package com.growingio.android.sdk.hybrid;

import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.utils.LogUtil;

import org.json.JSONObject;

class NativeBridge {
    private static final String TAG = "GIO.NativeBridge";

    public NativeBridge() {}

    public static void clearNativeUserId() {
        AbstractGrowingIO.getInstance().clearUserId();
    }

    public static void setNativeUserId(String userId) {
        AbstractGrowingIO.getInstance().setUserId(userId);
    }

    /**
     * Example: {"t":"cstm","n":"buy"} with no "var" ends in track("buy"); a "t" matching no branch
     * is ignored.
     */
    public static void dispatchEvent(String jsonMessage) {
        try {
            JSONObject msg = new JSONObject(jsonMessage);
            String t = msg.getString("t");
            if (t.equals("cstm")) {
                String eventName = msg.getString("n");
                JSONObject value = msg.optJSONObject("var");
                // optJSONObject gives null when "var" is missing or not an object, so only the
                // name is tracked.
                if (value == null) AbstractGrowingIO.getInstance().track(eventName);
                else AbstractGrowingIO.getInstance().track(eventName, value);
            } else if (t.equals("ppl")) {
                JSONObject value = msg.optJSONObject("var");
                // Here and below, a message without an object "var" does nothing.
                if (value != null) AbstractGrowingIO.getInstance().setPeopleVariable(value);
            } else if (t.equals("evar")) {
                JSONObject value = msg.optJSONObject("var");
                if (value != null) AbstractGrowingIO.getInstance().setEvar(value);
            } else if (t.equals("vstr")) {
                JSONObject value = msg.optJSONObject("var");
                if (value != null) AbstractGrowingIO.getInstance().setVisitor(value);
            }
        } catch (Throwable t) {
            // Bad JSON or a missing "t" or "n" makes getString throw; the error is only logged,
            // never rethrown.
            LogUtil.e(TAG, "dispatchEvent异常", t);
        }
    }
}

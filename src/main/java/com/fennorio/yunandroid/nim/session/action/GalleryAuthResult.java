/*
 * Callback that receives the boolean outcome of a request made through GalleryAuthInterface.
 */
package com.fennorio.yunandroid.nim.session.action;

public interface GalleryAuthResult {
    void onAuthRequestResult(boolean result);
}

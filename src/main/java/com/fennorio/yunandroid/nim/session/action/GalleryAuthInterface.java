/*
 * Hook asked to authorize, reporting the outcome back through the GalleryAuthResult callback it is
 * given.
 */
package com.fennorio.yunandroid.nim.session.action;

public interface GalleryAuthInterface {

    void onRequestAuth(GalleryAuthResult authResult);
}

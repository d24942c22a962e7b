package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's WindowHandle: holds the native window (on Android a Surface) video is
 * drawn on.
 */
public class WindowHandle {

    private Object window;

    public void setWindow(Object window) {
        this.window = window;
    }
}

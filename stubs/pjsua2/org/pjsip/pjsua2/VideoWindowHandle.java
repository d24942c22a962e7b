package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's VideoWindowHandle: wraps the WindowHandle given to a video window or
 * preview.
 */
public class VideoWindowHandle {

    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }
}

package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's VideoWindow: the window a call's incoming video is shown in. The
 * stand-in carries no video, so no call creates one.
 */
public class VideoWindow {

    private VideoWindowHandle window;

    public void setWindow(VideoWindowHandle window) throws Exception {
        this.window = window;
    }
}

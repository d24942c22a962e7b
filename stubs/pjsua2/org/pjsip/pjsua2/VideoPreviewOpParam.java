package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's VideoPreviewOpParam: the window a capture preview is drawn in.
 */
public class VideoPreviewOpParam {

    private final VideoWindowHandle window = new VideoWindowHandle();

    public VideoWindowHandle getWindow() {
        return window;
    }
}

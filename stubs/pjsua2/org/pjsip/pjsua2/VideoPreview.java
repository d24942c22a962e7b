package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's VideoPreview: the local camera preview of a video call. The stand-in
 * carries no video, so no call creates one.
 */
public class VideoPreview {

    private VideoWindowHandle window;

    public void start(VideoPreviewOpParam param) throws Exception {
        window = param.getWindow();
    }

    public void stop() throws Exception {
        window = null;
    }
}

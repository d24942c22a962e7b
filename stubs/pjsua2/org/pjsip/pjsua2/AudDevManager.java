package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AudDevManager: the sound device's playback (speaker) and capture
 * (microphone) ports. There is no real device behind them.
 */
public class AudDevManager {

    final AudioMedia playbackMedia = new AudioMedia();
    final AudioMedia captureMedia = new AudioMedia();

    AudDevManager() {
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackMedia;
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureMedia;
    }
}

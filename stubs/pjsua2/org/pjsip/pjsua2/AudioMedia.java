package org.pjsip.pjsua2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for pjsua2's AudioMedia: an audio port of the conference bridge. It keeps the set of
 * ports it transmits to; no sound is moved.
 */
public class AudioMedia extends Media {

    private final Set<AudioMedia> sinks = new LinkedHashSet<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("no sink port");
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        if (sink == null) throw new Exception("no sink port");
        sinks.remove(sink);
    }

    boolean transmitsTo(AudioMedia sink) {
        return sinks.contains(sink);
    }

    /** Takes the port off the bridge: it stops transmitting and nothing transmits to it. */
    void close(AudDevManager devices) {
        sinks.clear();
        devices.captureMedia.sinks.remove(this);
    }
}

package org.pjsip.pjsua2.app;

import android.os.Handler;
import android.os.Message;

import com.syvorix.testbuild.Logger;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjsip_inv_state;

/**
 * One SIP call. Its state goes to the observer and to CallActivity.handler_ as message 2 (with
 * the CallInfo), its media state as message 5.
 */
public class MyCall extends Call {

    /** Incoming video window and camera preview; null on audio-only calls. */
    public VideoWindow vidWin;
    public VideoPreview vidPrev;

    private final MyAccount account;

    public MyCall(MyAccount acc, int callId) {
        super(acc, callId);
        account = acc;
    }

    /** On DISCONNECTED the call stops being the current call. */
    @Override
    public void onCallState(OnCallStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            Logger.e(this, e);
            return;
        }
        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            if (MainActivity.currentCall == this) MainActivity.currentCall = null;
            if (account != null && account.call == this) account.call = null;
        }
        if (MyApp.observer != null) MyApp.observer.notifyCallState(this);
        Handler handler = CallActivity.handler_;
        if (handler != null) Message.obtain(handler, 2, ci).sendToTarget();
    }

    /** Connects the call's audio to the speaker and the microphone to the call. */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            AudioMedia audio = AudioMedia.typecastFromMedia(getMedia(0));
            audio.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
            MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(audio);
        } catch (Exception e) {
            Logger.e(this, e);
        }
        if (MyApp.observer != null) MyApp.observer.notifyCallMediaState(this);
        Handler handler = CallActivity.handler_;
        if (handler != null) Message.obtain(handler, 5).sendToTarget();
    }
}

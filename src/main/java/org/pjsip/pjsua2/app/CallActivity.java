/*
 * Runs the screen for one SIP call through pjsua2, for either direction. An intent with a
 * non-empty "phoneNumber" extra places an outgoing call at once; an "incomingCall" extra shows
 * accept and reject controls and starts the ringtone. Call state reaches the screen as CallInfo,
 * either read from MainActivity.currentCall in onCreate or posted later to the static handler_,
 * and updateCallState turns it into labels, a timer and, on disconnect, a delayed close. The state
 * shared with other code is held in statics: MainActivity.currentCall, currentContact,
 * lastCallInfo, handler_ and the video preview handler. Accepting, rejecting, a disconnect before
 * accepting and the ring timeout each add a recent-call entry and update the notification.
 */
package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.custom.RoundedImageView;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.NotificationManager;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

public class CallActivity extends HelpActivity implements Handler.Callback, SurfaceHolder.Callback {
    /**
     * Milliseconds that delayedFinish waits before finish(), so the "call ended" text stays
     * visible for 1.4 seconds.
     */
    private static final long QUIT_DELAY = 1400L;
    /**
     * Built with this activity as its Callback, so every message posted to it is handled by
     * handleMessage on the thread that created the activity.
     */
    private final Handler handler = new Handler(this);
    /**
     * Static copy of handler, set in onCreate and cleared in hangupCall and onDestroy; anyone
     * posting through it finds null once this screen has hung up or gone away.
     */
    public static Handler handler_;
    private View controls;
    private TextView statusText;
    private ImageView receiveBtn;
    private ImageView rejectBtn;
    private ImageView speakerBtn;
    private ImageView dialpadBtn;
    private ImageView muteBtn;
    private Chronometer elapsedTime;
    /**
     * Static, so it outlives one activity instance: onCreate falls back to it when no current call
     * exists, and a null value makes updateCallState close the screen.
     */
    private static CallInfo lastCallInfo;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private View rejectHint;
    private View incomeContainer;
    private Ringtone ringtone;
    /**
     * Set from the "incomingCall" intent extra; it selects which controls show, disables the
     * dialpad button and gates every incoming-call record and notification.
     */
    private boolean isIncome=false;
    /**
     * Caller of an incoming call, filled once by prepareContact from the remote URI; outgoing
     * calls leave it null and use currentContact instead.
     */
    private ContactItem contact;

    /**
     * Wake lock level used unless the reflective lookup in onCreate succeeds.
     */
    private int proximityWakeLockLevel = 32;

    /**
     * Set only by acceptCall; the ring timeout, hangupCall and the disconnect branch all read it
     * to tell an answered incoming call from a missed or rejected one.
     */
    private boolean isCallAccepted=false;
    /**
     * Set by hangupCall and by the DISCONNECTED state, so the ring timeout does nothing for a call
     * that already ended.
     */
    private boolean isCallDisconected=false;

    /**
     * Becomes true once the call reaches CONFIRMED; at disconnect it picks "call ended" over "call
     * declined".
     */
    private boolean confirmed=false;

    /**
     * Speaker toggle state; starts false because onCreate switches any active speakerphone off.
     */
    private boolean speakerChecked = false;

    /**
     * Not assigned in this class; outgoing calls need it non-null for the header and the recent
     * entry, while incoming calls ignore it.
     */
    public static ContactItem currentContact;

    /**
     * True between onStart and onDestroy.
     */
    public static boolean isRuning;
    /**
     * Static, so the preview on/off choice carries over to later call screens; it also receives
     * the preview surface's callbacks.
     */
    private static VideoPreviewHandler previewHandler = new VideoPreviewHandler();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags let the call screen show over the lock screen, wake the display and
        // keep it on, so an incoming call is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call);
        elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        // The timer stays hidden until updateCallState sees CONFIRMED.
        elapsedTime.setVisibility(View.GONE);
        contact = null;
        controls = findViewById(R.id.controls);
        statusText = (TextView) findViewById(R.id.callingTitle);
        contact=null;
        rejectHint = findViewById(R.id.rejectHint);
   SurfaceView svView = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);
   SurfaceView prevSvView = (SurfaceView) findViewById(R.id.surfacePreviewCapture);
   Button buttonShowPreview = (Button) findViewById(R.id.buttonShowPreview);
   speakerBtn = (ImageView) findViewById(R.id.speakerOn);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        speakerBtn.setBackgroundResource(R.drawable.gray_circle);
        Drawable img = getResources().getDrawable(R.drawable.speaker2);
        img.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        speakerBtn.setImageDrawable(img);
        // If speakerphone is still on from earlier audio use, it is switched off so the audio
        // route matches the grey speaker button and speakerChecked being false.
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        endCall=findViewById(R.id.end_call_bar);
        incomeContainer =findViewById(R.id.incomeContainer);


        // The default ringtone is loaded for every call but only played for incoming ones; several
        // paths call stop() on it regardless of direction.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        // For an incoming call the last visibility calls win: the accept and reject container
        // shows and the end-call bar hides.
        if (getIntent().getBooleanExtra("incomingCall",false)){
            incomeContainer.setVisibility(View.GONE);
            endCall.setVisibility(View.VISIBLE);
            ringtone.play();
            isIncome=true;
            incomeContainer.setVisibility(View.VISIBLE);
            endCall.setVisibility(View.GONE);
        }else{
            incomeContainer.setVisibility(View.GONE);
            endCall.setVisibility(View.VISIBLE);
        }

        dialpad_background=findViewById(R.id.dialpad_container);
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutView(v);
                hangupCall(v);
            }
        });
        receiveBtn = (ImageView) findViewById(R.id.receive);
        rejectBtn = (ImageView) findViewById(R.id.reject);
        // Accepting hides the accept button, moves the reject button to the centre so it serves as
        // the hang-up control, then answers.
        receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View)receiveBtn.getParent()).setVisibility(View.GONE);
                fadeOutView((View)receiveBtn.getParent());
                moveToCenter((View)rejectBtn.getParent());
                acceptCall(v);

            }
        });
        findViewById(R.id.clearText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vTxtNum.setText("");
            }
        });
        // Rejecting goes through hangupCall while isCallAccepted is still false, so it is recorded
        // as a rejection.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutView(incomeContainer);
                hangupCall(v);
            }
        });


            // If makeCall fails, call() returns without replacing MainActivity.currentCall, so the
            // code below sees whatever call was already stored there.
            String toCall = getIntent().getStringExtra("phoneNumber");
            if (toCall != null){
                try {
                    if (!toCall.isEmpty()) {
                        call(null, toCall);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


                Logger.e("fono3", " E1 call  " + MainActivity.currentCall + " a "+ MainActivity.account);

        // The incoming video surface and preview button are hidden when there is no call or the
        // call has no video window.
        if(MainActivity.currentCall == null || MainActivity.currentCall.vidWin == null) {
            svView.setVisibility(View.GONE);
            buttonShowPreview.setVisibility(View.GONE);


        }

        // The preview surface follows the shared previewHandler flag; the incoming video surface
        // reports to this activity's empty callbacks, the preview surface to previewHandler.
        setupVideoPreview(prevSvView, buttonShowPreview);
        Logger.e("fono3", " EE1");
        svView.getHolder().addCallback(this);
        Logger.e("fono3", " EE2");
        prevSvView.getHolder().addCallback(previewHandler);

        // Any failure of this reflective read is ignored and the default level above is kept.
        try {
            proximityWakeLockLevel = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {

        }
        powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // One wake lock, tagged with the class name, is acquired when an outgoing call starts or a
        // call is accepted, and released on hangup, stop, ring timeout and delayedFinish.
        wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
        // Publishing the handler lets posted call-state messages reach this instance.
        handler_=handler;
        // With a live call its current info sets up the screen; without one the stored
        // lastCallInfo is used, and if that is null updateCallState closes the screen at once.
        if(MainActivity.currentCall != null) {
            Logger.e("fono3", " EE3");

            try {
                lastCallInfo = MainActivity.currentCall.getInfo();


                Logger.e("fono3", " EEe1");
                updateCallState(lastCallInfo);
                Logger.e("fono3", " EEe2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Logger.e("fono3", " EE4");
                updateCallState(lastCallInfo);

        }

        dialpadBtn = (ImageView) findViewById(R.id.showDialpad);
        dialpadBtn.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        dialpadBtn.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Only outgoing calls can open the dialpad; the
                                              // button shows white on a filled circle while the
                                              // pad is open and black on an outline while it is
                                              // closed.
                                              if (!isIncome) {
                                                  isDialpadShown = !isDialpadShown;
                                                  if (isDialpadShown) {
                                                      dialpadBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                                                      Drawable img = getResources().getDrawable(R.drawable.numpad);
                                                      img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                                      dialpadBtn.setImageDrawable(img);

                                                  } else {
                                                      dialpadBtn.setBackgroundResource(R.drawable.gray_circle);
                                                      Drawable img = getResources().getDrawable(R.drawable.numpad);
                                                      img.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                                                      dialpadBtn.setImageDrawable(img);
                                                  }
                                                  showDialpad(isDialpadShown);
                                              }
                                          }
                                      }

    );

        speakerBtn = (ImageView) findViewById(R.id.speakerOn);
        speakerBtn.setOnClickListener(new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v) {
                                              // The audio mode is switched twice on each press,
                                              // ending NORMAL when the speaker goes on and IN_CALL
                                              // when it goes off; the speakerphone then follows
                                              // speakerChecked.
                                              speakerChecked = !speakerChecked;

                                              AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                              if (speakerChecked) {
                                                  speakerBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                                                  Drawable img = getResources().getDrawable(R.drawable.speaker2);
                                                  img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                                  speakerBtn.setImageDrawable(img);
                                                  audioManager.setMode(AudioManager.MODE_IN_CALL);
                                                  audioManager.setMode(AudioManager.MODE_NORMAL);
                                              } else {
                                                  speakerBtn.setBackgroundResource(R.drawable.gray_circle);
                                                  Drawable img = getResources().getDrawable(R.drawable.speaker2);
                                                  img.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                                                  speakerBtn.setImageDrawable(img);
                                                  audioManager.setMode(AudioManager.MODE_NORMAL);
                                                  audioManager.setMode(AudioManager.MODE_IN_CALL);
                                              }
                                              audioManager.setSpeakerphoneOn(speakerChecked);

                                          }
                                      }
        );
        muteBtn = (ImageView) findViewById(R.id.mute);

        muteBtn.setOnClickListener(new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v) {
                                              // The mute state is read from AudioManager on each
                                              // press instead of from a field, so the button
                                              // always inverts the system microphone mute; the
                                              // mode is set to IN_CALL first.
                                              AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                              audioManager.setMode(AudioManager.MODE_IN_CALL);
                                              if (!audioManager.isMicrophoneMute()) {
                                                  audioManager.setMicrophoneMute(true);
                                                  muteBtn.setBackgroundResource(R.drawable.gray_circle_fill);
                                                  Drawable img = getResources().getDrawable(R.drawable.mic);
                                                  img.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                                  muteBtn.setImageDrawable(img);
                                              } else {
                                                  audioManager.setMicrophoneMute(false);
                                                  muteBtn.setBackgroundResource(R.drawable.gray_circle);
                                                  Drawable img = getResources().getDrawable(R.drawable.mic);
                                                  img.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                                                  muteBtn.setImageDrawable(img);
                                              }
                                          }
                                      }


        );
        Logger.e("fono3", " EE6");

        // Outgoing calls need currentContact for the header and the recent entry. Without it the
        // screen closes and its notification is removed before any record is written, and a call
        // placed above is hung up, as nothing else could end it.
        if (!isIncome){
            updateInfo();
            initDialpad();
            prepareOutComeAnim();
            if(currentContact==null){
                if (call != null && call == MainActivity.currentCall)
                    hangupCall(null);
                finish();
                NotificationManager.delete(this);
                return;
            }
            // The copy of currentContact is recorded as a non-incoming entry with WIFI_CALL_MODE.
            DBController.getInstance().addToRecent(new ContactItem(currentContact),false, Const.WIFI_CALL_MODE
            );
            // For outgoing calls the proximity wake lock is taken at once, since no accept step
            // follows.
            if (!wakeLock.isHeld()) wakeLock.acquire();
        }else{
            // Call controls and the timer stay hidden while ringing; acceptCall shows the controls
            // again.
            controls.setVisibility(View.INVISIBLE);
            elapsedTime.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.IncomeCall);

            // After 35 seconds, a call neither accepted nor disconnected stops ringing, releases
            // the lock, records a missed entry when a caller was resolved, and closes the screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCallAccepted && !isCallDisconected) {
                        ringtone.stop();
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (isIncome && contact != null) {
                            DBController
                                    .getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_MISSED
                            );
                            NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_MISSED, contact);
                        }
                        finish();

                    }
                }
            }, 35000);
            prepareIncomeAnim();
        }

  // 100 ms after creation the MainActivity instance is finished; any exception, such as no
  // instance being present, is printed and ignored. onStart and onStop make the same call.
  new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    MainActivity.thiz.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 100);




    }

    @Override
    protected void onStart() {
        super.onStart();
        isRuning=true;
        try{
            MainActivity.thiz.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops the ringtone and frees the wake lock, so neither keeps
        // running behind another screen.
        if (ringtone!=null)ringtone.stop();
        if (wakeLock.isHeld()) wakeLock.release();
        try{
            MainActivity.thiz.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }
    /**
     * Fills the header from currentContact and closes the screen when it is null. The flag comes
     * from PhoneUtil when a country ISO exists; otherwise the flag view is hidden. A null or empty
     * image URI, or one that throws when loaded, shows the default user picture.
     */
    public void updateInfo(){
        if(currentContact==null){
            finish();
            return;
        }
        ((TextView)findViewById(R.id.contactName)).setText(currentContact.getName());
        ((TextView)findViewById(R.id.contactCountry)).setText(currentContact.getCountryIso());
        ((TextView)findViewById(R.id.message)).setText(currentContact.getPhone());
        int res=R.drawable.flag_stroke;
        if (currentContact.getCountryIso()!=null){
            res= PhoneUtil.getFlag(currentContact.getCountryIso());
            findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.flagImg).setVisibility(View.GONE);
        }
        ((ImageView)findViewById(R.id.flagImg)).setImageResource(res);

        if (currentContact.getImage() == null || currentContact.getImage().toString().isEmpty()){
            ((RoundedImageView) findViewById(R.id.userPhoto)).setImageResource(R.drawable.user);
        }else {
            try{
                ((RoundedImageView) findViewById(R.id.userPhoto)).setImageURI(currentContact.getImage());
            }catch (Exception e){
                ((RoundedImageView) findViewById(R.id.userPhoto)).setImageResource(R.drawable.user);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the ringtone and clearing handler_ keep a destroyed instance from ringing or
        // receiving state messages.
        ringtone.stop();
        isRuning = false;
        handler_=null;
    }

    /**
     * Creates a MyCall on MainActivity.account with call id -1 and calls sendCallStart before
     * dialling. If makeCall throws, the native call object is deleted and currentCall is left as
     * it was; only a successful makeCall stores the call in MainActivity.currentCall.
     */
    public void call(Activity parent, String phone) {
        call = new MyCall(MainActivity.account, -1);
        CallOpParam prm = new CallOpParam(true);
        sendCallStart(phone);
        try {
            call.makeCall(Sip.getInstance().toUri(phone), prm);
        } catch (Exception e) {
            call.delete();
            e.printStackTrace();
            return;
        }
        MainActivity.currentCall = call;
        Logger.e(this, " account " + MainActivity.account);
        Logger.e(this, " call " + MainActivity.currentCall);
        try {
            Logger.e(this, " account " + MainActivity.account.getInfo().getRegLastErr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the current call has both a video window and a preview; activate
     * attaches the incoming video surface, otherwise a null window detaches it. Errors from
     * setWindow are printed and ignored.
     */
    private void updateVideoWindow(boolean activate) {
        Logger.e("fono3", " E13");
        if (MainActivity.currentCall == null || MainActivity.currentCall.vidWin == null || MainActivity.currentCall.vidPrev == null) {
            return;
        }
        SurfaceView svView = (SurfaceView) findViewById(R.id.surfaceIncomingVideo);


        VideoWindowHandle wh = new VideoWindowHandle();
        if (activate) {
            wh.getHandle().setWindow(svView.getHolder().getSurface());


        } else {
            wh.getHandle().setWindow(null);
        }

        try {
            MainActivity.currentCall.vidWin.setWindow(wh);
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    public void acceptCall(View v) {
        // The flag is set before anything else so the ring timeout and a later hangupCall treat
        // the call as answered.
        isCallAccepted=true;

        if (!wakeLock.isHeld()) wakeLock.acquire();
        ringtone.stop();
        Logger.e("fono3", " E11");
        CallOpParam prm = new CallOpParam();
        // The call is answered with status 200 OK; an exception from answer is printed and does
        // not stop the accepted entry below.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        controls.setVisibility(View.VISIBLE);
        rejectHint.setVisibility(View.GONE);

        try {
            MainActivity.currentCall.answer(prm);
        } catch (Exception e) {
            System.out.println(e);
        }
        Logger.e("fono3", " E12");

        if (isIncome && contact != null) {
            DBController
                    .getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_ACCEPTED
            );
            NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_ACCEPTED, contact);
        }

    }

    /**
     * Order matters: the flag is set and handler_ cleared first, so later state messages,
     * including DISCONNECTED, no longer reach updateCallState. The close is scheduled before the
     * SIP hangup with 486 Busy Here. If hangup or media lookup throws, the audio of media 0 keeps
     * transmitting to the playback device and the exception is printed.
     */
    public void hangupCall(View v) {
        isCallDisconected=true;
        if (wakeLock.isHeld()) wakeLock.release();
        Logger.e("fono3", " E9");
        handler_=null;
        ringtone.stop();
        delayedFinish();
        if (MainActivity.currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);

            try {

                MainActivity.currentCall.hangup(prm);
                AudioMedia aud_med = AudioMedia.typecastFromMedia(MainActivity.currentCall.getMedia(0));
                aud_med.stopTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());

            } catch (Exception e) {
                System.out.println(e);
            }

        }
        // An incoming call that was never accepted is recorded and notified with code 105.
        if (isIncome && contact != null && !isCallAccepted) {
            NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_REJECTED, contact);
            DBController
                    .getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_REJECTED
            );
        }
        Logger.e("fono3", " E10");

    }

    /**
     * Preview visibility and the button label both come from the shared previewHandler flag.
     */
    public void setupVideoPreview(SurfaceView surfaceView, Button buttonShowPreview) {
        Logger.e("fono3", " E7");
        surfaceView.setVisibility(previewHandler.videoPreviewActive? View.VISIBLE: View.GONE);
        buttonShowPreview.setText(previewHandler.videoPreviewActive? getString(R.string.hide_preview) : getString(R.string.show_preview));
    }

    /**
     * Flips the shared preview flag, refreshes the view and label, then has previewHandler apply
     * the new state to the preview surface.
     */
    public void showPreview(View v) {
        SurfaceView prevSvView = (SurfaceView) findViewById(R.id.surfacePreviewCapture);
        Button buttonShowPreview = (Button) findViewById(R.id.buttonShowPreview);

        previewHandler.videoPreviewActive = !previewHandler.videoPreviewActive;
        setupVideoPreview(prevSvView, buttonShowPreview);
        previewHandler.updateVideoPreview(prevSvView.getHolder());

    }

    @Override
    public boolean handleMessage(Message m) {
        // A message with what 2 carries a CallInfo in obj, which is stored as lastCallInfo and
        // applied; what 5 is consumed without action; anything else returns false so the Handler
        // handles it itself.
        if (m.what == 2) {
            Logger.e("fono3", " E5");
            lastCallInfo = (CallInfo) m.obj;
            updateCallState(lastCallInfo);
        } else if (m.what == 5) {
            // handled without further action
        } else
            return false;
        Logger.e("fono3", " E6");
        return true;

    }

    /**
     * A null CallInfo closes the screen. Before CONFIRMED, an incoming (UAS) call shows "Incoming
     * call.." and an outgoing (UAC) one shows the state text with a "Cancel" label. CONFIRMED
     * starts the timer from now; DISCONNECTED stops it, shows declined or ended text and schedules
     * the close; other later states only update the text. For example, an outgoing call passing
     * CALLING, CONFIRMED and DISCONNECTED ends with confirmed true and "call ended".
     */
    private void updateCallState(CallInfo ci) {

        TextView tvPeer = (TextView) findViewById(R.id.textViewPeer);
        TextView tvCallState = (TextView) findViewById(R.id.textViewCallState);
        Button buttonHangup = (Button) findViewById(R.id.buttonHangup);
        Button buttonAccept = (Button) findViewById(R.id.buttonAccept);


        if (ci == null) {
            finish();
            return;
        }
        // For an incoming call this resolves the caller before anything reads contact below.
        prepareContact(ci.getRemoteUri());
        if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC)
            buttonAccept.setVisibility(View.GONE);
        String status = "";
        Logger.e("fono3", " E3");

     if (ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
            if (ci.getRole()==pjsip_role_e.PJSIP_ROLE_UAS) {
                status = "Incoming call..";
            }else {
           buttonHangup.setText("Cancel");
           status = ci.getStateText();
       }
        } else if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
            buttonAccept.setVisibility(View.GONE);
            status = ci.getStateText();

            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                confirmed=true;
                buttonHangup.setText("Hangup");

                elapsedTime.setBase(SystemClock.elapsedRealtime());
                elapsedTime.start();
                elapsedTime.setVisibility(View.VISIBLE);
                findViewById(R.id.callingTitle).setVisibility(View.GONE);
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                Logger.e("fono3", " E3   STATE_DISCONNECTED");
                statusText.setVisibility(View.VISIBLE);
                elapsedTime.setVisibility(View.GONE);
                if (!confirmed)statusText.setText(R.string.callDeclined);
                else statusText.setText(R.string.callEnded);
                isCallDisconected=true;
                 elapsedTime.stop();
                buttonHangup.setText("OK");
                status = "Call disconnected: " + ci.getLastReason();
                // contact is non-null here for incoming calls, because prepareContact at the top
                // of this method assigns it.
                if (isIncome && !isCallAccepted) {
                    DBController
                            .getInstance().addToRecent(contact, true, Const.WIFI_CALL_MODE_MISSED
                    );
                    NotificationManager.updateNotification(CallActivity.this, Const.WIFI_CALL_MODE_MISSED, contact);
                }
                delayedFinish();
            }
        }
        Logger.e("fono3", " E4");
        tvPeer.setText(ci.getRemoteUri());
        tvCallState.setText(status);
    }

    /**
     * Runs once per incoming call and does nothing for outgoing calls or once contact is set. A
     * known caller fills the header from the stored contact. An alphabetic number shows as
     * unknown. Any other number gets a "+" prefix and is formatted with PhoneNumberUtil:
     * "16505550100" becomes "+16505550100", region "us" and phone "+1-650-555-0100", since the
     * first space of the INTERNATIONAL format becomes a hyphen. Every branch shows a notification
     * for the caller.
     */
    private void prepareContact(String remoteUri) {
        if (!isIncome)return;
        if (contact!=null)return;
        Logger.e("fono3", " ON INCOME");
        String num = parseIncome(remoteUri);
        contact = PhoneUtil.findContactByPhone(num);
        if (contact != null) {

            ((TextView) findViewById(R.id.contactName)).setText(contact.getName());
            ((TextView) findViewById(R.id.contactCountry)).setText(contact.getCountryIso());
            ((TextView) findViewById(R.id.message)).setText(Const.formatNum(contact.getPhone()));
            int res = R.drawable.flag_stroke;
            if (contact.getCountryIso() != null) {
                findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
                res = PhoneUtil.getFlag(contact.getCountryIso());
            } else {
                res = R.drawable.flag_stroke;
                findViewById(R.id.flagImg).setVisibility(View.GONE);
            }
            ((ImageView) findViewById(R.id.flagImg)).setImageResource(res);
            // A stored photo is shown only when its URI string is non-empty; otherwise the
            // layout's default picture stays.
            if (contact.getImage().toString().length() > 0) {
                ((RoundedImageView) findViewById(R.id.userPhoto)).setImageURI(contact.getImage());
            }
            NotificationManager.showNotification(this,contact);
        } else {
            contact = new ContactItem();
            if (isAlpha(num)) {
                contact.setName(getString(R.string.unknown));
                contact.setPhone(getString(R.string.unknown));
                ((TextView) findViewById(R.id.message)).setText("");
                ((TextView) findViewById(R.id.contactName)).setText(getString(R.string.unknown));
                ((TextView) findViewById(R.id.contactCountry)).setText("");
                findViewById(R.id.flagImg).setVisibility(View.GONE);
                NotificationManager.showNotification(this,contact);
                return;
            }
           // With a leading "+" the number is parsed as international, so the default region
           // passed below applies only to numbers that lack a country code.
           if(!num.startsWith("+")) num = "+" + num;
            contact.setName(num);
            contact.setPhone(num);
            getRate(num);

            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(num, Const.currentCountryIso);
                contact.setCountryIso(phoneNumberUtil.getRegionCodeForNumber(phoneNumber).toLowerCase());
                String formatted = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                formatted = formatted.replaceFirst(" ", "-");
                contact.setPhone(formatted);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) findViewById(R.id.message)).setText(contact.getPhone());
            ((TextView) findViewById(R.id.contactName)).setText(num);
            ((TextView) findViewById(R.id.contactCountry)).setText(contact.getCountryIso() == null ? "" : contact.getCountryIso().toUpperCase());
            ((ImageView) findViewById(R.id.flagImg)).setImageResource(PhoneUtil.getFlag(contact.getCountryIso()));
            if (contact.getCountryIso() != null) {
                findViewById(R.id.flagImg).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.flagImg).setVisibility(View.GONE);
            }

            NotificationManager.showNotification(this,contact);
        }
    }

    /**
     * Shows the ended text, stops ringing and frees the wake lock, then finishes QUIT_DELAY ms
     * later. Both hangupCall and the DISCONNECTED state call it, so a close can be scheduled
     * twice.
     */
    private void delayedFinish() {
        statusText.setText(R.string.callEnded);
        if (ringtone!=null)ringtone.stop();

        if (wakeLock.isHeld()) wakeLock.release();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, QUIT_DELAY);
    }

    /**
     * The dialpad's drop button ends the call like the end-call bar, fading its own view instead.
     */
    public void onNumpadDrop(View v) {
        fadeOutView(findViewById(R.id.drop));
        hangupCall(v);
    }

    /**
     * Back is ignored, so the screen closes only through hangup, ring timeout, disconnect or a
     * missing contact or call info.
     */
    @Override
    public void onBackPressed() {
    }
}

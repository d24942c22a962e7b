package com.syvorix.testbuild.fcm;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNSplashActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives pushes and push tokens. A push whose data has a "screenID" is shown as a notification
 * that opens FNSplashActivity, which passes the screen id on to FNTabActivity. A new token is sent
 * to the server as pushId.
 */
public class FCMService extends FirebaseMessagingService {

    /**
     * Screen ids a push can carry, read by FNTabActivity: 0..4 are the tabs (chat, contacts,
     * recents, services, account), 5 is the prefix of an account service (the whole id goes to
     * AccountFragment.serviceToStart) and 6 the prefix of "services_<grid position>".
     */
    public static final String[] SCREENS = {
            "chat",
            "contacts",
            "recent",
            "services",
            "account",
            "account_",
            "services_"
    };

    private static final String CHANNEL_ID = "push";
    /**
     * Call notifications use ids 0..20 and chat notifications 20 (utils/NotificationManager).
     */
    private static final int PUSH_NOTIFY_ID = 30;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.d(this, "push received " + data);

        String screenID = data.get("screenID");
        if (screenID == null)
            return;

        Intent i = new Intent(this, FNSplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("screenID", screenID);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = data.get("title");
        if (title == null)
            title = getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager channels =
                    (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channels.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(data.get("body")).setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent);

        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(PUSH_NOTIFY_ID, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        HashMap<String, String> dataSet = new HashMap<>();
        dataSet.put("pushId", token);
        dataSet.put("deviceId", Const.getDeviceId());
        String lang = Locale.getDefault().getLanguage();
        String url = String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), lang);
        Interaction.getInstance().sendRequestA(false, url, dataSet, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                Logger.d(FCMService.this, "update setting response " + response.toString());
            }
        });
    }
}

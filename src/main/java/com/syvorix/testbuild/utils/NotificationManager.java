/*
 * Posts and updates system notifications for calls and chat messages. Call notifications share the
 * id in static NOTIFY_ID, which is also saved in default shared preferences under "NOTFY_ID".
 * showNotification posts the ringing notice. updateNotification then replaces or cancels it under
 * the same id, and delete removes it. Chat messages are posted under a separate fixed id.
 */
package com.syvorix.testbuild.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.ContactItem;

import org.pjsip.pjsua2.app.CallActivity;

public class NotificationManager {

    /**
     * Zero also means "not yet loaded": the show methods then read the saved value before posting.
     */
    private static int NOTIFY_ID = 0;
    /**
     * Posting under this fixed id replaces any earlier chat notification, so only the latest
     * message is shown.
     */
    private static final int CHAT_NOTIFY_ID = 20;

    public static void showNotification(Context context, ContactItem item) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // A missing contact, or one without a name, is shown with the unknown string as both name
        // and phone.
        if (item == null) {
            item = new ContactItem();
            item.setPhone(context.getString(R.string.unknown));
            item.setName(context.getString(R.string.unknown));
        }

        if (item.getName() == null) {
            item.setPhone(context.getString(R.string.unknown));
            item.setName(context.getString(R.string.unknown));
        }

        if (NOTIFY_ID == 0)
            NOTIFY_ID = pref.getInt("NOTFY_ID", 0);

        // Values above 20 wrap back to 0.
        if (NOTIFY_ID > 20)
            NOTIFY_ID = 0;

        Intent i = new Intent(context, CallActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back a running CallActivity instead of stacking a new
        // one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets the intent fire once; request code 0 is also used by the missed and
        // accepted intents in updateNotification.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Auto-cancel is off, so tapping the notification does not remove it while the call rings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.calling) + " " + item.getName())
                .setContentText(item.getPhone()).setAutoCancel(false)
                .setSound(defaultSoundUri).setContentIntent(pIntent);


        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFY_ID, builder.build());

        Logger.e("fono3", "  NOTIFICATION CREATED  " + NOTIFY_ID);

        // Saving the id lets a later process pick it up after the in-memory value is lost.
        pref.edit().putInt("NOTFY_ID", NOTIFY_ID).apply();
    }

    /**
     * NOTIFY_ID must still hold the id from showNotification so that posting here replaces that
     * notice. The title starts from the missed text, and accepted swaps in its own text. Rejected
     * cancels and returns early. Any other status keeps the missed title and gets no tap action.
     */
    public static void updateNotification(Context context, int status, ContactItem item) {

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (item == null) {
            item = new ContactItem();
            item.setPhone(context.getString(R.string.unknown));
            item.setName(context.getString(R.string.unknown));
        }

        if (item.getName() == null) {
            item.setPhone(context.getString(R.string.unknown));
            item.setName(context.getString(R.string.unknown));
        }

        String message = context.getString(R.string.missed);

        if (status == Const.WIFI_CALL_MODE_ACCEPTED) {
            message = context.getString(R.string.accepted);

            Logger.e("fono3", "  NOTIFICATION ACCEPTED1  " + NOTIFY_ID);
        }

        if (status == Const.WIFI_CALL_MODE_REJECTED) {
            Logger.e("fono3", "  NOTIFICATION CANCEL " + NOTIFY_ID);

            mNotificationManager.cancel(NOTIFY_ID);

            // The lowered id is saved so that the next show call starts from it.
            NOTIFY_ID--;

            PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit()
                    .putInt("NOTFY_ID", NOTIFY_ID).apply();

            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher).setContentText(item.getPhone())
                .setContentTitle(message + " " + item.getName());

        // Missed calls open the tab screen, and the notification disappears when tapped.
        if (status == Const.WIFI_CALL_MODE_MISSED) {

            Intent i = new Intent(context, FNTabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);

            builder.setContentIntent(pIntent).setAutoCancel(true);

            Logger.e("fono3", "  NOTIFICATION MISSED  " + NOTIFY_ID);

        }

        // Accepted calls reopen the call screen; auto-cancel stays unset, so the notice remains
        // after a tap.
        if (status == Const.WIFI_CALL_MODE_ACCEPTED) {

            Intent i = new Intent(context, CallActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);

            builder.setContentIntent(pIntent);

            Logger.e("fono3", "  NOTIFICATION ACCEPTED2  " + NOTIFY_ID);

        }

        Logger.e("fono3", "  NOTIFICATION UPDATED  " + NOTIFY_ID);

        mNotificationManager.notify(NOTIFY_ID, builder.build());


    }

    /**
     * Cancels only the current call id; a chat notification stays.
     */
    public static void delete(Context context) {
        android.app.NotificationManager mNotificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFY_ID);
    }

    /**
     * Uses the application context throughout, so callers need no Context. It reloads and wraps
     * NOTIFY_ID like showNotification but posts under CHAT_NOTIFY_ID.
     */
    public static void showChatNotification(String text, String name) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());


        if (NOTIFY_ID == 0)
            NOTIFY_ID = pref.getInt("NOTFY_ID", 0);

        if (NOTIFY_ID > 20)
            NOTIFY_ID = 0;

        Intent i = new Intent(FNApplication.getAppContext(), FNTabActivity.class);
        // Only CLEAR_TOP is set, unlike the call intents, which also use SINGLE_TOP.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Its own request code keeps this one-shot intent apart from the missed-call one.
        PendingIntent pIntent = PendingIntent.getActivity(FNApplication.getAppContext(), CHAT_NOTIFY_ID, i, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(FNApplication.getAppContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(name + " wrote:")
                .setContentText(text).setAutoCancel(false)
                .setSound(defaultSoundUri).setContentIntent(pIntent);


        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) FNApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(CHAT_NOTIFY_ID, builder.build());

        Logger.e("  CHAT NOTIFICATION CREATED  " + CHAT_NOTIFY_ID);



    }
}

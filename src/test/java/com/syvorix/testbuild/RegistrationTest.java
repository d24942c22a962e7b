/*
 * Walks FNRegistration through each way in: phone sign-in through PhoneSignInActivity, a typed
 * number confirmed by a placed call, and an email confirmed by a mailed code, then
 * PermissionActivity's questions. registration starts from FNLoad and waits for the country list,
 * and phoneSignIn feeds the sign-in screen's result back with receiveResult because the two
 * screens are built separately. Each sign-in path ends with next reaching PermissionActivity and
 * assertSignedIn checking Const's login, the server's customer and the saved cookie.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNLoad;
import com.syvorix.testbuild.activities.FNRegistration;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.FNVerification;
import com.syvorix.testbuild.activities.PermissionActivity;
import com.syvorix.testbuild.utils.PhoneUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** A new user registers in each mode FNRegistration offers, then goes through the permission wizard. */
public class RegistrationTest extends AppTest {

    /** The registration screen as FNLoad opens it for a new install, with the countries loaded. */
    private static FNRegistration registration() {
        // FNLoad on a fresh install starts FNRegistration, which next returns; the countries come
        // from a request, hence the wait.
        FNRegistration registration = next(Robolectric.buildActivity(FNLoad.class).setup().get(), FNRegistration.class);
        waitFor("countries", () -> Const.countries != null && !Const.countries.isEmpty());
        return registration;
    }

    /** Runs the sign-in stand-in on the intent the app started, types the number, and hands its result back. */
    private static void phoneSignIn(FNRegistration registration, String number) {
        registration.findViewById(R.id.FBLogin).performClick();
        // The intent the app started for a result is built into its own sign-in screen, and that
        // screen's result code and data go back under the same intent.
        ShadowActivity.IntentForResult started = shadowOf(registration).getNextStartedActivityForResult();
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class, started.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(form.getChildCount() - 2)).setText(number);
        form.getChildAt(form.getChildCount() - 1).performClick();
        shadowOf(registration).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static void typeNumber(FNRegistration registration, String number) {
        EditText field = registration.findViewById(R.id.phoneNumber);
        field.setText(number);
        // The Done key action submits the typed number as the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The customer the server created is saved, and AUTH_USER's session cookie kept. */
    private static void assertSignedIn(String login) {
        assertEquals(login, Const.getLogin());
        assertNotNull(server.balance(login));
        // The cookie kept in default preferences must start with a session id, SESSID=.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("COOKIE", "").startsWith("SESSID="));
    }

    /** A number the backend has never seen signs in and, with every permission allowed, reaches the tab screen. */
    @Test
    public void phoneSignInRegistersAndSignsIn() {
        DeviceContacts.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        FNRegistration registration = registration();
        phoneSignIn(registration, "+44 7700 900321");
        // With every permission already granted the wizard goes straight on to the tab screen.
        next(next(registration, PermissionActivity.class), FNTabActivity.class);
        assertSignedIn("447700900321");
    }

    /** A signed-in number loses its whole country code, of whatever length. */
    @Test
    public void signedInNumberKeepsItsNationalDigits() {
        FNRegistration registration = registration();
        phoneSignIn(registration, "+49 1511 2345678");
        next(registration, PermissionActivity.class);
        // Both digits of 49 are removed: +49 1511 2345678 leaves 15112345678.
        assertEquals("15112345678", Const.gPhoneNumer);
    }

    /**
     * Before its countries load, Done with a typed number does nothing and a phone sign-in takes
     * the number's own country; once closed, the screen no longer hears the watchdog.
     */
    @Test
    public void registrationWithoutCountriesYet() throws Exception {
        registration();
        // registration() has already filled Const.countries through one screen; stopping the
        // request queue keeps the second screen's own requests unanswered while it is used.
        Interaction.getInstance().getQueue().stop(); // the countries request is not answered yet
        ActivityController<FNRegistration> controller = Robolectric.buildActivity(FNRegistration.class).setup();
        typeNumber(controller.get(), "7700900777");
        // Done on a typed number shows no dialog while the countries are missing.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        phoneSignIn(controller.get(), "+44 7700 900322");
        next(controller.get(), PermissionActivity.class);
        assertSignedIn("447700900322");
        // With no country chosen, the sign-in number's +44 sets GB.
        assertEquals("GB", Const.currentCountryIso);
        // The queue is restarted so later requests are answered again.
        Interaction.getInstance().getQueue().start();

        // LocalBroadcastManager keeps its receivers in a private map, read here by reflection to
        // count them before and after the screen is destroyed; one fewer shows the screen
        // unregistered its receiver.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(controller.get()));
        int count = registered.size();
        controller.pause().stop().destroy();
        assertEquals(count - 1, registered.size());
    }

    @Test
    public void cancelledSignInShowsCancelled() {
        FNRegistration registration = registration();
        // Submitting an empty number ends in the cancelled toast.
        phoneSignIn(registration, "");
        assertEquals(registration.getString(R.string.sign_in_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedNumberIsVerifiedByCallAndSignsIn() {
        FNRegistration registration = registration();
        // "7700900777" becomes the login 447700900777 once confirmed, the country code placed in
        // front.
        typeNumber(registration, "7700900777");
        confirm();
        FNVerification verification = next(registration, FNVerification.class);
        verification.findViewById(R.id.confirmCall).performClick();
        // Confirming the call asks for CALL_PHONE; the grant and the result are both supplied by
        // hand.
        ShadowActivity.PermissionsRequest request = shadowOf(verification).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // the user allows the call, and it is placed
        shadowOf(verification.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        verification.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(verification).getNextStartedActivity();
        // The placed call dials + followed by the code the server last issued for the number.
        assertEquals("tel:+" + server.lastCode("447700900777"), call.getData().toString());
        next(verification, PermissionActivity.class);
        assertSignedIn("447700900777");
    }

    @Test
    public void wrongNumberShowsItsError() {
        FNRegistration registration = registration();
        typeNumber(registration, "12");
        assertEquals(registration.getString(R.string.enterValidNumber), dialogMessage());
        // No screen is started after the refusal.
        assertEquals(null, shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void emailIsVerifiedByMailedCodeAndSignsIn() {
        // An account of type com.google gives the email spinner the address selected at position
        // 1; idling runs the selection before confirm.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        FNRegistration registration = registration();
        registration.findViewById(R.id.byEmail).performClick();
        ((Spinner) registration.findViewById(R.id.email)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        FNVerification verification = next(registration, FNVerification.class);
        assertShown(verification, R.id.sendMailMode);
        EditText code = verification.findViewById(R.id.emailCode);

        // Appending a digit to the issued code makes it wrong for sure, so the refusal dialog must
        // show before the correct code signs in.
        code.setText(server.lastCode("ann@example.com") + "1");
        verification.findViewById(R.id.confirmEmail).performClick();
        waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals("Wrong code."));

        code.setText(server.lastCode("ann@example.com"));
        verification.findViewById(R.id.confirmEmail).performClick();
        next(verification, PermissionActivity.class);
        assertSignedIn("ann@example.com");
    }

    /** The system's answer to the wizard's last request. */
    private static void answer(PermissionActivity wizard, String permission, boolean allow) {
        // The wizard must have asked for exactly this permission last, which checks the order of
        // its questions.
        assertEquals(permission, shadowOf(wizard).getLastRequestedPermission().requestedPermissions[0]);
        if (allow) shadowOf(wizard.getApplication()).grantPermissions(permission);
        // The grant goes to the application before the result is delivered, so a check of the
        // permission state agrees with the answer; idling lets the wizard move on.
        wizard.onRequestPermissionsResult(PermissionActivity.MY_PERMISSIONS_REQUEST, new String[]{permission},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionWizardAsksEachOnceThenOpensTabs() {
        DeviceContacts.install("Bob", "+44 7700 900456");
        PermissionActivity wizard = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        answer(wizard, Manifest.permission.READ_CONTACTS, true);

        // The refused CALL_PHONE is followed by the notAllow button, which shows the dialogBack
        // view; its dlgNotAllow button lets the wizard go on to the next question.
        answer(wizard, Manifest.permission.CALL_PHONE, false);
        wizard.findViewById(R.id.notAllow).performClick();
        assertShown(wizard, R.id.dialogBack);
        wizard.dlgNotAllow.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        answer(wizard, Manifest.permission.RECORD_AUDIO, true);
        answer(wizard, Manifest.permission.ACCESS_FINE_LOCATION, true);
        // After the fourth answer the wizard starts the tab screen and finishes itself, and the
        // device contact installed above is loaded into PhoneUtil.gContactList.
        assertEquals(FNTabActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        assertEquals("Bob", PhoneUtil.gContactList.get(0).getName());
    }
}

/*
 * Reads the device address book into shared static contact lists, classifies each number as local
 * or foreign, and writes app-specific contacts back through batched ContentProvider operations.
 * fetchContacts must run first: it sets packageName and the three lists that hasAppContact,
 * addContactApp and the number getters use. Phone numbers are parsed with libphonenumber against
 * Const.currentCountryIso, which fetchContacts refreshes, and a digest of the numbers is kept in
 * default SharedPreferences to report whether the book changed. Further helpers format numbers,
 * map ISO codes to country names through the packed countries string, and compute a country's
 * local clock time from cached zone offsets.
 */
package com.syvorix.testbuild.utils;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.model.ContactItem;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class PhoneUtil {
    private static final String TAG = "phoneUtils";
    private static final String LOG_TAG = "Log";
    private static final String IM_LABEL = "Test protocol";
    /**
     * Set only by fetchContacts. hasAppContact, addContactApp and the TYPE filter in fetchContacts
     * build the marker packageName + " phone" from it, so before fetchContacts has run that marker
     * is built from null.
     */
    private static String packageName;
    /**
     * SharedPreferences key for the comma-joined digit string built by fetchContacts; comparing
     * the stored value with a fresh one decides its return value.
     */
    private static final String KEY_CONTACTS = "userContacts";
    private static final String KEY_CONTACT_FETCH_DATE = "lastContactFetch";
    /**
     * Preference keys written by saveInterNumber/saveLocalNumber and read back by
     * getOldInterContact/getOldLocalContact, which return null until something has been saved.
     */
    private static final String KEY_OLD_INTER = "OLD_INTER_CONTACTS";
    private static final String KEY_OLD_LOCAL = "OLD_LOCAL_CONTACTS";

    /**
     * Every parsed contact from the last fetchContacts call, in display-name order;
     * findContactByPhone searches this list.
     */
    public static ArrayList<ContactItem> gContactList;
    /**
     * Subset of gContactList whose country calling code equals Const.getCurrentCountryCode(); read
     * by getLocalNumbers.
     */
    public static ArrayList<ContactItem> gContactsLocal;
    /**
     * Contacts with a different calling code that libphonenumber also judges valid; read by
     * getInterNumbers.
     */
    public static ArrayList<ContactItem> gContactsInter;

    public static String selfCountryISO;
    // HashMap of known timezone offsets in milliseconds
    private static HashMap<String, Long> offsets = new HashMap<>();

    /**
     * Entries are separated by '.' and each holds a name, a two-letter code and a number separated
     * by ','. getCountryByIso depends on that layout, so a name containing '.' or ',' would break
     * the split. Some codes appear more than once, and the first entry wins.
     */
    public static String countries = "Diego Garcia,US,238.Samoa,WS,685.Holy See (Vatican City State),VA,3906.US Minor Outlying Islands,UM,1.French Southern Territories,TF,262.Sint Maarten,SX,1721.Sao Tome and Principe,ST,239.San Marino,SM,378.Svalbard and Jan Mayen,SJ,47.Solomon Islands,SB,677.Palau,PW,680.Puerto Rico,PR,1.Pitcairn,PN,870.Saint Pierre And Miquelon,PM,508.Papua New Guinea,PG,675.Oman,OM,968.Norfolk Island,NF,672.Northern Mariana Islands,MP,1670.Saint Martin (French part),MF,590.North Korea,KP,850.Kyrgyzstan,KG,996.Jersey,JE,44.British Indian Ocean Territory,IO,246.Isle of Man,IM,44.Heard Island and McDonald Mcdonald Islands,HM,672.South Georgia and the South Sandwich Islands,GS,500.Guernsey,GG,44.Western Sahara,EH,212.Cura\u00e7ao,CW,599.Cuba,CU,53.Cocos (Keeling) Islands,CC,61.Bouvet Island,BV,47.Bonaire Sint Eustatius and Saba,BQ,599.Saint Barth\u00e9lemy,BL,590.\u00c5land Islands,AX,358.American Samoa,AS,1684.Antarctic,AQ,672.Zimbabwe,ZW,263.Zambia,ZM,260.Yemen,YE,967.Wallis And Futuna,WF,681.US Virgin Islands,VI,1340.British Virgin Islands,VG,1284.Viet nam,VN,84.Venezuela,VE,58.Vanuatu,VU,678.Uzbekistan,UZ,998.United States,US,1.Uruguay,UY,598.United Arab Emirates,AE,971.Uganda,UG,256.Tuvalu,TV,688.Turks and Caicos Islands,TC,1649.Turkmenistan,TM,993.Turkey,TR,90.Tunisia,TN,216.Trinidad and Tobago,TT,1868.Tonga,TO,676.Tokelau,TK,690.Togo,TG,228.Thailand,TH,66.Tanzania,TZ,255.Tajikistan,TJ,992.Taiwan,TW,886.Syria,SY,963.Switzerland,CH,41.Sweden,SE,46.Swaziland,SZ,268.Suriname,SR,597.Sudan,SD,249.Sri Lanka,LK,94.Spain,ES,34.South Sudan,SS,211.South Africa,ZA,27.Somalia,SO,252.Slovenia,SI,386.Slovakia,SK,421.Singapore,SG,65.Sierra Leone,SL,232.Seychelles,SC,248.Serbia,RS,381.Senegal,SN,221.Saudi Arabia,SA,966.Saint Vincent And The Grenadines,VC,1784.Saint Lucia,LC,1758.Saint Kitts And Nevis,KN,1869.Saint Helena,SH,290.Rwanda,RW,250.Russia,RU,7.Romania,RO,40.Reunion,RE,262.Qatar,QA,974.Portugal,PT,351.Poland,PL,48.Philippines,PH,63.Peru,PE,51.Paraguay,PY,595.Panama,PA,507.Palestine,PS,970.Pakistan,PK,92.Norway,NO,47.Niue,NU,683.Nigeria,NG,234.Niger,NE,227.Nicaragua,NI,505.New Zealand,NZ,64.New Caledonia,NC,687.Netherlands Antilles,AN,559.Netherlands,NL,31.Nepal,NP,977.Nauru,NR,674.Namimbia,NA,264.Namibia Mobile,NA,264.Namibia,NA,264.Myanmar,MM,95.Mozambique,MZ,258.Morocco,MA,212.Montserrat,MS,1664.Montenegro,ME,382.Mongolia,MN,976.Monaco,MC,377.Moldova,MD,373.Micronesia,FM,691.Mexico,MX,52.Mayotte,YT,262.Mauritius,MU,230.Mauritania,MR,222.Martinique,MQ,596.Marshall Islands,MH,692.Malta,MT,356.Mali,ML,223.Maldives,MV,960.Malaysia,MY,60.Malawi,MW,265.Madagascar,MG,261.Macao,MO,853.Luxembourg,LU,352.Lithuania,LT,370.Liechtenstein,LI,423.Libya,LY,218.Liberia,LR,231.Lesotho,LS,266.Lebanon,LB,961.Latvia,LV,371.Laos,LA,856.Kuwait,KW,965.South Korea,KR,82.Kiribati,KI,686.Kenya,KE,254.Kazakhstan,KZ,7.Jordan,JO,962.Japan,JP,81.Jamaica,JM,1876.Ivory Coast,CI,225.Italy,IT,39.Israel,IL,972.Ireland,IE,353.Iraq,IQ,964.Iran,IR,98.Indonesia,ID,62.India,IN,91.Iceland,IS,354.Hungary,HU,36.Hong Kong,HK,852.Honduras,HN,504.Haiti,HT,509.Guyana,GY,592.Guinea Bissau,GW,245.Guinea,GN,224.Guatemala,GT,502.Guam,GU,1671.Guadeloupe,GP,590.Grenada,GD,1473.Greenland,GL,299.Greece,GR,30.Gibraltar,GI,350.Ghana,GH,233.Germany,DE,49.Georgia,GE,995.Gambia,GM,220.Gabon,GA,241.Macedonia,MK,389.French Polynesia,PF,689.French Guiana,GF,594.France,FR,33.Finland,FI,358.Fiji,FJ,679.Faroe Islands,FO,298.Falkland Islands,FK,500.Ethiopia,ET,251.Estonia,EE,372.Eritrea,ER,291.Equatorial Guinea,GQ,240.El Salvador,SV,503.Egypt,EG,20.Ecuador,EC,593.East Timor,TL,670.Dominican Republic,DO,1.Dominica,DM,1767.Djibouti,DJ,253.Denmark,DK,45.Democratic Republic Of The Congo,CD,243.Czech Republic,CZ,420.Cyprus North,CY,357.Cyprus,CY,357.Croatia,HR,385.Costa Rica,CR,506.Cook Islands,CK,682.Congo,CG,242.Comoros,KM,269.Colombia,CO,57.ChristmasIsland,CX,61.China,CN,86.Chile,CL,56.Chad,TD,235.Central African Republic,CF,236.Cayman Islands,KY,1345.Cape Verde,CV,238.Canada,CA,1.Cameroon,CM,237.Cambodia,KH,855.Burundi,BI,257.Burkina Faso,BF,226.Bulgaria,BG,359.Brunei,BN,673.Brazil,BR,55.Botswana,BW,267.Bosnia and Herzegovina,BA,387.Bolivia,BO,591.Bhutan,BT,975.Bermuda,BM,1441.Benin,BJ,229.Belize,BZ,501.Belgium,BE,32.Belarus,BY,375.Barbados,BB,1246.Bangladesh,BD,880.Bahrain,BH,973.Bahamas,BS,1242.Azerbaijan,AZ,994.Austria,AT,43.Australia,AU,61.Ascension,AC,247.Aruba ,AW,297.Armenia,AM,374.Argentina,AR,54.Antigua and Barbuda ,AG,1268.Anguilla,AI,1264.Angola,AO,244.Andorra,AD,376.Algeria,DZ,213.Albania,AL,355.Afghanistan,AF,93.Ukraine,UA,380.United Kingdom,GB,44";

    // Map of available timezones keyed by country code
    private static HashMap<String, Set<TimeZone>> availableTimezones;
    /**
     * Shared "HH:mm" formatter used by getLocalTimeOfCountry; it formats in the device's default
     * time zone.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Delegates with all = true.
     */
    public static boolean fetchContacts(Context context){
        return fetchContacts(context, true);
    }

    /**
     * Returns true only when the digest of parsed numbers differs from the one stored under
     * KEY_CONTACTS. Without READ_CONTACTS on API 23 and up, it leaves the three lists empty and
     * returns false without touching the stored digest.
     */
    public static boolean fetchContacts(Context context, boolean all) {
        boolean changed = false;

        packageName = context.getApplicationContext().getPackageName();

        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            gContactList = new ArrayList<>();
            gContactsLocal = new ArrayList<>();
            gContactsInter = new ArrayList<>();

            return changed;
        }

        // Phone.TYPE appears twice, so index 7 is a second copy of TYPE; the loop reads columns by
        // name, not by position.
        String[] from = { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.TYPE };
        // Keeps only phone data rows of contacts that have a number. The TYPE clause drops rows
        // whose type column (DATA2) holds packageName + " phone", the marker addContactApp writes
        // into that same column.
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "= ? AND " + ContactsContract.Data.MIMETYPE
                + "= ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " <> '" + packageName + " phone" + "'";
        String[] args = new String[] { "1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

        // Sorting by display name makes rows with the same name adjacent, which the duplicate
        // check below relies on.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, from, selection, args, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        // The lists are replaced, not cleared, so a caller still holding an old list reference
        // keeps the previous snapshot.
        gContactList = new ArrayList<>();
        gContactsLocal = new ArrayList<>();
        gContactsInter = new ArrayList<>();
        Const.currentCountryIso = Const.getCurrentCountryIso();

        String lastName = "", lastNumber = "";
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        StringBuilder stringBuilder = new StringBuilder();

        // Each accepted row goes into gContactList and into at most one of the local or
        // international lists. Rows that are empty, too short or fail to parse are dropped from
        // all three.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if(number == null || number.length() == 0) continue;
            // Strips everything except digits and '+', e.g. "+1 (555) 123-4567" becomes
            // "+15551234567".
            number = number.replaceAll("[^0-9+]+", "");

            // After stripping, fewer than six characters counts as too short to be a phone number;
            // such rows also leave lastName/lastNumber unchanged.
            if(number.length() < 6){
                continue;
            }
            // Skips a row only when both name and cleaned number equal the previous accepted row,
            // which removes repeated entries of one contact after sorting.
            if(!lastName.equals(name) || !lastNumber.equals(number)) {
                String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
                int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
                Phone.getTypeLabel(context.getResources(), type, label);

                String imagePath = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
                Uri image;
                if (imagePath == null) {
                    image = Uri.EMPTY;
                } else {
                    image = Uri.parse(imagePath);
                }

                // On a parse failure phoneNumber stays null, and the item is built but never added
                // to any list or to the digest.
                Phonenumber.PhoneNumber phoneNumber = null;
                try {
                    phoneNumber = util.parse(number, Const.currentCountryIso);
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                ContactItem itemContact = new ContactItem();
                itemContact.setIndex(id);
                itemContact.setName(name);
                itemContact.setImage(image);

                try {
                    if (phoneNumber != null) {
                        if(util.getRegionCodeForNumber(phoneNumber) != null) {
                            // Region codes come back upper case, e.g. "GB", and are stored lower
                            // case ("gb"), matching the lowercase drawable names getFlag builds.
                            itemContact.setCountryIso(util.getRegionCodeForNumber(phoneNumber).toLowerCase());
                        }
                        itemContact.setMobile(util.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.MOBILE);
                        // INTERNATIONAL format puts a space after the calling code; the first
                        // space becomes a hyphen, so "+44 20 ..." is stored as "+44-20 ...".
                        itemContact.setPhone(util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceFirst(" ", "-"));
                        // The digest holds the cleaned number without '+', each followed by a
                        // comma: two contacts give "4420...,0712...,". Any added, removed or
                        // edited number therefore changes the stored string.
                        stringBuilder.append(number.replaceAll("\\+", ""));
                        stringBuilder.append(',');
                        gContactList.add(itemContact);
                        addContactApp(context, name, "+" + itemContact.getRawPhone(), null);
                        // A number counts as local when its calling code matches the device's
                        // current one. Its ISO is then overwritten with the current country's
                        // code, so numbers of another region sharing that calling code are treated
                        // as local.
                        if (Const.getCurrentCountryCode() == phoneNumber.getCountryCode()) {
                            itemContact.setCountryIso(Const.currentCountryIso.toLowerCase());
                            gContactsLocal.add(itemContact);
                        } else {
                            // Numbers in gContactsInter must also pass isValidNumber; invalid
                            // foreign numbers still appear in gContactList and in the digest.
                            if (util.isValidNumber(phoneNumber)) {
                                gContactsInter.add(itemContact);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Updated for every row that reaches this point, including skipped duplicates, so runs
            // of three or more identical rows collapse to one.
            lastName = name;
            lastNumber = number;
        }
        cursor.close();

        String payload = stringBuilder.toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String old = prefs.getString(KEY_CONTACTS, "");
        // The new digest is saved only when it differs. apply() writes asynchronously, but later
        // reads in the same process already see the new value.
        if(!old.equals(payload)){
            changed = true;
            prefs.edit().putString(KEY_CONTACTS, payload).apply();
        }

        return changed;
    }

    /**
     * Queues one update on every data row of the raw contact with the given id, changing its MIME
     * type to the app's custom type and its number, type and label columns to the fixed values
     * below. Failures from applyBatch are only logged.
     */
    public static void updateIMContactField(ContentResolver cResolver, String id, String phoneNumber) {

        final String PhoneServiceKey = "com.syvorix.main";
        final String PhoneServiceLabelKey = "Fono Call TTT(380000000000)";
        final String PhoneServiceValueKey = "380000000000";
        final ContentValues values = new ContentValues();

        final ArrayList<ContentProviderOperation> list =
                new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
        builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[] { String.valueOf(id)});
        builder.withValue(Data.MIMETYPE,"vnd.android.cursor.item/" + PhoneServiceKey);
        builder.withValue(Phone.NUMBER, PhoneServiceValueKey);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, "phone");
        builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, PhoneServiceLabelKey);
        list.add(builder.build());
        try {
            cResolver.applyBatch(ContactsContract.AUTHORITY, list);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Can't update Contact's IM field." );
        }
    }

    /**
     * Does nothing when hasAppContact already finds a data row with this name, number and marker.
     * Otherwise it inserts, in one batch, a raw contact under the app's account type plus three
     * data rows.
     */
    public static void addContactApp(Context ctx, String name, String phoneNumber, Bitmap avatar){
        if(hasAppContact(ctx, name, phoneNumber)) return;

        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Operation 0 creates the raw contact. AGGREGATION_MODE 0 is the default mode, so the
        // provider may merge it with an existing contact of the same name or number.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "MyAccount")
                .withValue(RawContacts.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE)
                .withValue(RawContacts.AGGREGATION_MODE, 0)
                .build());

        // withValueBackReference(..., 0) fills RAW_CONTACT_ID with the row id produced by
        // operation 0 of this batch, so these inserts must stay after it.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .build());


        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());

        // Custom-type row: DATA1 holds the number, DATA2 the packageName + " phone" marker that
        // hasAppContact looks for and fetchContacts filters on, and DATA3 the label shown to the
        // user.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.syvorix.main")
                .withValue(ContactsContract.Data.DATA1, phoneNumber)
                .withValue(ContactsContract.Data.DATA2, packageName+" phone")
                .withValue(ContactsContract.Data.DATA3, "Fono Call (" + phoneNumber+ ")")
                .build());

        // The whole batch is applied in one call; on failure the exception is printed and the
        // method returns normally.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one data row has this number in Phone.DATA, this display name,
     * and the app marker in Phone.TYPE. That lets addContactApp skip inserting duplicates.
     */
    private static boolean hasAppContact(Context ctx, String name, String phoneNumber) {
        ContentResolver cResolver = ctx.getContentResolver();
        boolean found = false;
        String[] from = { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.TYPE };
        String selection = ContactsContract.CommonDataKinds.Phone.DATA + "= ? AND " +
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +"= ? AND "+
                ContactsContract.CommonDataKinds.Phone.TYPE +"= ? ";
        String[] args = new String[] { phoneNumber, name, packageName +" phone"};

        Cursor cursor = cResolver.query(ContactsContract.Data.CONTENT_URI, from, selection, args, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // Index 7 is the duplicated Phone.TYPE column, so each match logs its marker value; the
        // loop does not affect the result.
        while (cursor.moveToNext()){
            Logger.d(cursor.getString(7));
        }
        if(cursor.getCount()!=0)found = true;
        cursor.close();

        return found;
    }

    /**
     * Returns the _ID of the first raw contact attached to contactId, or 0 when the contact has
     * none. When several raw contacts are aggregated into one contact, which one comes first is up
     * to the provider.
     */
    public static int getRawContactId(int contactId, ContentResolver cResolver) {
        int rawContactId = 0;
        final String RawContactIdKey = ContactsContract.Contacts._ID;
        final String[] rawContactProjection = { RawContactIdKey };
        final String rawContactSelection = ContactsContract.RawContacts.CONTACT_ID
                + "=?";
        final String[] rawContactSelectionArg = { String.valueOf(contactId) };
        Cursor rawContactCur = cResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                rawContactProjection, rawContactSelection,
                rawContactSelectionArg, null);
        if (rawContactCur.moveToFirst()) {
            rawContactId = rawContactCur.getInt(
                    rawContactCur.getColumnIndex(RawContactIdKey));

        }
        Log.d(TAG, "Contact Id: " + contactId + " Raw Contact Id: "+ rawContactId);
        return rawContactId;
    }

    /**
     * Parses against the current country ISO and compares calling codes. A parse failure leaves
     * numberProto null, and the resulting exception is caught, so the method returns false.
     */
    public static boolean isLocal(String phoneNumber){
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = null;
        try {
            numberProto = util.parse(phoneNumber, Const.currentCountryIso );
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        try {
            return Const.getCurrentCountryCode()==numberProto.getCountryCode();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * True only for a number beginning with a single '0': "0123" is local, while "00123" and
     * "+123" are not.
     */
    public static boolean isLocalPhoneNumber(String phoneNumber){
        if(!phoneNumber.startsWith("+") && !phoneNumber.startsWith("00") && phoneNumber.startsWith("0")) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isInternationalPhoneNumber(String phoneNumber){
        return !isLocalPhoneNumber(phoneNumber)&&!hasSamePrefix(phoneNumber);
    }

    public static boolean hasSamePrefix(String phoneNumber) {
        return true;
    }

    public static String makeInternational(String phoneNumber){
        return "";
    }

    public static String getSimPhoneNumber(){
        return "";
    }

    /**
     * Accepts lengths 6 to 15 inclusive and counts characters, not digits. Otherwise it shows an
     * error dialog on the given context before returning false.
     */
    public static boolean isNumCorrect(Context context, String phoneNumber){
        if(phoneNumber.length()>=6 && phoneNumber.length()<=15)return true;
        Const.showErrorDialog(context, context.getString(R.string.enterValidNumber));
        return false;
    }
    /**
     * Looks up drawable "flag_<code>"; getIdentifier returns 0 when no such drawable exists, and
     * drawable names are lower case, so the code should be too.
     */
    public static int getFlag(String countryCode){
        int resId=FNApplication.getAppContext().getResources()
                .getIdentifier("drawable/flag_"+countryCode, null, FNApplication.getAppContext().getPackageName());
        return resId;
    }

    /**
     * Joins getRawPhone() of gContactsInter with commas and drops the trailing comma; an empty
     * list gives "". The list comes from the last fetchContacts call.
     */
    public static String getInterNumbers(){
        StringBuffer result = new StringBuffer();
        for(ContactItem item : gContactsInter){
            result.append(item.getRawPhone());
            result.append(",");
        }
        if(result.length()>0) {
            result.deleteCharAt(result.length() - 1);
            return result.toString();
        }else
            return "";
    }

    /**
     * Same joining as getInterNumbers, over gContactsLocal.
     */
    public static String getLocalNumbers(){
        StringBuffer result = new StringBuffer();
        for(ContactItem item : gContactsLocal){
            result.append(item.getRawPhone());
            result.append(",");
        }if(result.length()>0) {
            result.deleteCharAt(result.length() - 1);
            return result.toString();
        }else
            return "";
    }

    /**
     * The network operator string starts with the three-digit MCC, e.g. "310260" gives 310.
     * Parsing as int drops leading zeros, and an empty operator string (no network) gives "0".
     */
    public static String getMCC(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        int mcc = 0;

        if (!TextUtils.isEmpty(networkOperator)) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
        }

        return mcc + "";
    }

    /**
     * Returns the SIM's ISO country code as reported by TelephonyManager, or null if that call
     * throws.
     */
    public static String simCountryIso(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneMgr.getNetworkOperator();
        try {
            return phoneMgr.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the lower-case region of a number parsed against the current country ISO, e.g. "gb",
     * or "" when libphonenumber finds no region.
     */
    public static String getIso(String phoneNumber){
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = null;
        try {
            numberProto = util.parse(phoneNumber, Const.currentCountryIso);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        if(numberProto != null && util.getRegionCodeForNumber(numberProto) != null) {
            return util.getRegionCodeForNumber(numberProto).toLowerCase();
        }
        return "";
    }

    /**
     * Linear search of gContactList for an item whose getRawPhone() equals the argument exactly;
     * any exception, including a list not yet filled, is printed and gives null.
     */
    public static ContactItem findContactByPhone(String phoneNumber){
        try {
            for (ContactItem item : gContactList) {
                if (item.getRawPhone().equals(phoneNumber)) {
                    return item;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns "HH:mm" for the given country. An absolute time formatted in the device zone is
     * shifted by minus the device offset plus the country offset. Example: device at UTC+2,
     * country at UTC+5, 10:00 UTC: the millis move by +3h, and formatting in UTC+2 prints 15:00,
     * the country's clock. Null or empty input gives the device's own time.
     */
    public static String getLocalTimeOfCountry (String countryCode) {
        Calendar timeNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        if (countryCode != null && !countryCode.isEmpty()) {
            // The offset is computed once per code string and cached in offsets, so it keeps the
            // daylight-saving state of the first call. "ru" and "RU" are cached under separate
            // keys, though both look up the same upper-case zone set.
            if(offsets.get(countryCode) == null) {
                int index = 0;
                // Takes the zone at position 0 of the set's array, or position 20 for RU; HashSet
                // iteration order decides which zone sits at that position.
                if(countryCode.toUpperCase().equals("RU")) index = 20;
                TimeZone timezone = (TimeZone)getAvailableTimeZones().get(countryCode.toUpperCase()).toArray()[index];
                long offset = timezone.getOffset(new Date().getTime());
                offsets.put(countryCode, offset);
            }
            // Millis are absolute; subtracting the device offset and adding the target offset
            // makes sdf, which formats in the device zone, show the target's wall-clock time.
            timeNow.setTimeInMillis(timeNow.getTimeInMillis() - TimeZone.getDefault().getOffset(new Date().getTime()) + offsets.get(countryCode));
            return sdf.format(timeNow.getTime());
        }
        return sdf.format(System.currentTimeMillis());

    }

    /**
     * Builds a map from upper-case country code to the zones ICU lists for it, over every
     * available Locale. The loop runs on every call even once the map exists; the sets absorb
     * repeats, since many locales share a country.
     */
    public static Map<String, Set<TimeZone>> getAvailableTimeZones(){
        if(availableTimezones == null){
            availableTimezones = new HashMap<String, Set<TimeZone>>();
        }

        Locale[] localeList = Locale.getAvailableLocales();

        for (Locale locale  : localeList) {
            String countryCode = locale.getCountry();
            // Several locales map to the same country code, so an existing set is reused and
            // filled further instead of being replaced.
            Set<TimeZone> timeZones = availableTimezones.get(countryCode);
            if(timeZones == null){
                timeZones = new HashSet<TimeZone>();
                availableTimezones.put(countryCode, timeZones);
            }

            String[] tzIds = com.ibm.icu.util.TimeZone.getAvailableIDs(countryCode);
            for (String zoneId : tzIds) {
                timeZones.add(TimeZone.getTimeZone(zoneId));
            }
        }

        return availableTimezones;
    }

    public static void saveInterNumber(String value, Context ctx){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(KEY_OLD_INTER, value).apply();
    }
    public static void saveLocalNumber(String value, Context ctx){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(KEY_OLD_LOCAL, value).apply();
    }

    public static String getOldInterContact(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_OLD_INTER, null);
    }
    public static String getOldLocalContact(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_OLD_LOCAL, null);
    }

    /**
     * Removes every '+' and puts one in front: "++12" and "12+3" become "+12" and "+123".
     */
    public static String checkPlus(String phoneNumber) {
        return "+"+phoneNumber.replace("+", "");
    }

    /**
     * Replaces the app's own device contact. It deletes the one found by the previously stored
     * number, stores the new number under "tdsdNum", then inserts a local raw contact named
     * Const.appName with a mobile number and the launcher icon as photo.
     */
    public static void makeContact(Context ctx, String phone){
        deleteContact(ctx);
        String name = Const.appName;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("tdsdNum", phone).apply();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Is 0 here, the index of the raw-contact insert, which the following inserts reference to
        // get its new row id.
        int id = operations.size();
        // Null account type and name create a device-local raw contact that is not tied to any
        // sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, id)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name) // Name of the Person


                .build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, id)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        if (bitmap != null) {
            // For PNG the quality argument is ignored, as PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);

            // IS_SUPER_PRIMARY 1 marks this photo as the default for the aggregated contact.
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, id) // RawContact
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE) // Photo
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray()) // Photo
                    .build());
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds contacts matching the number saved under "tdsdNum" via PhoneLookup and deletes,
     * through its lookup URI, the first whose display name equals Const.appName ignoring case.
     * Returns true if one was deleted.
     */
    private static boolean deleteContact(Context ctx) {
        String phone = PreferenceManager.getDefaultSharedPreferences(ctx).getString("tdsdNum", "");

        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try {
            Cursor cursor = ctx.getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String dname = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                        if(dname.equalsIgnoreCase(Const.appName)){
                            String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
                            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                            ctx.getContentResolver().delete(uri, null, null);
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts, in one batch, a device-local raw contact with the given name, a home-type number
     * and the launcher icon as a JPEG photo; the three data inserts reference operation 0 for
     * their raw contact id.
     */
    public static void addContact(Context ctx, String name, String phone){
        Bitmap avatar = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        byte[] avatarData = toByteArray(avatar);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name) // Name of the Person
                .build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_HOME)
                .build());
        // The photo row is added only when the icon decoded to a bitmap.
        if (avatar != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarData)
                    .build());
        }
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queues updates on the raw contact and its name, phone and photo rows, selected by contactId as
     * their contact id, and applies them in one batch. Errors are only printed.
     */
    public static void updateContact(Context ctx, String name, String phone, String contactId){
        Bitmap avatar = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        byte[] avatarData = toByteArray(avatar);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        String[] args = new String[]{contactId};
        operations.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(RawContacts.CONTACT_ID + "=?", args)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{contactId, StructuredName.CONTENT_ITEM_TYPE})
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name) // Name of the Person
                .build());
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{contactId, Phone.CONTENT_ITEM_TYPE})
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.TYPE, Phone.TYPE_HOME)
                .withValue(Phone.NUMBER, phone)

                .build());
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
                .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarData)
                .build());
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread and returns at once, giving the caller no result or completion signal.
     * It prefixes the number with '+'; a name with no contact leads to addContact, otherwise the
     * contact's home-type number is overwritten.
     */
    public static void updateContact(final Context ctx, final String name, final String phone){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String _phone = "+"+phone;

                    int contactId = findContact(ctx, name);
                    if(contactId == -1){
                        addContact(ctx, name, _phone);
                    }else {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        // Arguments bind, in order, to the CONTACT_ID and TYPE placeholders; the
                        // MIME type is inlined, so only phone rows of type HOME are changed.
                        String[] args = new String[]{String.valueOf(contactId), String.valueOf(Phone.TYPE_HOME)};
                        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.TYPE + "=?", args)
                                .withValue(Phone.NUMBER, _phone)
                                .build());
                        try {
                            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Returns the CONTACT_ID of the first data row whose display-name column equals name exactly,
     * or -1 when none matches or the query returns null.
     */
    private static int findContact(Context ctx, String name){
        Cursor cur = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ?",
                new String[] { name }, null);
                // you might consider adding android.Manifest.permission.READ_CONTACTS
        String id = null;

        if (cur != null) {
            if (cur.moveToFirst())
                id = cur.getString(0);
            cur.close();
        }

        if (id == null) return -1;
        return Integer.parseInt(id);
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 and returns the bytes; a null bitmap gives null.
     */
    private static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Splits countries into entries and returns the name of the first whose code field equals
     * countryIso exactly: "GB" gives "United Kingdom", while "gb" gives null because the match is
     * case-sensitive.
     */
    public static String getCountryByIso(String countryIso){
        String[] items = countries.split("\\.");
        String[] item;
        String result=null;
        for (int i=0; i<items.length;i++){
            item = items[i].split(",");
            if(item[1].equals(countryIso)) {
                result = item[0];
                break;
            }
        }
        return result;
    }

    /**
     * Phones of 12 or more characters without '+' get one, so "441234567890" is parsed as
     * international rather than against the current country. A successful parse returns
     * INTERNATIONAL format with the first space made a hyphen; otherwise the possibly prefixed
     * input comes back unchanged.
     */
    public static String getFormatedPhone(String phone){
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if(phone.length()>=12 && !phone.startsWith("+")){
            phone = "+"+phone;
        }
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = util.parse(phone, Const.currentCountryIso);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        if(phoneNumber != null) {
            return util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceFirst(" ", "-");
        }else
            return phone;
    }
}

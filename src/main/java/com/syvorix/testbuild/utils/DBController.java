/*
 * Keeps one Realm database handle and wraps reads and writes of call history rows, rates, skin,
 * general and server settings, dialogs, chat messages and IM users. The single instance is built
 * when the class loads. It opens the default Realm and, if the stored schema no longer matches,
 * deletes the database file and clears the default shared preferences before reopening. Writes run
 * either inside executeTransaction or between an explicit begin and commit on the held Realm, and
 * queries return live managed objects. A Realm instance may be used only on the thread that opened
 * it, and addRate and update replace the held instance.
 */
package com.syvorix.testbuild.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.FNChatMessage;
import com.syvorix.testbuild.model.FNDialog;
import com.syvorix.testbuild.model.FNInterfaceSettings;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.model.GeneralProperty;
import com.syvorix.testbuild.model.IMUser;
import com.syvorix.testbuild.model.InterfaceProperty;
import com.syvorix.testbuild.model.RealmServSettings;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class DBController {
    /**
     * Shared by every method; addRate and update reassign it, so later calls work on the
     * replacement.
     */
    private Realm realm;

    /**
     * Created eagerly at class load, so the Realm opens on whichever thread first touches the
     * class, and FNApplication's context must already be available for the migration path.
     */
    private static DBController ourInstance = new DBController();

    public static DBController getInstance() {
        return ourInstance;
    }

    private DBController() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().build();
        try {
            realm = Realm.getInstance(realmConfiguration);
        }
        catch (RealmMigrationNeededException e){
            // Schema changed: wipe the database and the preferences, then reopen
            try {
                Realm.deleteRealm(realmConfiguration);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
                // commit writes synchronously, so the preferences are already empty before the
                // database is reopened on the next line.
                preferences.edit().clear().commit();
                realm = Realm.getInstance(realmConfiguration);
            }
            catch (Exception ex){
                throw ex;
            }
        }
    }

    /**
     * Sets the direction, the call mode and the current time in epoch milliseconds on the passed
     * item, then inserts it as a new row; the setters change the caller's object as well.
     */
    public void addToRecent(final ContactItem item, final boolean isInc, final  int callMode){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                item.setIncome(isInc);
                item.setCallMode(callMode);
                Date date = new Date();
                item.setCallTime(date.getTime());
                realm.insert(item);
            }
        });
    }

    /**
     * Same as the other overload, but it also stores DSD, which getRecentWithDSD and clearDSD look
     * for.
     */
    public void addToRecent(final ContactItem item,final boolean isInc, final  int callMode, final String DSD){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                item.setIncome(isInc);
                item.setCallMode(callMode);
                item.setDSD(DSD);
                Date date = new Date();
                item.setCallTime(date.getTime());
                realm.insert(item);
            }
        });
    }

    /**
     * Copies the results into a plain list and reverses the query's order; the elements are still
     * managed objects, usable only while the Realm stays open.
     */
    public ArrayList<ContactItem> getRecent(){
        ArrayList<ContactItem> list = new ArrayList<>();
        RealmResults<ContactItem> items = realm.where(ContactItem.class).findAll();
        for(int i=0; i<items.size(); i++){
            list.add(items.get(i));
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Returns the first row for the number whose DSD is set, or null when no row has one.
     */
    public ContactItem getRecentWithDSD(String number){
        return realm.where(ContactItem.class).equalTo("phone", number).isNotNull("DSD").findFirst();
    }

    /**
     * Null when no row has this phone.
     */
    public ContactItem getRecentByNumber(String number){
        return realm.where(ContactItem.class).equalTo("phone", number).findFirst();
    }

    /**
     * Same rows as getRecent, but in a set, so their order is lost.
     */
    public HashSet<ContactItem> getRecentSet(){
        HashSet<ContactItem> set = new HashSet<>();
        RealmResults<ContactItem> items = realm.where(ContactItem.class).findAll();
        for(int i=items.size()-1; i>=0; i--){
            set.add(items.get(i));
        }
        return set;
    }

    /**
     * Counts calls per combination of phone, call mode and direction. Rows are sorted so that
     * equal combinations sit together, then each run's length is stored, capped at 10, under the
     * key phone + mode + income flag. For example, phone "100" with mode 2, incoming, gives the
     * key "1002true". An empty table gives an empty map.
     */
    public HashMap<String, Integer> getRecentCount(){
        ArrayList<ContactItem> list = new ArrayList<>();
        HashMap<String, Integer> items = new HashMap<>();
        RealmResults<ContactItem> contactItems = realm.where(ContactItem.class).findAll();
        for(int i=0; i< contactItems.size();i++){
            list.add(contactItems.get(i));
        }
        // Orders by phone, then by call mode, then by income flag with false before true, so
        // identical keys end up next to each other.
        Collections.sort(list, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem item1, ContactItem item2) {
                int equal = item1.getPhone().compareTo(item2.getPhone());
                if(equal == 0){
                    int differentCallModeEqual = item1.getCallMode() == item2.getCallMode() ? 0:1;
                    if(differentCallModeEqual == 0){
                        return Boolean.valueOf(item1.isIncome()).compareTo(item2.isIncome());
                    }
                    return Integer.valueOf(item1.getCallMode()).compareTo(item2.getCallMode());
                }
                else return item1.getPhone().compareTo(item2.getPhone());
            }
        });
        if(list.size()>1) {
            String phone1;
            String phone2 = "";
            int count = 1;
            // Trace for the sorted keys A, A, B: at i=0 the keys match, so count becomes 2; at i=1
            // they differ, so A is stored with 2 and count resets to 1; after the loop, phone2,
            // the last key B, is stored with 1.
            for (int i = 0; i < list.size() - 1; i++) {
                phone1 = list.get(i).getPhone() + list.get(i).getCallMode() + list.get(i).isIncome();
                phone2 = list.get(i + 1).getPhone() + list.get(i + 1).getCallMode() + list.get(i + 1).isIncome();

                if (phone1.equals(phone2)) {
                    count++;
                } else {
                    // A run longer than 10 is stored as 10.
                    if (count > 10) count = 10;
                    items.put(phone1, count);
                    count = 1;
                }
            }
            if (count > 10) count = 10;
            // Stores the final run, which the loop never closes because it writes only when the
            // key changes.
            items.put(phone2, count);
        }
        else if(list.size() == 1)
            items.put(list.get(0).getPhone() + list.get(0).getCallMode() + list.get(0).isIncome(),1);
        return items;
    }

    public void saveRates(ArrayList<FNRateItem> rates) {
        // All rates are first written by updateRates in its own transaction, before the prefix
        // checks below run.
        updateRates(rates);
        realm.beginTransaction();
        for (int i = 0; i < rates.size(); i++) {
            if (realm.where(FNRateItem.class).equalTo("prefix", rates.get(i).getPrefix()).findFirst() == null) {
                FNRateItem item = realm.createObject(FNRateItem.class);
                item = rates.get(i);
            } else {
                FNRateItem item = rates.get(i);
            }
        }
        realm.commitTransaction();
    }

    /**
     * Inserts every rate in one transaction; a rate whose insert throws is logged and left out,
     * while the rest still commit.
     */
    public void addRates(final ArrayList<FNRateItem> rates){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(FNRateItem item: rates){
                    try {
                        realm.insert(item);
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
            }
        });
    }

    public void clearRates(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(FNRateItem.class);
            }
        });
    }

    /**
     * Uses Const.rates as an in-memory copy, loading it from the database on first use, and adds
     * the rate to both only when no cached rate has the same prefix. A cached entry whose prefix
     * comparison throws, such as one with a null prefix, is logged and treated as not matching.
     */
    public void addRate(final FNRateItem rate){
        if(Const.rates == null){
            Const.rates = DBController.getInstance().getRates();
        }
        boolean exist = false;
        for(int i=0; i<Const.rates.size();i++){
            try {
            if(Const.rates.get(i).getPrefix().equals(rate.getPrefix())){
                exist = true;
                break;
            }}
            catch (Exception ex){ex.printStackTrace();}
        }
        if(!exist){
            try {
                Const.rates.add(rate);
                // Replaces the held Realm with the default instance; every later method call on
                // this controller uses that instance.
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(rate);
                    }
                });}
                catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Upserts every rate in one transaction; a failure is logged for that item only.
     */
    public void updateRates(final ArrayList<FNRateItem> rates){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(FNRateItem item: rates){
                    try {
                        realm.insertOrUpdate(item);
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
            }
        });
    }

    public ArrayList<FNRateItem> getRates(){
        ArrayList<FNRateItem> rates = new ArrayList<>();
        RealmResults<FNRateItem> items = realm.where(FNRateItem.class).findAll();
        for(int i=0; i<items.size(); i++){
            rates.add(items.get(i));
        }
        Collections.reverse(rates);
        return rates;
    }

    public void saveInterfaceSettings(final FNInterfaceSettings interfaceSettings) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes all stored settings first, so only this object remains afterwards.
                realm.delete(FNInterfaceSettings.class);
                realm.insert(interfaceSettings);
            }
        });

    }

    /**
     * Upserts a skin property keyed by cls and property. The lookup runs before the transaction;
     * then either a new managed row is created and filled, or only the value of the existing row
     * changes.
     */
    public void saveSkin(InterfaceProperty property){
        InterfaceProperty item = realm.where(InterfaceProperty.class).equalTo("cls", property.getCls()).equalTo("property", property.getProperty()).findFirst();
        realm.beginTransaction();
        if(item == null){
            item = realm.createObject(InterfaceProperty.class);
            item.setCls(property.getCls());
            item.setProperty(property.getProperty());
            item.setValue(property.getValue());
        }
        else item.setValue(property.getValue());
        realm.commitTransaction();
    }

    public ArrayList<InterfaceProperty> loadSkin(){
        ArrayList<InterfaceProperty> interfaceProperties = new ArrayList<>();
        RealmResults<InterfaceProperty> properties = realm.where(InterfaceProperty.class).findAll();
        for(int i=0; i<properties.size();i++){
            interfaceProperties.add(properties.get(i));
        }
        Collections.reverse(interfaceProperties);
        return interfaceProperties;
    }

    /**
     * Returns an empty string when no row matches, so a missing property and a stored empty value
     * look the same to callers.
     */
    public String getSkinProperty(String cls, String property){
        InterfaceProperty iproperty = realm.where(InterfaceProperty.class).equalTo("cls", cls).equalTo("property", property).findFirst();
        if(iproperty == null) return "";
        else return iproperty.getValue();
    }

    /**
     * Same upsert as saveSkin, but keyed by property alone.
     */
    public void saveSettings(GeneralProperty property){
        GeneralProperty item = realm.where(GeneralProperty.class).equalTo("property", property.getProperty()).findFirst();
        realm.beginTransaction();
        if(item == null){
            item = realm.createObject(GeneralProperty.class);
            item.setProperty(property.getProperty());
            item.setValue(property.getValue());
        }
        else item.setValue(property.getValue());
        realm.commitTransaction();
    }

    public ArrayList<GeneralProperty> loadSettings(){
        ArrayList<GeneralProperty> generalProperties = new ArrayList<>();
        RealmResults<GeneralProperty> properties = realm.where(GeneralProperty.class).findAll();
        for(int i=0; i<properties.size();i++){
            generalProperties.add(properties.get(i));
        }
        Collections.reverse(generalProperties);
        return generalProperties;
    }

    public String getGeneralProperty(String property){
        GeneralProperty iproperty = realm.where(GeneralProperty.class).equalTo("property", property).findFirst();
        if(iproperty == null) return "";
        else return iproperty.getValue();
    }

    /**
     * Looks up the property with a "c_" prefix, so "name" reads the row stored as "c_name";
     * returns an empty string when that row is absent.
     */
    public String getCustomerProperty(String property) {
        GeneralProperty iproperty = realm.where(GeneralProperty.class).equalTo("property", "c_" + property).findFirst();
        if(iproperty == null) return "";
        else return iproperty.getValue();

    }

    /**
     * Deletes every call history row, including those holding DSD.
     */
    public void clearRecent(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(ContactItem.class);
            }
        });
    }
    /**
     * The results are collected before the transaction; setting DSD to null empties the list as it
     * runs, hence the index loop from the end.
     */
    public void clearDSD(){
        RealmResults<ContactItem> items = realm.where(ContactItem.class).isNotNull("DSD").findAll();
        realm.beginTransaction();
        for(int i=items.size()-1; i>=0;i--){
            items.get(i).setDSD(null);
        }
        realm.commitTransaction();
    }

    /**
     * Exposes the held instance; after addRate or update, this is the replacement.
     */
    public Realm getRealm(){
        return realm;
    }

    /**
     * Upsert keyed by cls and property, following the same steps as saveSkin.
     */
    public void saveSetting(RealmServSettings property){
        RealmServSettings setting = realm.where(RealmServSettings.class).equalTo("cls", property.getCls()).equalTo("property", property.getProperty()).findFirst();
        realm.beginTransaction();
        if(setting == null){
            setting = realm.createObject(RealmServSettings.class);
            setting.setCls(property.getCls());
            setting.setProperty(property.getProperty());
            setting.setValue(property.getValue());
        }
        else setting.setValue(property.getValue());
        realm.commitTransaction();
    }

    public String getSettingProperty(String cls, String property){
        RealmServSettings value = realm.where(RealmServSettings.class).equalTo("cls", cls).equalTo("property", property).findFirst();
        if(value == null) return "";
        return value.getValue();
    }

    public void saveDialog(FNDialog dialog){
        realm.beginTransaction();
        realm.insertOrUpdate(dialog);
        realm.commitTransaction();
    }

    public LinkedHashMap<String, FNDialog> loadDialogs(){
        LinkedHashMap<String, FNDialog> list = new LinkedHashMap<>();
        // Sorted by date, newest first.
        RealmResults<FNDialog> items = realm.where(FNDialog.class).findAll().sort("date", Sort.DESCENDING);
        for(int i=0;i<items.size();i++){
            // Keys the map by id. If two rows share an id, the map keeps the position of the first
            // row but the object of the second.
            list.put(items.get(i).getId(), items.get(i));
        }
        return list;
    }

    public void clearDialogs(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(FNDialog.class);
            }
        });
    }

    /**
     * Deletes only the dialog rows; the dialog's messages stay until removeChat is called with the
     * same id.
     */
    public void removeDialog(final String dialogId){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(FNDialog.class).equalTo("id", dialogId).findAll().deleteAllFromRealm();
            }
        });
    }

    public void removeChat(final String dialogId){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(FNChatMessage.class).equalTo("dialogId", dialogId).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Returns the messages of one dialog, with no order.
     */
    public HashSet<FNChatMessage> loadChatSet(String dialogId){
        HashSet<FNChatMessage> list = new HashSet<>();
        RealmResults<FNChatMessage> messages = realm.where(FNChatMessage.class).equalTo("dialogId", dialogId).findAll();
        for(int i=0;i<messages.size();i++)
            list.add(messages.get(i));
        return list;
    }

    public void clearChat(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(FNChatMessage.class);
            }
        });
    }

    public void saveMessage(FNChatMessage message){
        realm.beginTransaction();
        realm.insertOrUpdate(message);
        realm.commitTransaction();
    }

    /**
     * Changes the status unless it is already 1. If the id is not found, the resulting exception
     * is logged and the transaction still commits, with no change made.
     */
    public void updateMessageStatus(String mid, int status){
        realm.beginTransaction();
        try {
            FNChatMessage chatMessage = realm.where(FNChatMessage.class).equalTo("id", mid).findFirst();
            if (chatMessage.getStatus() != 1) {
                chatMessage.setStatus(status);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
        realm.commitTransaction();
    }

    public void updateIMUsers(final ArrayList<IMUser> users){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for(IMUser user: users){
                    try {
                        realm.insertOrUpdate(user);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps id to login; a repeated id keeps the login of the later row.
     */
    public HashMap<Integer, String> getIMUsers(){
        HashMap<Integer, String> users = new HashMap<>();
        RealmResults<IMUser> imUsers = realm.where(IMUser.class).findAll();
        for(int i=0;i<imUsers.size(); i++){
            users.put(imUsers.get(i).getId(), imUsers.get(i).getLogin());
        }
        return users;
    }

    /**
     * Null when no user has this id.
     */
    public IMUser getIMUserById(int id){
        HashMap<Integer, IMUser> user = new HashMap<>();
        return realm.where(IMUser.class).equalTo("id", id).findFirst();
    }

    public void dropIMUsers(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(IMUser.class);
            }
        });
    }

    public FNDialog getDialogById(String id){
        return realm.where(FNDialog.class).equalTo("id", id).findFirst();
    }

    /**
     * Opens the default configuration again on the calling thread and makes it the held instance
     * for all later calls.
     */
    public void update() {
        RealmConfiguration mConfig = new RealmConfiguration.Builder().build();
        realm = Realm.getInstance(mConfig);
    }
}

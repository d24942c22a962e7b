package com.syvorix.testbuild;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.syvorix.testbuild.utils.Constants;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's contacts provider, which Robolectric lacks: its data rows (one per phone number, or
 * the app's row) with the contact columns the provider joins in. Only what the app uses is
 * served: queries on content://com.android.contacts/data and on one data row, running the app's
 * selection and sort, and inserts of the app's raw contacts (of its account type) and their data
 * rows, as its batches make them.
 */
public class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    /** Installs the provider with these contacts, as name, number, name, number ...; none is allowed. */
    static DeviceContacts install(String... namesAndNumbers) {
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            contacts.add(i / 2 + 1, namesAndNumbers[i], Phone.CONTENT_ITEM_TYPE, namesAndNumbers[i + 1],
                    String.valueOf(Phone.TYPE_MOBILE), null);
        }
        return contacts;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, display_name TEXT,"
                + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, photo_thumb_uri TEXT)");
        return true;
    }

    private long add(long contact, String name, String mimetype, String data1, String data2, String data3) {
        db.execSQL("INSERT OR IGNORE INTO raw_contacts (_id) VALUES (?)", new Object[]{contact});
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", contact);
        v.put("contact_id", contact);
        v.put("display_name", name);
        v.put("has_phone_number", 1);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        v.put("data3", data3);
        return db.insert("data", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !path.get(0).equals("data")) return null;
        if (path.size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{path.get(1)});
        }
        // The app gets the rows across processes, in a cursor that finds columns ignoring case.
        try (Cursor c = db.query("data", projection, selection, args, null, null, sortOrder)) {
            MatrixCursor rows = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                }
                rows.addRow(row);
            }
            return rows;
        }
    }

    @Override public String getType(Uri uri) { return null; }

    /** A raw contact of the app, or a data row of one; its rows take the name of its structured-name row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().get(0).equals("raw_contacts")) {
            if (!Constants.ACCOUNT_TYPE.equals(values.getAsString(RawContacts.ACCOUNT_TYPE))) throw new UnsupportedOperationException();
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "_id", new ContentValues()));
        }
        ContentValues row = new ContentValues(values);
        row.put("contact_id", values.getAsLong("raw_contact_id"));
        long id = db.insert("data", null, row);
        db.execSQL("UPDATE data SET display_name = IFNULL((SELECT data1 FROM data WHERE raw_contact_id = ?1 AND mimetype = ?2),"
                + " display_name) WHERE raw_contact_id = ?1", new Object[]{values.getAsLong("raw_contact_id"), StructuredName.CONTENT_ITEM_TYPE});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override public int delete(Uri uri, String selection, String[] args) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException(); }
}

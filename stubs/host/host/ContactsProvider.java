/*
 * Stand-in for the phone's contacts provider (the host's ContactsContract provider, authority
 * "com.android.contacts"), which Robolectric lacks. It holds the contacts the user gives: a name,
 * a postal address and a mobile number each. The app's own queries of data, data/postals and
 * data/phones run for real on an in-memory SQLite table of data rows: projection, selection with
 * args, sort order.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;
    private long contacts;

    /** Registers the provider for the contacts authority, with no contacts yet. */
    public static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Registers the provider with the contacts of a file, one a line: "name | postal address |
     * mobile number" (lines starting with # are skipped; the number may be left out).
     */
    public static ContactsProvider install(File file) {
        ContactsProvider provider = install();
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            String[] parts = line.split("\\|");
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                provider.add(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", parts.length > 2 ? parts[2].trim() : "");
            }
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT,"
                + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
        return true;
    }

    /**
     * Adds a contact. The address is read as "street, city, region postcode, country" (parts may
     * be missing at the end) into the structured postal columns; it is kept whole as the
     * formatted address.
     */
    public ContactsProvider add(String name, String address, String mobile) {
        long id = ++contacts;
        if (!address.isEmpty()) {
            String[] part = Arrays.copyOf(address.split("\\s*,\\s*"), 4);
            String region = part[2] == null ? null : part[2].replaceAll("\\s*\\d[\\d-]*$", "");
            String postcode = part[2] == null || region.equals(part[2]) ? null : part[2].substring(region.length()).trim();
            ContentValues row = row(id, name, StructuredPostal.CONTENT_ITEM_TYPE);
            row.put(StructuredPostal.FORMATTED_ADDRESS, address);
            row.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            row.put(StructuredPostal.STREET, part[0]);
            row.put(StructuredPostal.CITY, part[1]);
            row.put(StructuredPostal.REGION, region);
            row.put(StructuredPostal.POSTCODE, postcode);
            row.put(StructuredPostal.COUNTRY, part[3]);
            db.insert("data", null, row);
        }
        if (!mobile.isEmpty()) {
            ContentValues row = row(id, name, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, mobile);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            db.insert("data", null, row);
        }
        return this;
    }

    private static ContentValues row(long id, String name, String mimetype) {
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("mimetype", mimetype);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // data: all data rows; data/postals and data/phones: the data rows of that kind
        if (uri.getPathSegments().equals(Arrays.asList("data"))) {
            return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        String kind = uri.getPathSegments().size() == 2 && "data".equals(uri.getPathSegments().get(0))
                ? uri.getPathSegments().get(1) : "";
        String mimetype = kind.equals("postals") ? StructuredPostal.CONTENT_ITEM_TYPE
                : kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE : null;
        if (mimetype == null) {
            return null;
        }
        String[] args = {mimetype};
        if (selectionArgs != null) {
            args = Arrays.copyOf(args, 1 + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return db.query("data", projection, "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only to the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only to the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in is read-only to the app");
    }
}

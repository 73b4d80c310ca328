package in.mellavo.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;

/**
 * The device's contacts for the Flutter side. Action "getContacts" answers the contacts' display
 * names as a JSON array, empty without the contacts permission; other actions answer null.
 */
public class PSContacts {
    public static String handleDartCall(MethodCall call) {
        // The action comes from argument "a", the same key PSUtil.handleDartCall reads.
        if (!"getContacts".equals(call.argument("a"))) {
            return null;
        }
        JSONArray names = new JSONArray();
        android.app.Activity activity = PSUtil.getCurrentActivity();
        // A missing activity or permission gives "[]", not null, so the caller always gets a
        // parseable array.
        if (activity == null || activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return names.toString();
        }
        try (Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.put(cursor.getString(0));
            }
        } catch (Exception e) {
            // On a query failure, the names read so far are still returned.
            Analytics.logException(e);
        }
        return names.toString();
    }
}

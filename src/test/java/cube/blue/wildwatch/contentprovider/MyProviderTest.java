/*
 * Exercises MyProvider through the application's ContentResolver on the alert URI: insert, query
 * by id, update, and a delete made through DatabaseHelper that the provider then sees. It also
 * checks how a URI the provider does not serve is answered, and that DatabaseHelper reports a
 * repeated id as -1 for both alerts and animals.
 */
package cube.blue.wildwatch.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cube.blue.wildwatch.database.DatabaseHelper;
import cube.blue.wildwatch.model.AlertModel;
import cube.blue.wildwatch.model.AnimalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the status column of the first row whose id matches, or null when no row does.
     * try-with-resources closes the cursor on each call.
     */
    private String status(String id) {
        try (Cursor cursor = resolver.query(MyProvider.alertURI, null, "id=?", new String[]{id}, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("status")) : null;
        }
    }

    @Test
    public void alertRowsAreInsertedQueriedUpdatedAndDeletedThroughIt() {
        ContentValues values = new ContentValues();
        values.put("id", "p1");
        values.put("name", "Tiger");
        values.put("status", "0");
        // The returned URI ends in the new row number, so "alert/1" means this is the first row
        // written to a fresh database.
        assertEquals("alert/1", resolver.insert(MyProvider.alertURI, values).toString());
        assertEquals("0", status("p1"));

        values.put("status", "2");
        // The update must report exactly one changed row and the following query must read the new
        // status "2".
        assertEquals(1, resolver.update(MyProvider.alertURI, values, "id=?", new String[]{"p1"}));
        assertEquals("2", status("p1"));

        // The delete goes through DatabaseHelper rather than the resolver, so the null read after
        // it shows that both share the same table.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).delete();
        assertEquals(null, status("p1"));
    }

    @Test
    public void otherUrisAreRefusedAsTheCodeSays() {
        Uri other = Uri.parse("content://cube.blue.wildwatch/animal");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, new ContentValues(), null, null));
        // Unlike query, insert and update, which throw for this URI, delete on it returns zero
        // rows.
        assertEquals(0, resolver.delete(other, null, null));
    }

    @Test
    public void aRepeatedIdGivesMinusOne() {
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        AlertModel alert = new AlertModel();
        alert.setId("a1");
        assertEquals(1, databaseHelper.insert(alert));
        // Inserting an alert with an id that is already stored must give -1 instead of adding a
        // second row.
        assertEquals(-1, databaseHelper.insert(alert));
        AnimalModel animal = new AnimalModel();
        animal.setId("a1");
        // The result of the first animal insert is not asserted; only the repeat of the same id is
        // required to give -1.
        databaseHelper.insertAnimal(animal);
        assertEquals(-1, databaseHelper.insertAnimal(animal));
    }
}

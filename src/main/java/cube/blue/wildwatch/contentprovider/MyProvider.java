/*
 * Exposes the app's SQLite alert table to other components through a ContentResolver. A static
 * UriMatcher maps the one registered authority and path to ALERT. Each of query, insert, update
 * and delete matches the incoming URI before touching the database opened through DatabaseHelper.
 * Writes call notifyChange on the caller's URI and query registers its cursor on the URI it was
 * given, so a cursor is told to reload when a write uses that same URI. onCreate has to run before
 * the other methods, since it creates the helper they all use.
 */
package cube.blue.wildwatch.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cube.blue.wildwatch.database.DatabaseHelper;

/**
 * Content provider over the "alert" table, reachable through the single URI alertURI. Query and
 * update reject any other URI with IllegalArgumentException.
 */
public class MyProvider extends ContentProvider {
   static String PACKAGENAME = "cube.blue.wildwatch";
    static String TABLE_NAME = "alert";
    public static final Uri alertURI = Uri.parse("content://"+ PACKAGENAME + "/" + TABLE_NAME);

    public static final int ALERT = 1;
    private static final UriMatcher sURIMatcher;

    DatabaseHelper databaseHelper;

    static {
        // NO_MATCH is the code match() returns for a URI that was never added, so every other path
        // falls into the default branches.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(PACKAGENAME,TABLE_NAME, MyProvider.ALERT);
    }
    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("alert");

        int uriTypeValue = sURIMatcher.match(uri);

        switch(uriTypeValue) {
            case ALERT:
                // no filter
                break;
            default:
                throw new IllegalArgumentException("UNKNOWN URI "+uri);
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // groupBy and having are null; projection, selection, arguments and sort order pass
        // straight through, so a null selection returns every alert row.
        Cursor cursor = sqLiteQueryBuilder.query(db,projection,selection,selectionArgs,null,null,sortOrder);
        // Ties the cursor to the caller's URI, so a notifyChange on that URI from insert, update
        // or delete reaches its observers.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);
        return cursor;
    }
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        int uriTypeVal = sURIMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long id = 0;
        switch (uriTypeVal) {
            case ALERT:
                // SQLiteDatabase.insert returns -1 when the row cannot be added, for example on a
                // duplicate id primary key, and that -1 still flows into the returned Uri.
                id = db.insert(DatabaseHelper.DATABASE_TABLE_ALERT, null, contentValues);
                break;
            default:
                throw new IllegalArgumentException("UNKNOWN URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri,null);
        return Uri.parse(TABLE_NAME + "/" + id);
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        int uriVal = sURIMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int delCount = 0;
        switch (uriVal) {
           case ALERT:
               // This case has no break and runs into the empty default, so an unmatched URI
               // throws nothing, leaves delCount at 0 and still sends a change notification.
               delCount =  db.delete(DatabaseHelper.DATABASE_TABLE_ALERT,s,strings);
            default:
        }
        getContext().getContentResolver().notifyChange(uri,null);
        return delCount;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
         int uriVal = sURIMatcher.match(uri);
         SQLiteDatabase db = databaseHelper.getWritableDatabase();
         int count = 0;

         switch (uriVal) {
             case ALERT:
                 // Returns the number of rows changed; with a null selection every alert row
                 // receives contentValues.
                 count = db.update(DatabaseHelper.DATABASE_TABLE_ALERT, contentValues,s,strings);
                 break;
             default:
                 throw new IllegalArgumentException("UNKNOWN URI "+uri);
         }
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }
}

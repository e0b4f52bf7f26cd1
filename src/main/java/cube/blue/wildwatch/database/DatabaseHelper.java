/*
 * Owns the local SQLite database "wildwatch" with three tables, alert, animal and scenario, each
 * keyed by a text primary key. Insert methods copy a model's getters into ContentValues under the
 * column constants. The get methods read every row with SELECT * and copy each column back into a
 * new model by name. MyProvider reaches the alert table through the table name constant, while
 * delete() goes the other way, through the provider. Schema changes go through onUpgrade, which
 * drops and recreates everything, so stored rows do not survive a version bump.
 */
package cube.blue.wildwatch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cube.blue.wildwatch.contentprovider.MyProvider;
import cube.blue.wildwatch.model.AlertModel;
import cube.blue.wildwatch.model.AnimalModel;
import cube.blue.wildwatch.model.ScenarioModel;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * all three tables.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "wildwatch";

    public static final String DATABASE_TABLE_ALERT = "alert";
    public static final String FIELD_ALERT_ID = "id";
    public static final String FIELD_ALERT_NAME = "name";
    public static final String FIELD_ALERT_USERNAME = "username";
    public static final String FIELD_ALERT_DATE = "date";
    public static final String FIELD_ALERT_IMAGE = "image";
    public static final String FIELD_ALERT_LAT = "lat";
    public static final String FIELD_ALERT_LNG = "lng";
    public static final String FIELD_ALERT_DISTANCE= "distance";
    public static final String FIELD_ALERT_STATUS = "status";
    public static final String FIELD_ALERT_SCENARIO = "scenario";



    public static final String DATABASE_TABLE_ANIMAL = "animal";
    public static final String FIELD_ANIMAL_ID = "animal_id";
    public static final String FIELD_ANIMAL_NAME = "animalname";

    public static final String DATABASE_TABLE_SCENARIO = "scenario";
    public static final String FIELD_SCENARIO_ID = "scenario_id";
    public static final String FIELD_SCENARIO_NAME = "scenarioname";

    /**
     * Field initializers run after the super constructor, so creating a DatabaseHelper opens the
     * database at once, running onCreate or onUpgrade right then; mContext is still null at that
     * moment.
     */
    public SQLiteDatabase wildwatch = getWritableDatabase();
    Context mContext;



    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example when an alert with
     * the same id is already stored.
     */
    public long insert(AlertModel alertModel) {

        wildwatch = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ALERT_ID, alertModel.getId());
        cv.put(FIELD_ALERT_NAME, alertModel.getName());
        cv.put(FIELD_ALERT_USERNAME, alertModel.getSightedBy());
        cv.put(FIELD_ALERT_DATE, alertModel.getDate());
        cv.put(FIELD_ALERT_LAT, alertModel.getLat());
        cv.put(FIELD_ALERT_LNG, alertModel.getLng());
        cv.put(FIELD_ALERT_IMAGE, alertModel.getImagePath());
        cv.put(FIELD_ALERT_STATUS, alertModel.getStatus());
        cv.put(FIELD_ALERT_SCENARIO, alertModel.getScenario());
        cv.put(FIELD_ALERT_DISTANCE, alertModel.getDistance());


        return wildwatch.insert(DATABASE_TABLE_ALERT, null, cv);
    }



    /**
     * Builds one AlertModel per row in the order SQLite returns them; on an empty table
     * moveToFirst returns false, the loop is skipped and the list comes back empty.
     */
    public ArrayList<AlertModel> getAlerts() {
        ArrayList<AlertModel> modelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + DATABASE_TABLE_ALERT;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AlertModel alertModel = new AlertModel();
                // Columns are found by name, so their order in the create statement does not
                // matter here.
                alertModel.setId(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_ID)));
                alertModel.setName(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_NAME)));
                alertModel.setSightedBy(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_USERNAME)));
                alertModel.setDate(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_DATE)));
                alertModel.setLat(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_LAT)));
                alertModel.setLng(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_LNG)));
                alertModel.setImagePath(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_IMAGE)));
                alertModel.setStatus(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_STATUS)));
                alertModel.setScenario(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_SCENARIO)));
                alertModel.setDistance(cursor.getString(cursor.getColumnIndex(FIELD_ALERT_DISTANCE)));

                modelList.add(alertModel);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return modelList;
    }


    /**
     * Keys the row by the model's id; a second insert with the same id returns -1 and leaves the
     * stored row as it was.
     */
    public long insertAnimal(AnimalModel animalModel) {

        wildwatch = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ANIMAL_ID, animalModel.getId());
        cv.put(FIELD_ANIMAL_NAME, animalModel.getName());

        return wildwatch.insert(DATABASE_TABLE_ANIMAL, null, cv);
    }

    /**
     * Returns one AnimalModel per row in the animal table, or an empty list when the table has no
     * rows.
     */
    public ArrayList<AnimalModel> getAnimals() {
        ArrayList<AnimalModel> modelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + DATABASE_TABLE_ANIMAL;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AnimalModel animalModel = new AnimalModel();
                animalModel.setId(cursor.getString(cursor.getColumnIndex(FIELD_ANIMAL_ID)));
                animalModel.setName(cursor.getString(cursor.getColumnIndex(FIELD_ANIMAL_NAME)));
                modelList.add(animalModel);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();

        return modelList;
    }

    public long insertScenario(ScenarioModel scenarioModel) {
        wildwatch = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_SCENARIO_ID, scenarioModel.getId());
        cv.put(FIELD_SCENARIO_NAME, scenarioModel.getName());

        return wildwatch.insert(DATABASE_TABLE_SCENARIO, null, cv);
    }

    /**
     * Returns every scenario row, read the same way getAnimals reads animals.
     */
    public ArrayList<ScenarioModel> getScenario() {
        ArrayList<ScenarioModel> modelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + DATABASE_TABLE_SCENARIO;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ScenarioModel scenarioModel = new ScenarioModel();
                scenarioModel.setId(cursor.getString(cursor.getColumnIndex(FIELD_SCENARIO_ID)));
                scenarioModel.setName(cursor.getString(cursor.getColumnIndex(FIELD_SCENARIO_NAME)));
                modelList.add(scenarioModel);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return modelList;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every alert column is text, including lat, lng, distance and date, which matches the
        // getString calls used on read.
        db.execSQL("create table  " + DATABASE_TABLE_ALERT + "(" + FIELD_ALERT_ID + " text primary key , " +
                FIELD_ALERT_NAME + " text, " +
                FIELD_ALERT_USERNAME + " text, " +
                FIELD_ALERT_DATE + " text, " +
                FIELD_ALERT_IMAGE + " text ," +
                FIELD_ALERT_LAT + " text , " +
                FIELD_ALERT_LNG + " text ," +
                FIELD_ALERT_SCENARIO + " text ,"  +
                FIELD_ALERT_DISTANCE+ " text ,"  +
                FIELD_ALERT_STATUS + " text );");



        db.execSQL("create table " + DATABASE_TABLE_ANIMAL + "("
                + FIELD_ANIMAL_ID + " text primary key , "
                + FIELD_ANIMAL_NAME + " text );");

        db.execSQL("create table " + DATABASE_TABLE_SCENARIO + "("
                + FIELD_SCENARIO_ID + " text primary key , "
                + FIELD_SCENARIO_NAME + " text );");

    }



    /**
     * oldVersion and newVersion are not consulted: any version change drops all three tables and
     * rebuilds them through onCreate, so stored alerts, animals and scenarios are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALERT);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ANIMAL);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SCENARIO);
        onCreate(db);
    }

    /**
     * Deletes through the content provider with a null selection. Every alert row is removed and
     * observers of alertURI are notified.
     */
    public void delete() {
        SQLiteDatabase db = getWritableDatabase();
        mContext.getContentResolver().delete(MyProvider.alertURI, null, null);
    }

    /**
     * Raw SQL bypasses the provider, so no change notification goes out for alertURI.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + DATABASE_TABLE_ALERT);//delete all rows in a table
        db.close();
    }

    /**
     * Removes only the alert whose id equals the argument. The id is bound as a parameter rather
     * than spliced into the SQL text. No change notification goes out for alertURI.
     */
    public void deleteonerecord(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DATABASE_TABLE_ALERT, FIELD_ALERT_ID + "=?", new String[]{id});

    }





}

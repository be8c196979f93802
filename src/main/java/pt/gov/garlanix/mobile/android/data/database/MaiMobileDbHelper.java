/*
 * Creates the tables behind MaiMobileProvider. Each table keeps one row per remote id: the lists
 * are stored again on every refresh, and a row with a known remote id replaces the old one.
 */
package pt.gov.garlanix.mobile.android.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaiMobileDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "maimobile.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {
            "gnr", "psp", "firestation", "radars", "services", "occurrences", "localities"};

    public MaiMobileDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gnr (_id INTEGER PRIMARY KEY AUTOINCREMENT, gnr_id INTEGER,"
                + " name TEXT, lat TEXT, long TEXT, telephone TEXT, email TEXT, address TEXT,"
                + " distance INTEGER, UNIQUE (gnr_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE psp (_id INTEGER PRIMARY KEY AUTOINCREMENT, psp_id INTEGER,"
                + " name TEXT, lat TEXT, long TEXT, telephone TEXT, description TEXT, address TEXT,"
                + " distance INTEGER, UNIQUE (psp_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE firestation (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " firestation_id INTEGER, name TEXT, lat TEXT, long TEXT, telephone TEXT,"
                + " entity TEXT, email TEXT, address TEXT, distance INTEGER,"
                + " UNIQUE (firestation_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE radars (_id INTEGER PRIMARY KEY AUTOINCREMENT, radar_id INTEGER,"
                + " lat TEXT, long TEXT, route TEXT, route_position TEXT, distance INTEGER,"
                + " UNIQUE (radar_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE services (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " services_id INTEGER, description TEXT, highlighted INTEGER, position INTEGER,"
                + " title TEXT, url TEXT, image TEXT, UNIQUE (services_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE occurrences (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " occurrence_id INTEGER, lat TEXT, long TEXT, occurrence_num TEXT, tipology TEXT,"
                + " category INTEGER, state TEXT, locality TEXT, sublocality TEXT, admin_area TEXT,"
                + " datetime TEXT, UNIQUE (occurrence_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE localities (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " locality_id TEXT, locality TEXT, sublocality TEXT, geometry TEXT,"
                + " UNIQUE (locality_id) ON CONFLICT REPLACE)");
    }

    /**
     * The tables only hold copies of server data, so an upgrade drops them and starts again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}

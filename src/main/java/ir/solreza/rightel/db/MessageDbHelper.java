/*
 * Gives the app one shared SQLite helper for the messages database, built lazily with
 * double-checked locking. Its schema is a single table that onCreate builds. Because getInstance
 * builds the helper from RightelApplication.applicationContext, it must not be called before the
 * Application's onCreate.
 */
package ir.solreza.rightel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.solreza.rightel.RightelApplication;

/**
 * Holds the received messages (model/Message) in one table.
 */
public class MessageDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messages.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_MESSAGES = "messages";
    /**
     * Volatile so a thread that skips the lock still sees a fully built helper once the reference
     * is non-null.
     */
    private static volatile MessageDbHelper Instance = null;

    private MessageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static MessageDbHelper getInstance() {
        // Reads the volatile field once into a local, so the fast path does a single volatile
        // read.
        MessageDbHelper localInstance = Instance;
        if (localInstance == null) {
            synchronized (MessageDbHelper.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MessageDbHelper(RightelApplication.applicationContext);
                }
            }
        }
        return localInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows inserted without a value for read get 0 from the column default.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT,"
                + " date TEXT, time TEXT, url TEXT, imageurl TEXT, nid TEXT, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }
}

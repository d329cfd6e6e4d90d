/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper and hands out one FlowersDAO
 * and one AdditionalDAO that share the same writable connection. Opening the database in the
 * constructor runs onCreate or onUpgrade first. Those set needToInit when the tables were made or
 * remade, so the constructor then fills them with initial data. getInstance keeps a single manager
 * for the process, and forceUpdate reloads both DAOs' data inside one transaction.
 */
package com.caldavik.uflowers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldavik.uflowers.db.additional.AdditionalDAO;
import com.caldavik.uflowers.db.flowers.FlowersDAO;

public class DatabaseManager {
    /**
     * MessageFormat templates: {0} is the table name and {1} is the column definition list that
     * each DAO supplies.
     */
    public final static String CREATE_TABLE_TEMPLATE =
            "CREATE TABLE IF NOT EXISTS {0} ({1})";
    public final static String DROP_TABLE_TEMPLATE =
            "DROP TABLE IF EXISTS {0}";

    /**
     * Set only from onCreate, which getWritableDatabase runs synchronously, so its value is
     * settled by the time the constructor checks it.
     */
    private boolean needToInit;
    private Context context;

    private static final String DATABASE_NAME = "uflowers.db";
    // if you want use new version of database,
    // then change this variable´s value
    private static final int DATABASE_VERSION = 25;

    private DatabaseOpenHelper helper;
    private SQLiteDatabase database;

    private FlowersDAO flowersDAO;
    private AdditionalDAO additionalDAO;
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseOpenHelper();
        database = helper.getWritableDatabase();
        flowersDAO = new FlowersDAO(database, context);
        additionalDAO = new AdditionalDAO(database, context);
        if (needToInit) {
            flowersDAO.initCatalog();
            additionalDAO.initAdditionalData();
        }
    }

    public static DatabaseManager getInstance(Context context) {
        // Only the first caller's context is kept; later calls return the existing manager
        // whatever context they pass.
        if (instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    public FlowersDAO getFlowersDAO() {
        return flowersDAO;
    }

    public AdditionalDAO getAdditionalDAO() {
        return additionalDAO;
    }

    public void close() {
        if (database != null)
            try {
                database.close();
            }
            catch (Exception ex) {

            }
    }

    public void forceUpdate() {
        try {
            // Both delete-and-reload steps share this transaction; if either throws, it ends
            // without being marked successful, so their changes are rolled back.
            database.beginTransaction();
            flowersDAO.forseChangeLocale();
            additionalDAO.forseChangeLocale();
            database.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            database.endTransaction();
        }
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        private DatabaseOpenHelper() {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.beginTransaction();
                FlowersDAO.initTables(db);
                AdditionalDAO.initTables(db);
                db.setTransactionSuccessful();
                // Set only after table creation succeeded; if creation threw, the exception is
                // printed and no initial data is loaded.
                needToInit = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version increase drops both tables and rebuilds them through onCreate, which
            // also sets needToInit so the initial data is loaded again; rows stored before the
            // upgrade are lost.
            if (newVersion > oldVersion) {
                FlowersDAO.dropTable(db);
                AdditionalDAO.dropTable(db);
                onCreate(db);
            }
        }
    }

}

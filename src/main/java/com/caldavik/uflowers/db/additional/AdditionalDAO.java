/*
 * Stores short lookup lists as name/type rows in the "additional" table, each list identified by a
 * numeric type code. initAdditionalData fills the table from a packed raw resource. It reads the
 * whole resource into memory, splits it into length-prefixed blocks, and inserts every string of
 * each block under that block's type, all in one transaction. Callers read or add entries by a
 * string key, which the types map turns into the numeric type column. All inserts go through one
 * cached compiled statement.
 */
package com.caldavik.uflowers.db.additional;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.db.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdditionalDAO {
    private final static String TABLE_NAME = "additional";
    /**
     * Codes stored in the type column; handleOneType stores the type read from the resource
     * unmapped, so resource codes must equal these values for lookups by key to find the rows.
     */
    private final static long LOCATION_TYPE = 0;
    private final static long SIENCE_NAME_TYPE = 1;
    private final static long COLOR_TYPE = 2;
    private final static long WATERING_TYPE = 3;
    private final static long SPRAING_TYPE = 4;
    private final static long FERTILIZER_TYPE = 5;

    private final static String FIELDS =   "id INTEGER PRIMARY KEY, "
                                          + "name TEXT, "
                                          + "type INTEGER";
    private static final String INSERT =
            "INSERT into " + TABLE_NAME + " (name,type) values (?,?)";

    private SQLiteStatement insertSt;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Maps the public string keys to the codes above; filled once in the constructor.
     */
    private Map<String, Long> types;

    private static final String[] FIELDS_LIST =
                                          {
                                                  "name"
                                          };

    public AdditionalDAO(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
        types = new HashMap<String, Long>();
        types.put("location", LOCATION_TYPE);
        types.put("sienceName", SIENCE_NAME_TYPE);
        types.put("color", COLOR_TYPE);
        types.put("watering", WATERING_TYPE);
        types.put("spraying", SPRAING_TYPE);
        types.put("fertilizer", FERTILIZER_TYPE);
    }

    public static void initTables(SQLiteDatabase db) {
        String query = MessageFormat.format(DatabaseManager.CREATE_TABLE_TEMPLATE,
                TABLE_NAME, FIELDS);
        db.execSQL(query);
    }

    public static void dropTable(SQLiteDatabase db) {
        String query = MessageFormat.format(DatabaseManager.DROP_TABLE_TEMPLATE,
                TABLE_NAME);
        db.execSQL(query);
    }

    /**
     * Deletes every row and reloads only what the raw resource holds, so entries added through
     * addDataToAdditional are removed too.
     */
    public void forseChangeLocale() {
        database.delete(TABLE_NAME, null, null);
        initAdditionalData();
    }

    public void initAdditionalData() {
        ByteArrayInputStream bais = null;

        byte[] data = getRawFileData();
        if (data != null) {
            try {
                bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // One transaction covers all blocks: an exception anywhere is rethrown as
                // RuntimeException, and endTransaction without success rolls every insert back.
                database.beginTransaction();

                // Each block is a 4-byte length followed by that many bytes. For example, a block
                // holding type 2 and the single string "ab" has length 8: 4 bytes for the int
                // type, then 2 length bytes and 2 characters in writeUTF encoding.
                while (bais.available() != 0) {
                    int dataLengs = dis.readInt();
                    byte[] oneTypeData = new byte[dataLengs];
                    dis.readFully(oneTypeData);
                    handleOneType(oneTypeData);
                }
                database.setTransactionSuccessful();

            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                database.endTransaction();
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private void handleOneType(byte[] data) throws Exception {
        ByteArrayInputStream bais = null;

        try {
            bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int type = dis.readInt();
            // Reads modified-UTF-8 strings until the block is used up; a block that holds only the
            // type inserts nothing.
            while (bais.available() != 0) {
                String value = dis.readUTF();
                storeData(type, value);
            }

        } finally {
            if (bais != null)
                try {
                    bais.close();
                } catch (IOException e) {
                }

        }
    }

    /**
     * Returns null on any exception, which turns initAdditionalData into a no-op.
     */
    private byte[] getRawFileData() {
        byte[] rawData = null;
        DataInputStream dis = null;

        try {
            InputStream rawFile = context.getResources().openRawResource(R.raw.adit);

            if (rawFile != null) {
                dis = new DataInputStream(rawFile);
                rawData = new byte[dis.available()];
                dis.readFully(rawData);
            }
        }
        catch (Exception ex) {
            rawData = null;
        }
        finally {
            if (dis != null)
                try {
                    dis.close();
                }
                catch (IOException ex) {
                }
        }
        return rawData;
    }

    public long addDataToAdditional(String type, String value) {
        // An unknown key makes types.get return null, which throws NullPointerException when
        // unboxed to long; otherwise returns the new row id.
        return storeData(types.get(type), value);
    }

    public Collection<String> getAdditionalDataByType(String type) {
        List<String> result = new ArrayList<String>();

        // Same unboxing rule: an unknown key throws here before any query runs.
        long internalType = types.get(type);

        Cursor cursor = database.query(
                TABLE_NAME,
                FIELDS_LIST,
                "type = " + internalType,
                null, null, null, null);
        // Rows come back in the query's order; with no ORDER BY that order is not fixed.
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return result;
    }

    private long storeData(long type, String value) {
        SQLiteStatement insert = getInsertStatement(database);

        // Each call overwrites the previous bindings on the shared statement; executeInsert
        // returns the new row id, or -1 on failure.
        insert.bindString(1, value);
        insert.bindLong(2, type);
        return insert.executeInsert();
    }

    private SQLiteStatement getInsertStatement(SQLiteDatabase database) {
        // Compiled lazily once and reused for every insert on this DAO's connection.
        if (insertSt == null)
            insertSt = database.compileStatement(INSERT);
        return insertSt;
    }
}

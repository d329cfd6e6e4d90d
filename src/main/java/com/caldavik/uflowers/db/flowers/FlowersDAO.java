/*
 * Stores plant records and plant templates in a SQLite database and fills the template table from
 * a packaged raw resource. The static initTables and dropTable act on a database passed in,
 * creating or removing the "flowers" table (columns from FlowersPojo.FIELDS) and the "templates"
 * table. An instance wraps one open database plus a Context used for resources. Reads go through
 * two private query helpers that turn each cursor row into a fresh pojo, and each add, delete and
 * update runs in its own transaction. initCatalog reads length-prefixed records out of the
 * resource and saves each one as a template inside a single transaction.
 */
package com.caldavik.uflowers.db.flowers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldavik.uflowers.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FlowersDAO {

    private SQLiteDatabase database;
    private Context context;

    public FlowersDAO(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
    }

    public static void initTables(SQLiteDatabase database) {
        String query = MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ({1})",
                FlowersPojo.TABLE_NAME, FlowersPojo.FIELDS);
        database.execSQL(query);
        // The templates columns repeat the shared part of the flowers schema, then add descriptive
        // text columns and a custom flag, which forseChangeLocale and addTemplate use to tell
        // user-made templates from catalog ones.
        query = MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ({1})",
                "templates",
                "id INTEGER PRIMARY KEY, imageName TEXT, imageURI TEXT, name TEXT, "
                        + "wateringInt INTEGER, sprayingInt INTEGER, fertilizerInt INTEGER, "
                        + "sienceName TEXT,family TEXT, origin TEXT, height TEXT, description TEXT, "
                        + "lighting TEXT, temperature TEXT, ground TEXT, watering TEXT, "
                        + "spraying TEXT, fertilizer TEXT,custom INTEGER");
        database.execSQL(query);
    }

    /**
     * Deletes the templates whose custom column is not 1 and reloads the catalog from the raw
     * resource, so templates saved through addTemplate survive; rows with a NULL custom also stay,
     * since the SQL comparison is not true for NULL.
     */
    public void forseChangeLocale() {
        database.delete("templates", "custom <> 1", null);
        initCatalog();
    }

    public void initCatalog() {
        // Null when the resource could not be read, in which case nothing is loaded and no
        // transaction is started.
        byte[] data = getRawFileData();
        if (data != null) {
            ByteArrayInputStream inputStream = null;
            try {
                inputStream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(inputStream);
                int length = 0;
                byte[] oneTemplateData = null;
                // One TemplatePojo is reused for every record, with parseByteArray overwriting it
                // each round before saveToDatabase inserts it.
                TemplatePojo template = new TemplatePojo();
                // All inserts share this one transaction, so a record that fails to read or save
                // rolls back every template inserted by this call.
                database.beginTransaction();
                // each record is a length-prefixed serialized template
                while (inputStream.available() != 0) {
                    // readInt takes four big-endian bytes as the record length; for example, bytes
                    // 00 00 01 2C give 300, so the next 300 bytes form one template.
                    length = dataStream.readInt();
                    oneTemplateData = new byte[length];
                    // readFully throws EOFException if fewer than length bytes remain, which the
                    // catch turns into a RuntimeException after a rollback.
                    dataStream.readFully(oneTemplateData);
                    template.parseByteArray(oneTemplateData, context);
                    template.saveToDatabase(database);
                }
                // Reached only when the data ended exactly on a record boundary; without this
                // call, endTransaction would roll every insert back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // Any parse, I/O or SQL failure escapes as an unchecked exception, and the finally
                // has already ended the transaction without committing.
                throw new RuntimeException(e);
            } finally {
                database.endTransaction();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {}
                }
            }
        }
    }

    /**
     * Reads the whole raw resource into one array, sized from available(), and returns null if
     * opening or reading throws.
     */
    private byte[] getRawFileData() {
        byte[] result = null;
        DataInputStream dataStream = null;
        try {
            InputStream stream = context.getResources().openRawResource(R.raw.data);
            if (stream != null) {
                dataStream = new DataInputStream(stream);
                result = new byte[dataStream.available()];
                dataStream.readFully(result);
            }
        } catch (Exception ignored) {
            result = null;
        }
        finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ignored) {}
            }
        }
        return result;
    }

    /**
     * Drops both tables and their data, so initTables must run again before any other DAO call
     * touches them.
     */
    public static void dropTable(SQLiteDatabase database) {
        String query = MessageFormat.format("DROP TABLE IF EXISTS {0}",
                FlowersPojo.TABLE_NAME);
        database.execSQL(query);
        query = MessageFormat.format("DROP TABLE IF EXISTS {0}",
                "templates");
        database.execSQL(query);
    }

    /**
     * Queries the templates table with TemplatePojo.FIELDS_LIST as the projection, so parseCursor
     * can read columns by position. The selection is raw SQL without bound arguments, and null
     * selects all rows. An empty result gives an empty list, not null.
     */
    private Collection<TemplatePojo> getTemplatesFromDatabase(String selection, String orderBy) {
        List<TemplatePojo> result = new ArrayList<TemplatePojo>();
        TemplatePojo pojo = null;
        Cursor cursor = database.query("templates", TemplatePojo.FIELDS_LIST, selection,
                null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                pojo = new TemplatePojo();
                pojo.parseCursor(cursor);
                result.add(pojo);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public Collection<TemplatePojo> getAllTemplates(String orderBy) {
        return getTemplatesFromDatabase(null, orderBy);
    }

    /**
     * Returns the first template whose id matches, or null if none does.
     */
    public TemplatePojo getTemplate(long id) {
        TemplatePojo result = null;
        Collection<TemplatePojo> res = getTemplatesFromDatabase("id = " + id,
                null);
        if (!res.isEmpty()) {
            result = res.iterator().next();
        }
        return result;
    }

    /**
     * Marks the template as custom before inserting it, so forseChangeLocale keeps it, and returns
     * the row id that saveToDatabase reports.
     */
    public long addTemplate(TemplatePojo template) {
        long result = -1;
        try {
            database.beginTransaction();
            template.setCustomTemplate(1);
            result = template.saveToDatabase(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no template has that id.
     */
    public long deleteTemplate(long id) {
        long result = -1;
        try {
            database.beginTransaction();
            result = database.delete("templates", "id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Updates the row whose id equals the template's own id with the columns from getUpdateValues,
     * and returns the number of rows changed (0 if none match).
     */
    public long updateTemplate(TemplatePojo template) {
        long result = -1;
        try {
            database.beginTransaction();
            result = database.update("templates",
                    template.getUpdateValues(),
                    "id = " + String.valueOf(template.getId().getFieldValue()),
                    null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Same mapping as the template helper, but over the flowers table with
     * FlowersPojo.FIELDS_LIST, the order that parseCursor indexes.
     */
    private Collection<FlowersPojo> getFlowersFromDatabase(String selection, String orderBy) {
        List<FlowersPojo> result = new ArrayList<FlowersPojo>();
        FlowersPojo pojo = null;
        Cursor cursor = database.query(FlowersPojo.TABLE_NAME, FlowersPojo.FIELDS_LIST, selection,
                null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                pojo = new FlowersPojo();
                pojo.parseCursor(cursor);
                result.add(pojo);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public Collection<FlowersPojo> getAllFlowers(String orderBy) {
        return getFlowersFromDatabase(null, orderBy);
    }

    /**
     * The selection goes through unchanged as the WHERE clause, and null returns every flower.
     */
    public Collection<FlowersPojo> getFlowers(String selection, String orderBy) {
        return getFlowersFromDatabase(selection, orderBy);
    }

    /**
     * Returns the first flower whose id matches, or null if none does.
     */
    public FlowersPojo getFlower(long id) {
        FlowersPojo result = null;
        Collection<FlowersPojo> res = getFlowersFromDatabase("id = " + id,
                null);
        if (!res.isEmpty()) {
            result = res.iterator().next();
        }
        return result;
    }

    /**
     * Returns the id from flower.saveToDatabase, which also stores that id on the flower.
     */
    public long addFlower(FlowersPojo flower) {
        long result = -1;
        try {
            database.beginTransaction();
            result = flower.saveToDatabase(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no flower has that id.
     */
    public long deleteFlower(long id) {
        long result = -1;
        try {
            database.beginTransaction();
            result = database.delete(FlowersPojo.TABLE_NAME, "id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Writes every column except id, including the three start dates, and returns the number of
     * rows changed.
     */
    public long updateFlower(FlowersPojo flower) {
        long result = -1;
        try {
            database.beginTransaction();
            result = database.update(FlowersPojo.TABLE_NAME,
                    flower.getUpdateValues(),
                    "id = " + String.valueOf(flower.getId().getFieldValue()),
                    null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

}

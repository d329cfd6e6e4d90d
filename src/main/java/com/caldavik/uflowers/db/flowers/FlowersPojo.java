/*
 * Holds one plant record as a set of PojoField values and converts it to and from a row of the
 * "flowers" table. It extends AbstractFlowerPojo, whose shared fields (image, names, intervals,
 * watering, spraying, fertilizer) it reads and sets, and adds location, color and three start
 * dates kept as epoch milliseconds. parseCursor fills it from a row shaped by FIELDS_LIST,
 * saveToDatabase inserts it with a compiled statement, and getUpdateValues supplies the columns
 * for an update, with FlowersDAO driving all three. The list and fill methods tell the view layer
 * which entries of the fields map to show when viewing, creating and editing.
 */
package com.caldavik.uflowers.db.flowers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.db.PojoField;

import java.util.ArrayList;

public class FlowersPojo extends AbstractFlowerPojo {

    /**
     * Column definitions for CREATE TABLE. A new column also needs changes in FIELDS_LIST,
     * parseCursor, INSERT, saveToDatabase and getUpdateValues, because the positions in those must
     * agree.
     */
    public static final String FIELDS = "id INTEGER PRIMARY KEY, "
            + "imageName TEXT, imageURI TEXT, name TEXT, "
            + "wateringInt INTEGER, sprayingInt INTEGER, fertilizerInt INTEGER, "
            + "sienceName TEXT," + "location TEXT, color TEXT, "
            + "wateringStartDate INTEGER, sprayingStartDate INTEGER, fertilizerStartDate INTEGER";

    /**
     * Query projection whose order differs from FIELDS, since sienceName comes before the
     * intervals here. parseCursor reads by this order, so index 4 is sienceName and index 5 is
     * wateringInt.
     */
    public static final String[] FIELDS_LIST = ("id,imageName,imageURI,name,sienceName,wateringInt,"
            + "sprayingInt,fertilizerInt,location,color,"
            + "wateringStartDate,sprayingStartDate,fertilizerStartDate")
            .split(",");

    public static final String TABLE_NAME = "flowers";

    private PojoField<String> location;

    private PojoField<String> color;

    private PojoField<Long> wateringStartDate;

    private PojoField<Long> sprayingStartDate;

    private PojoField<Long> fertilizerStartDate;

    /**
     * Twelve placeholders that saveToDatabase binds by position; id is left out so SQLite assigns
     * the row id.
     */
    private static final String INSERT = "INSERT into " + TABLE_NAME
            + " (imageName,imageURI,name,sienceName,"
            + "wateringInt,sprayingInt,fertilizerInt,"
            + "location,color,"
            + "wateringStartDate,sprayingStartDate,fertilizerStartDate) "
            + "values (?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Compiled on the first save and reused afterwards by this instance, so it stays bound to the
     * database first passed in.
     */
    private SQLiteStatement insertSt;

    /**
     * A new flower starts with empty location and color and all three start dates at the current
     * time. Only location and color are put into fields here, and the other keys are added by
     * fillFieldsWithActualValues.
     */
    public FlowersPojo() {
        super();
        setLocation("");
        setColor("");
        setWateringStartDate(System.currentTimeMillis());
        setSprayingStartDate(System.currentTimeMillis());
        setFertilizerStartDate(System.currentTimeMillis());
        fields.put("location", location);
        fields.put("color", color);
    }

    /**
     * Copies image, names and intervals from the template, while the start dates stay at now. Each
     * interval is set before being pushed into its watering, spraying or fertilizer field, so
     * those fields get the template's value.
     */
    public FlowersPojo(TemplatePojo template) {
        this();
        setImageName(template.getImageName().getFieldValue());
        setImageURI(template.getImageURI().getFieldValue());
        setName(template.getName().getFieldValue());
        setSienceName(template.getSienceName().getFieldValue());
        setWateringInt(template.getWateringInt().getFieldValue());
        getWatering().setIntervalValue(getWateringInt());
        setSprayingInt(template.getSprayingInt().getFieldValue());
        getSpraying().setIntervalValue(getSprayingInt());
        setFertilizerInt(template.getFertilizerInt().getFieldValue());
        getFertilizer().setIntervalValue(getFertilizerInt());
    }

    // variable accessors
    public PojoField<String> getLocation() {
        return location;
    }

    public void setLocation(String value) {
        // Each setter builds a new PojoField with a label resource, view type and key instead of
        // changing the value in place. Map entries and references taken earlier therefore keep the
        // old object until fillFieldsWithActualValues puts them again.
        this.location = new PojoField<String>(R.string.location, PojoField.VIEWTYPE_TEXT, value, "location");
    }

    public PojoField<String> getColor() {
        return color;
    }

    public void setColor(String value) {
        this.color = new PojoField<String>(R.string.color, PojoField.VIEWTYPE_TEXT, value, "color");
    }

    public void setWateringStartDate(long count) {
        // Start dates get label -1, the invisible view type and an empty key, so they are stored
        // and saved but never shown as fields.
        this.wateringStartDate = new PojoField<Long>(-1, PojoField.VIEWTYPE_INVISIBLE, count, "");
    }

    public PojoField<Long> getWateringStartDate() {
        return wateringStartDate;
    }

    public void setSprayingStartDate(long count) {
        this.sprayingStartDate = new PojoField<Long>(-1, PojoField.VIEWTYPE_INVISIBLE, count, "");
    }

    public PojoField<Long> getSprayingStartDate() {
        return sprayingStartDate;
    }

    public void setFertilizerStartDate(long count) {
        this.fertilizerStartDate = new PojoField<Long>(-1, PojoField.VIEWTYPE_INVISIBLE, count, "");
    }

    public PojoField<Long> getFertilizerStartDate() {
        return fertilizerStartDate;
    }

    // column indexes follow FIELDS_LIST
    protected void parseCursor(Cursor cursor) {
        setId(cursor.getLong(0));
        setImageName(cursor.getString(1));
        setImageURI(cursor.getString(2));
        setName(cursor.getString(3));
        setSienceName(cursor.getString(4));
        setWateringInt(cursor.getInt(5));
        setSprayingInt(cursor.getInt(6));
        setFertilizerInt(cursor.getInt(7));
        setLocation(cursor.getString(8));
        setColor(cursor.getString(9));
        setWateringStartDate(cursor.getLong(10));
        setSprayingStartDate(cursor.getLong(11));
        setFertilizerStartDate(cursor.getLong(12));
        // The row has no columns for the watering, spraying and fertilizer text, so they are set
        // to empty strings after each load.
        setWatering("");
        setSpraying("");
        setFertilizer("");
    }

    protected long saveToDatabase(SQLiteDatabase database) {
        // SQLiteStatement parameters are 1-based and follow the column order in INSERT, not
        // FIELDS_LIST.
        SQLiteStatement insert = getInsertStatement(database);
        insert.bindString(1, getFieldStringValue(getImageName()));
        insert.bindString(2, getFieldStringValue(getImageURI()));
        insert.bindString(3, getFieldStringValue(getName()));
        insert.bindString(4, getFieldStringValue(getSienceName()));
        insert.bindLong(5, getFieldIntValue(getWateringInt()));
        insert.bindLong(6, getFieldIntValue(getSprayingInt()));
        insert.bindLong(7, getFieldIntValue(getFertilizerInt()));
        insert.bindString(8, getFieldStringValue(getLocation()));
        insert.bindString(9, getFieldStringValue(getColor()));
        insert.bindLong(10, getFieldLongValue(getWateringStartDate()));
        insert.bindLong(11, getFieldLongValue(getSprayingStartDate()));
        insert.bindLong(12, getFieldLongValue(getFertilizerStartDate()));
        // executeInsert returns the new row id (-1 if the insert failed), which becomes this
        // pojo's id and is also the return value.
        setId(insert.executeInsert());
        return (Long) getId().getFieldValue();
    }

    private SQLiteStatement getInsertStatement(SQLiteDatabase database) {
        if (insertSt == null) {
            insertSt = database.compileStatement(INSERT);
        }
        return insertSt;
    }

    /**
     * Holds every column except id, because the DAO puts the id in the WHERE clause of the update.
     */
    protected ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("imageName", getFieldStringValue(getImageName()));
        values.put("imageURI", getFieldStringValue(getImageURI()));
        values.put("name", getFieldStringValue(getName()));
        values.put("sienceName", getFieldStringValue(getSienceName()));
        values.put("wateringInt", getFieldIntValue(getWateringInt()));
        values.put("sprayingInt", getFieldIntValue(getSprayingInt()));
        values.put("fertilizerInt", getFieldIntValue(getFertilizerInt()));
        values.put("location", getFieldStringValue(getLocation()));
        values.put("color", getFieldStringValue(getColor()));
        values.put("wateringStartDate", getFieldLongValue(getWateringStartDate()));
        values.put("sprayingStartDate", getFieldLongValue(getSprayingStartDate()));
        values.put("fertilizerStartDate", getFieldLongValue(getFertilizerStartDate()));
        return values;
    }

    @Override
    public ArrayList<String> getShowInListFieldsForView() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        return result;
    }

    @Override
    public ArrayList<String> getShowInListFieldsForCreate(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add("Image");
        result.add("name");
        result.add("location");
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        result.add("sienceName");
        result.add("color");
        return result;
    }

    @Override
    public ArrayList<String> getShowInListFieldsForEdit(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add("Image");
        result.add("name");
        result.add("location");
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        result.add("sienceName");
        result.add("color");
        return result;
    }

    @Override
    public void fillFieldsWithActualValues(Context context) {
        fields.put("Image", getImage(context));
        fields.put("name", getName());
        fields.put("id", getId());
        fields.put("location", getLocation());
        fields.put("sienceName", getSienceName());
        fields.put("color", getColor());
        fields.put("watering", getWatering());
        fields.put("spraying", getSpraying());
        fields.put("fertilizer", getFertilizer());
    }

}

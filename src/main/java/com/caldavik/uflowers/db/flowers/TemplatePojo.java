/*
 * Holds one plant template row of the templates table as a set of PojoField values and moves it
 * between a binary blob, a database cursor, an insert statement and ContentValues for updates.
 * Each setter wraps its text in a new PojoField tagged with a label resource and a key. Because of
 * that, the objects the constructor puts in the inherited fields map go stale after any later
 * setter call, until fillFieldsWithActualValues puts the current ones back. The key lists returned
 * by the getShowInListFields methods and getSendByEmailFields index into that map. Column order is
 * shared by FIELDS_LIST, parseCursor, INSERT and saveToDatabase.
 */
package com.caldavik.uflowers.db.flowers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldavik.uflowers.R;
import com.caldavik.uflowers.db.PojoField;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TemplatePojo extends AbstractFlowerPojo {

    public static final String TABLE_NAME = "templates";
    /**
     * These constants are keys of the fields map and of each PojoField, not column names: they are
     * capitalised, while getUpdateValues writes the lowercase column names.
     */
    public static final String FIELD_FAMILY = "Family";
    public static final String FIELD_ORIGIN = "Origin";
    public static final String FIELD_HEIGHT = "Height";
    public static final String FIELD_DESCRIPTION = "Description";
    public static final String FIELD_LIGHTNESS = "Lightness";
    public static final String FIELD_TEMPERATURE = "Temperature";
    public static final String FIELD_GROUND = "Ground";


    private PojoField<String> family;
    private PojoField<String> origin;
    private PojoField<String> height;
    private PojoField<String> description;
    private PojoField<String> lighting;
    private PojoField<String> temperature;
    private PojoField<String> ground;
    /**
     * Stays null until parseByteArray reads its last value or parseCursor runs, and it is never
     * put into the fields map.
     */
    private PojoField<Integer> custom;

    /**
     * Column definitions for the templates table; the column order here differs from FIELDS_LIST,
     * and reads depend only on FIELDS_LIST order.
     */
    public static final String FIELDS = "id INTEGER PRIMARY KEY, imageName TEXT, imageURI TEXT, name TEXT, wateringInt INTEGER, sprayingInt INTEGER, fertilizerInt INTEGER, sienceName TEXT,family TEXT, origin TEXT, height TEXT, description TEXT, lighting TEXT, temperature TEXT, ground TEXT, watering TEXT, spraying TEXT, fertilizer TEXT,custom INTEGER";
    /**
     * Projection a query must use before parseCursor, which reads by position: index 12 is the
     * watering text and 13 wateringInt, the reverse of the order in FIELDS.
     */
    public static final String[] FIELDS_LIST = "id,imageName,imageURI,name,sienceName,family,origin,height,description,lighting,temperature,ground,watering,wateringInt,spraying,sprayingInt,fertilizer,fertilizerInt,custom"
            .split(",");

    /**
     * Gives every descriptive text field an empty string, so none of them is null before any data
     * is loaded.
     */
    public TemplatePojo() {
        setFamily("");
        setOrigin("");
        setHeight("");
        setDescription("");
        setLighting("");
        setTemperature("");
        setGround("");
        fields.put(FIELD_FAMILY, family);
        fields.put(FIELD_ORIGIN, origin);
        fields.put(FIELD_HEIGHT, height);
        fields.put(FIELD_DESCRIPTION, description);
        fields.put(FIELD_LIGHTNESS, lighting);
        fields.put(FIELD_TEMPERATURE, temperature);
        fields.put(FIELD_GROUND, ground);
    }

    public PojoField<String> getFamily() {
        return family;
    }

    /**
     * Replaces the PojoField object instead of changing its value, so a reference already stored
     * in the fields map keeps the old text; the other setters below work the same way.
     */
    public void setFamily(String family) {
        this.family = new PojoField<String>(R.string.family, PojoField.VIEWTYPE_TEXT, family, FIELD_FAMILY);
    }

    public PojoField<String> getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = new PojoField<String>(R.string.origin, PojoField.VIEWTYPE_TEXT, origin, FIELD_ORIGIN);
    }

    public PojoField<String> getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = new PojoField<String>(R.string.height, PojoField.VIEWTYPE_TEXT, height, FIELD_HEIGHT);
    }

    public PojoField<String> getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = new PojoField<String>(R.string.description, PojoField.VIEWTYPE_TEXT, description, FIELD_DESCRIPTION);
    }

    public PojoField<String> getLighting() {
        return lighting;
    }

    public void setLighting(String lighting) {
        this.lighting = new PojoField<String>(R.string.lighting, PojoField.VIEWTYPE_TEXT, lighting, FIELD_LIGHTNESS);
    }

    public PojoField<String> getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = new PojoField<String>(R.string.temperature, PojoField.VIEWTYPE_TEXT, temperature, FIELD_TEMPERATURE);
    }

    public PojoField<String> getGround() {
        return ground;
    }

    public void setGround(String ground) {
        this.ground = new PojoField<String>(R.string.ground, PojoField.VIEWTYPE_TEXT, ground, FIELD_GROUND);
    }

    public boolean isCustomTemplate() {
        // A missing custom field counts as false, and only a stored value of 1 counts as true, so
        // values such as 2 or -1 read as false.
        return custom == null ? false : (custom.getFieldValue().intValue() == 1);
    }

    protected void setCustomTemplate(int isCustom) {
        // Built with label -1, the invisible view type and an empty key, so it serves only as a
        // flag.
        custom = new PojoField<Integer>(-1, PojoField.VIEWTYPE_INVISIBLE, isCustom, "");
    }

    @Override
    protected void parseByteArray(byte[] templateData, Context context) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(templateData);
            DataInputStream dis = new DataInputStream(bis);
            setImageName(dis.readUTF());
            setName(dis.readUTF());
            setSienceName(dis.readUTF());
            setFamily(dis.readUTF());
            setOrigin(dis.readUTF());
            setHeight(dis.readUTF());
            setDescription(dis.readUTF());
            setLighting(dis.readUTF());
            setTemperature(dis.readUTF());
            setGround(dis.readUTF());
            setWateringInt(dis.readInt());
            setWatering(dis.readUTF());
            setSprayingInt(dis.readInt());
            setSpraying(dis.readUTF());
            setFertilizerInt(dis.readInt());
            setFertilizer(dis.readUTF());
            setCustomTemplate(0);
        } catch (Exception e) {
            // malformed data leaves the remaining fields unchanged
        } finally {
            // Closing a ByteArrayInputStream has no effect on its data, so an IOException here is
            // ignored.
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        setId(cursor.getLong(0));
        setImageName(cursor.getString(1));
        setImageURI(cursor.getString(2));
        setName(cursor.getString(3));
        setSienceName(cursor.getString(4));
        setFamily(cursor.getString(5));
        setOrigin(cursor.getString(6));
        setHeight(cursor.getString(7));
        setDescription(cursor.getString(8));
        setLighting(cursor.getString(9));
        setTemperature(cursor.getString(10));
        setGround(cursor.getString(11));
        setWateringInt(cursor.getInt(13));
        setWatering(cursor.getString(12));
        setSprayingInt(cursor.getInt(15));
        setSpraying(cursor.getString(14));
        setFertilizerInt(cursor.getInt(17));
        setFertilizer(cursor.getString(16));
        setCustomTemplate(cursor.getInt(18));
    }

    @Override
    protected long saveToDatabase(SQLiteDatabase database) {
        SQLiteStatement insert = getInsertStatement(database);
        insert.bindString(1, getFieldStringValue(getImageName()));
        insert.bindString(2, getFieldStringValue(getImageURI()));
        insert.bindString(3, getFieldStringValue(getName()));
        insert.bindString(4, getFieldStringValue(getSienceName()));
        insert.bindString(5, getFieldStringValue(getFamily()));
        insert.bindString(6, getFieldStringValue(getOrigin()));
        insert.bindString(7, getFieldStringValue(getHeight()));
        insert.bindString(8, getFieldStringValue(getDescription()));
        insert.bindString(9, getFieldStringValue(getLighting()));
        insert.bindString(10, getFieldStringValue(getTemperature()));
        insert.bindString(11, getFieldStringValue(getGround()));
        insert.bindString(12, getFieldStringValue(getWatering()));
        insert.bindLong(13, getFieldIntValue(getWateringInt()));
        insert.bindString(14, getFieldStringValue(getSpraying()));
        insert.bindLong(15, getFieldIntValue(getSprayingInt()));
        insert.bindString(16, getFieldStringValue(getFertilizer()));
        insert.bindLong(17, getFieldIntValue(getFertilizerInt()));
        // Stored as 1 or 0, matching isCustomTemplate, which treats only 1 as true.
        insert.bindLong(18, isCustomTemplate() ? 1 : 0);
        setId(insert.executeInsert());
        return getId().getFieldValue();
    }

    @Override
    protected ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("imageName", getFieldStringValue(getImageName()));
        values.put("imageURI", getFieldStringValue(getImageURI()));
        values.put("name", getFieldStringValue(getName()));
        values.put("sienceName", getFieldStringValue(getSienceName()));
        values.put("wateringInt", getFieldIntValue(getWateringInt()));
        values.put("sprayingInt", getFieldIntValue(getSprayingInt()));
        values.put("fertilizerInt", getFieldIntValue(getFertilizerInt()));
        values.put("family", getFieldStringValue(getFamily()));
        values.put("origin", getFieldStringValue(getOrigin()));
        values.put("height", getFieldStringValue(getHeight()));
        values.put("description", getFieldStringValue(getDescription()));
        values.put("lighting", getFieldStringValue(getLighting()));
        values.put("temperature", getFieldStringValue(getTemperature()));
        values.put("ground", getFieldStringValue(getGround()));
        values.put("watering", getFieldStringValue(getWatering()));
        values.put("spraying", getFieldStringValue(getSpraying()));
        values.put("fertilizer", getFieldStringValue(getFertilizer()));
        values.put("custom", isCustomTemplate() ? 1 : 0);
        return values;
    }

    /**
     * Placeholder positions 1 to 18 follow this column list, which is the order of the bind
     * indices in saveToDatabase.
     */
    private static final String INSERT = "INSERT into templates (imageName,imageURI,name,sienceName,family,origin,height,description,lighting,temperature,ground,watering,wateringInt,spraying,sprayingInt,fertilizer,fertilizerInt,custom) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private SQLiteStatement insertSt;

    /**
     * Compiled on first use and kept for this instance, so later calls reuse the statement
     * compiled against the database passed the first time.
     */
    private SQLiteStatement getInsertStatement(SQLiteDatabase database) {
        if (insertSt == null) {
            insertSt = database.compileStatement(INSERT);
        }
        return insertSt;
    }

    @Override
    public ArrayList<String> getShowInListFieldsForView() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(TemplatePojo.FIELD_TEMPERATURE);
        result.add(TemplatePojo.FIELD_DESCRIPTION);
        result.add(TemplatePojo.FIELD_LIGHTNESS);
        result.add(TemplatePojo.FIELD_GROUND);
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
        result.add("sienceName");
        result.add(TemplatePojo.FIELD_FAMILY);
        result.add(TemplatePojo.FIELD_ORIGIN);
        result.add(TemplatePojo.FIELD_HEIGHT);
        result.add(TemplatePojo.FIELD_DESCRIPTION);
        result.add(TemplatePojo.FIELD_TEMPERATURE);
        result.add(TemplatePojo.FIELD_LIGHTNESS);
        result.add(TemplatePojo.FIELD_GROUND);
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        return result;
    }

    @Override
    public ArrayList<String> getShowInListFieldsForEdit(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        result.add("Image");
        result.add("name");
        result.add("sienceName");
        result.add(TemplatePojo.FIELD_FAMILY);
        result.add(TemplatePojo.FIELD_ORIGIN);
        result.add(TemplatePojo.FIELD_HEIGHT);
        result.add(TemplatePojo.FIELD_DESCRIPTION);
        result.add(TemplatePojo.FIELD_TEMPERATURE);
        result.add(TemplatePojo.FIELD_LIGHTNESS);
        result.add(TemplatePojo.FIELD_GROUND);
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        return result;
    }

    /**
     * Unlike the create and edit lists, this leaves out Image and puts lighting before
     * temperature.
     */
    public ArrayList<String> getSendByEmailFields() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("name");
        result.add("sienceName");
        result.add(TemplatePojo.FIELD_FAMILY);
        result.add(TemplatePojo.FIELD_ORIGIN);
        result.add(TemplatePojo.FIELD_HEIGHT);
        result.add(TemplatePojo.FIELD_DESCRIPTION);
        result.add(TemplatePojo.FIELD_LIGHTNESS);
        result.add(TemplatePojo.FIELD_TEMPERATURE);
        result.add(TemplatePojo.FIELD_GROUND);
        result.add("watering");
        result.add("spraying");
        result.add("fertilizer");
        return result;
    }

    @Override
    public void fillFieldsWithActualValues(Context context) {
        fields.put("Image", getImage(context));
        fields.put("name", getName());
        fields.put("id", getId());
        fields.put(TemplatePojo.FIELD_FAMILY, getFamily());
        fields.put(TemplatePojo.FIELD_ORIGIN, getOrigin());
        fields.put(TemplatePojo.FIELD_HEIGHT, getHeight());
        fields.put(TemplatePojo.FIELD_DESCRIPTION, getDescription());
        fields.put(TemplatePojo.FIELD_TEMPERATURE, getTemperature());
        fields.put(TemplatePojo.FIELD_LIGHTNESS, getLighting());
        fields.put(TemplatePojo.FIELD_GROUND, getGround());
        fields.put("sienceName", getSienceName());
        fields.put("watering", getWatering());
        fields.put("spraying", getSpraying());
        fields.put("fertilizer", getFertilizer());

    }

}

/*
 * Base model for a flower record. Each property is held as a PojoField that carries the value plus
 * its label and view type, and an insertion-ordered map exposes a chosen set of them to the UI in
 * display order. Each care property pairs a text field with an integer interval, and the text
 * field keeps a copy of the interval as its nested interval value. The image is resolved lazily
 * through ImageUtility from a resource name or a URI and cached until either changes. Subclasses
 * supply the table columns beyond COMMON_FIELDS, the mapping to and from cursors and the database,
 * and the field lists for each screen.
 */
package com.caldavik.uflowers.db.flowers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.caldavik.uflowers.Constants;
import com.caldavik.uflowers.ImageUtility;
import com.caldavik.uflowers.R;
import com.caldavik.uflowers.db.PojoField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class AbstractFlowerPojo {
    public final static String FIELD_NAME = "name";
    public final static String FIELD_IMAGE = "Image";
    public final static String FIELD_ID = "id";

    /**
     * Columns every flower table shares; the text watering, spraying and fertilizer fields are not
     * among them, only their integer intervals.
     */
    protected static final String COMMON_FIELDS = "id INTEGER PRIMARY KEY, "
            + "imageName TEXT, " + "imageURI TEXT, " + "name TEXT, "
            + "wateringInt INTEGER, " + "sprayingInt INTEGER, "
            + "fertilizerInt INTEGER, " + "sienceName TEXT";

    /**
     * Key order here is display order: id, name, sienceName, Image, watering, spraying,
     * fertilizer. The setters build new PojoField objects instead of changing values, so this map
     * keeps the instances put in by the constructor unless code puts the replacements in again.
     */
    protected LinkedHashMap<String, PojoField> fields =
            new LinkedHashMap<String, PojoField>();

    private PojoField<String> imageName;

    private PojoField<String> imageURI;

    private PojoField<Long> id;
    private PojoField<String> name;
    private PojoField<String> sienceName;
    private PojoField<Drawable> image;
    private PojoField<String> watering;
    private PojoField<Integer> wateringInt;
    private PojoField<String> spraying;
    private PojoField<Integer> sprayingInt;
    private PojoField<String> fertilizer;
    private PojoField<Integer> fertilizerInt;

    public AbstractFlowerPojo() {
        // Order matters: the three interval setters run before setWatering, setSpraying and
        // setFertilizer. Those setters read getWateringInt and the like, and would throw
        // NullPointerException if the interval field were still null.
        setId(0);
        setName("");
        setSienceName("");
        setFertilizerInt(Constants.DAYS_NEVER);
        setWateringInt(Constants.DAYS_NEVER);
        setSprayingInt(Constants.DAYS_NEVER);
        setSpraying("");
        setFertilizer("");
        setWatering("");
        setImageName("no_image");
        fields.put(FIELD_ID, id);
        fields.put(FIELD_NAME, name);
        fields.put("sienceName", sienceName);
        // The Image entry is a placeholder with a null drawable; the loaded image comes from
        // getImage.
        fields.put(FIELD_IMAGE, new PojoField<Drawable>(
                R.string.flowerPicture, PojoField.VIEWTYPE_IMAGE, null,
                FIELD_IMAGE));
        fields.put("watering", watering);
        fields.put("spraying", spraying);
        fields.put("fertilizer", fertilizer);
    }

    public PojoField<Long> getId() {
        return id;
    }

    public void setId(long id) {
        // Label id -1 and the invisible view type keep the id out of the displayed fields.
        this.id = new PojoField<Long>(-1, PojoField.VIEWTYPE_INVISIBLE, id,
                FIELD_ID);
    }

    public PojoField<String> getWatering() {
        return watering;
    }

    public void setWatering(String watering) {
        this.watering = new PojoField<String>(R.string.watering,
                PojoField.VIEWTYPE_INTERVAL, watering, "watering");
        // Copies the current interval value, so a later setWateringInt is not reflected here until
        // setWatering is called again.
        this.watering.setIntervalValue(new PojoField<Integer>(R.string.interval,
                PojoField.VIEWTYPE_TEXT, getWateringInt().getFieldValue(), ""));
    }

    public PojoField<String> getSpraying() {
        return spraying;
    }

    public void setSpraying(String spraying) {
        this.spraying = new PojoField<String>(R.string.spraying,
                PojoField.VIEWTYPE_INTERVAL, spraying, "spraying");
        this.spraying.setIntervalValue(new PojoField<Integer>(
                R.string.interval, PojoField.VIEWTYPE_TEXT,
                getSprayingInt().getFieldValue(), ""));
    }

    public HashMap<String, PojoField> getFields() {
        return fields;
    }

    public PojoField<String> getFertilizer() {
        return fertilizer;
    }

    public void setFertilizer(String fertilizer) {
        this.fertilizer = new PojoField<String>(R.string.fertilizer,
                PojoField.VIEWTYPE_INTERVAL, fertilizer, "fertilizer");
        this.fertilizer.setIntervalValue(new PojoField<Integer>(
                R.string.interval, PojoField.VIEWTYPE_TEXT,
                getFertilizerInt().getFieldValue(), ""));
    }

    protected PojoField<String> getImageName() {
        // Never null after construction, because the constructor sets "no_image"; the fallback
        // returns a fresh empty invisible field.
        return imageName == null ? new PojoField<String>(-1,
                PojoField.VIEWTYPE_INVISIBLE, "", "") : imageName;
    }

    public void setImageName(String imageName) {
        // Clears the cached drawable so the next getImage call resolves the new name.
        this.image = null;
        this.imageName = new PojoField<String>(-1, PojoField.VIEWTYPE_INVISIBLE,
                imageName, "");
    }

    public PojoField<String> getImageURI() {
        // Stays null until setImageURI gets a non-empty value, so getImage receives "" as the URI
        // until then.
        return imageURI == null ? new PojoField<String>(-1,
                PojoField.VIEWTYPE_INVISIBLE, "", "") : imageURI;
    }

    public void setImageURI(String imageURI) {
        // Null or empty URIs are ignored and leave the name and cached image unchanged; a real URI
        // clears the name so that only the URI is used to load the image.
        if (imageURI != null && imageURI.length() > 0) {
            this.image = null;
            // reset image name, because save using only URI
            setImageName("");
            this.imageURI = new PojoField<String>(-1,
                    PojoField.VIEWTYPE_INVISIBLE, imageURI, "");
        }
    }

    public PojoField<Drawable> getImage(Context context) {
        // Cached after the first call and rebuilt only after setImageName or setImageURI clear it,
        // even if a different context is passed.
        if (image == null) {
            // setup drawable object for image field
            String resName = getImageName().getFieldValue();
            String resURI = getImageURI().getFieldValue();
            Drawable image = ImageUtility.getInstance().getImage(resName,
                    resURI, context);
            this.image = new PojoField<Drawable>(R.string.flowerPicture,
                    PojoField.VIEWTYPE_IMAGE, image, FIELD_IMAGE);
        }
        return this.image;
    }

    public PojoField<Drawable> getBigImage(Context context) {
        // setup drawable object for image field
        String resName = getImageName().getFieldValue();
        String resURI = getImageURI().getFieldValue();

        // Not cached: each call loads the full-size image again and returns a new field.
        Drawable image = ImageUtility.getInstance().getFullSizeImage(resName,
                resURI, context);

        return new PojoField<Drawable>(R.string.flowerPicture,
                PojoField.VIEWTYPE_IMAGE, image, FIELD_IMAGE);
    }

    public PojoField<String> getName() {
        return name;
    }

    public void setName(String name) {
        this.name = new PojoField<String>(R.string.flowerName,
                PojoField.VIEWTYPE_TEXT, name, FIELD_NAME);
    }

    public PojoField<String> getSienceName() {
        return sienceName;
    }

    public void setSienceName(String sienceName) {
        this.sienceName = new PojoField<String>(R.string.flowerSienceName,
                PojoField.VIEWTYPE_TEXT, sienceName, "sienceName");
    }

    public PojoField<Integer> getWateringInt() {
        return wateringInt;
    }

    public void setWateringInt(int wateringInt) {
        this.wateringInt = new PojoField<Integer>(R.string.watering,
                PojoField.VIEWTYPE_TEXT, wateringInt, "");
    }

    public PojoField<Integer> getSprayingInt() {
        return sprayingInt;
    }

    public void setSprayingInt(int sprayingInt) {
        this.sprayingInt = new PojoField<Integer>(R.string.spraying,
                PojoField.VIEWTYPE_TEXT, sprayingInt, "");
    }

    public PojoField<Integer> getFertilizerInt() {
        return fertilizerInt;
    }

    public void setFertilizerInt(int fertilizerInt) {
        this.fertilizerInt = new PojoField<Integer>(R.string.fertilizer,
                PojoField.VIEWTYPE_TEXT, fertilizerInt, "");
    }

    protected long getFieldLongValue(PojoField<Long> field) {
        // A null field gives -1, or "" for the string variant; a field whose value is null throws
        // on unboxing.
        return field != null ? field.getFieldValue() : -1;
    }

    protected int getFieldIntValue(PojoField<Integer> field) {
        return field != null ? field.getFieldValue() : -1;
    }

    protected String getFieldStringValue(PojoField<String> field) {
        return field != null ? field.getFieldValue() : "";
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    protected void parseByteArray(byte[] data, Context context) {
    }

    protected abstract void parseCursor(Cursor cursor);

    protected abstract long saveToDatabase(SQLiteDatabase database);

    protected abstract ContentValues getUpdateValues();

    public abstract void fillFieldsWithActualValues(Context context);

    public abstract ArrayList<String> getShowInListFieldsForCreate(
            Context context);

    public abstract ArrayList<String> getShowInListFieldsForEdit(Context context);

    public abstract ArrayList<String> getShowInListFieldsForView();
}

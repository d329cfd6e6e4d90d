/*
 * Wraps one displayable value together with its label resource id, a view type that tells the UI
 * how to render it, and a name key. A field of the interval view type can also carry a second
 * PojoField that holds its interval number.
 */
package com.caldavik.uflowers.db;

public class PojoField<T> {
    public final static int VIEWTYPE_IMAGE = 0;
    public final static int VIEWTYPE_TEXT = 1;
    public final static int VIEWTYPE_INTERVAL = 2;
    public final static int VIEWTYPE_INVISIBLE = 4;

    private String name;
    private int labelResourceId;
    private int viewType;
    private T fieldValue;
    private PojoField intervalValue;
    
    public PojoField(int labelResourceId, int viewType, T fieldValue, String name) {
        this.labelResourceId = labelResourceId;
        this.viewType = viewType;
        this.fieldValue = fieldValue;
        this.name = name;
    }

    public int getLabelResourceId() {
        return labelResourceId;
    }

    public void setLabelResourceId(int labelResourceId) {
        this.labelResourceId = labelResourceId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public T getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(T fieldValue) {
        this.fieldValue = fieldValue;
    }

    public PojoField getIntervalValue() {
        return intervalValue;
    }

    /**
     * Ignored unless the view type is already VIEWTYPE_INTERVAL, so set the view type before
     * calling this.
     */
    public void setIntervalValue(PojoField intervalValue) {
        if (viewType == VIEWTYPE_INTERVAL) 
            this.intervalValue = intervalValue;
    }
    
    /**
     * Depends only on the view type, so it can return true while getIntervalValue still returns
     * null.
     */
    public boolean hasInterval() {
        return viewType == VIEWTYPE_INTERVAL;
    }
}

package com.caldavik.uflowers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is an interface that defines specific lists behavior.
 * Interface is used in same way as strategy pattern, so you can write
 * a strategy for every list you want to support
 * <p/>
 * It's assumed that implementation will manage list data
 */

public interface IStrategy {
    // Values for name of the list elements
    public static final String KEY_GROUP = "GroupEdit";
    /**
     * These strings name the entries of each HashMap returned by getList and removeFromList. Any
     * SimpleAdapter "from" array mapping these rows must use the same keys.
     */
    public static final String KEY_ATTRIBUTE_VALUE = "SubGroupAttrVal";
    public static final String KEY_ATTRIBUTE_HINT = "SubGroupHint";
    public static final String KEY_ATTRIBUTE_PICTURE = "SubGroupPicture";
    /**
     * All keys share one map per row, so each key must stay unique among these constants.
     */
    public static final String KEY_GROUP_DROP = "Drop";
    public static final String KEY_INTERVAL_VALUE = "SubGroupIntervalValue";
    public static final String KEY_INTERVAL_CAPTION = "SubGroupIntervalCaption";

    /**
     * Do the basic initialization
     *
     * @param context - Should be FlowerActivity
     */
    void initList(Context context);

    /**
     * Remove all data from the list
     */
    void clearList();

    /**
     * Add one specific item to the list
     *
     * @param position - Index which will be assigned to item
     * @param context  - Should be FlowerActivity
     */
    void addToList(Long position, Context context);

    /**
     * Edit one specific list item
     *
     * @param position - Index assigned to item
     * @param context  - Should be FlowerActivity
     */
    void editList(Long position, Context context);

    /**
     * Remove specific item from the list
     *
     * @param position - Index assigned to item
     * @return removed item
     */
    HashMap<String, Object> removeFromList(Long position);

    /**
     * @return List as arrayList, to be able use it in SimpleAdapter
     */
    ArrayList<HashMap<String, Object>> getList();

    /**
     * Call this method when user clicks menu item
     *
     * @param menuItemId Menu ID should be passed as string
     * @param context    Should be FlowerActivity
     * @param position   - Index assigned to item
     */
    void performViewPageAction(String menuItemId, FlowerActivity context,
                               Long position);

    /**
     * @param resourceName - resource constant should be passed as string
     * @return Related menu resource identifier
     */
    Integer getMenu(String resourceName);
}

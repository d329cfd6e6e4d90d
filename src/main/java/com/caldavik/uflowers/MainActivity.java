package com.caldavik.uflowers;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Main application activity class, that creates all major sections:
 * - ToDo
 * - Calendar
 * - My Flowers
 * - Catalog
 * - Preferences
 */
public class MainActivity extends TabActivity implements LocalBasedActivity {

    /**
     * These values are child positions in the tab widget. They must match the order of the
     * createAndAddTab calls in onCreate.
     */
    public static final int TAB_TODO = 0;
    public static final int TAB_CALENDAR = 1;
    public static final int TAB_MY_FLOWERS = 2;
    public static final int TAB_CATALOG = 3;
    public static final int TAB_PREFERENCES = 4;

    /**
     * Set in onCreate and null before that, so callers of getInstance must allow for null.
     */
    private static MainActivity instance = null;
    private TabHost tabHost;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Select tab
     *
     * @param id The tab ID
     */
    public void setTab(int id) {
        tabHost.setCurrentTab(id);
    }

    /**
     * Called with the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.getInstance().setLocaleForApplication(getBaseContext());
        // Get TabHost so we can add our tabs
        tabHost = getTabHost();
        Resources res = getResources(); // Resource object to get Drawables

        instance = this;

        HashMap<String, String> parametersMyFlowers = new HashMap<String, String>();
        // Both catalog tabs start CatalogActivity; only this "Type" extra tells them apart.
        parametersMyFlowers.put("Type", "Flower");

        HashMap<String, String> parametersCatalog = new HashMap<String, String>();
        parametersCatalog.put("Type", "Template");

        // Add all of the tabs
        createAndAddTab(tabHost, "toDo", res.getText(R.string.todoTabName),
                res.getDrawable(R.layout.tab_todo_selector),
                ToDoAvtivity.class);
        createAndAddTab(tabHost, "calendar",
                res.getText(R.string.calendarTabName),
                res.getDrawable(R.layout.tab_calendar_selector),
                CalendarActivity.class);
        createAndAddTab(tabHost, "myFlowers",
                res.getText(R.string.myFlowersTabName),
                res.getDrawable(R.layout.tab_myflowers_selector),
                CatalogActivity.class, parametersMyFlowers);
        createAndAddTab(tabHost, "catalog",
                res.getText(R.string.catalogTabName),
                res.getDrawable(R.layout.tab_catalog_selector),
                CatalogActivity.class, parametersCatalog);
        createAndAddTab(tabHost, "setting",
                res.getText(R.string.settingTabName),
                res.getDrawable(R.layout.tab_settings_selector),
                SettingsActivity.class);
        // The tab order above defines the TAB_* indexes used by setTab and applyLableChange.
        tabHost.setCurrentTab(TAB_TODO);

    }

    /**
     * Method that creates a tab with some content
     *
     * @param tabHost host the tab is added to
     * @param params  Parameters should be passed in two groups:
     *                - Tab specific attributes
     *                Param[0] - tab ID
     *                Param[1] - tab text
     *                Param[2] - tab drawable
     *                - Extra properties
     *                Param[3] - Activity class
     *                Param[4] - parameters passed to Intent.putExtra()
     */
    private void createAndAddTab(TabHost tabHost, Object... params) {
        // Tab indicator
        TabHost.TabSpec tabSpec = tabHost.newTabSpec((String) params[0]);
        // Casts fail with ClassCastException if the arguments are not passed in the documented
        // order and types.
        tabSpec.setIndicator((String) params[1], (Drawable) params[2]);
        // Tab content
        Intent intent = new Intent(this, (Class) params[3]);
        // The extras map is optional. Fewer than four params throws ArrayIndexOutOfBoundsException
        // before this point.
        if (params.length > 4) {
            HashMap<String, String> extraValues = (HashMap) params[4];
            for (Map.Entry<String, String> param : extraValues.entrySet()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }

    /**
     * Re-reads every tab label from resources, so the labels follow the locale currently set.
     */
    @Override
    public void forseChangeLabels() {
        Resources res = getResources();
        applyLableChange(TAB_TODO, res.getString(R.string.todoTabName));
        applyLableChange(TAB_CALENDAR, res.getString(R.string.calendarTabName));
        applyLableChange(TAB_MY_FLOWERS,
                res.getString(R.string.myFlowersTabName));
        applyLableChange(TAB_CATALOG, res.getString(R.string.catalogTabName));
        applyLableChange(TAB_PREFERENCES, res.getString(R.string.settingTabName));
    }

    /**
     * Sets a new label on a tab
     *
     * @param tabId    - tab on which label changes should be applied
     * @param newLabel - new tab label
     */
    private void applyLableChange(int tabId, String newLabel) {
        // getChildAt returns null for an index outside 0..4, so tabId must be one of the TAB_*
        // constants.
        TextView tabLabel = (TextView) tabHost.getTabWidget()
                .getChildAt(tabId).findViewById(android.R.id.title);
        tabLabel.setText(newLabel);
    }
}

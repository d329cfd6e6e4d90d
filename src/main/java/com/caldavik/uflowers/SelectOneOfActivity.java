package com.caldavik.uflowers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.adapters.SelectOneOfListAdapter;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.additional.AdditionalDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Class for choosing data from list or add new
 */
public class SelectOneOfActivity extends ListActivity {
    // tag for result data returned to the calling activity
    public static final String PARAM_RESULT_VALUE = "ResultValue";
    // tag for the value type passed by the calling activity
    public static final String PARAM_TYPE = "Type";
    // tag for the intervaled flag passed by the calling activity
    public static final String PARAM_INTERVALED = "isIntervaled";
    // tag for the current value passed by the calling activity
    public static final String PARAM_CURRENT_VALUE = "currentValue";

    // this values indicates that activity has no intervaled value
    private static final Integer INTERVALED_NO_VALUE = -2;
    // this values indicates that activity has no checked value
    private static final Integer NO_CHECKED_VALUE = -1;
    // key for value in row
    public static final String KEY_VALUE = "Value";
    // key for integer value in row
    public static final String KEY_INTERVAL_VALUE = "IntValue";

    // HashMap with keys of DB type and integer keys of string resource
    private static HashMap<String, Integer> titles = new HashMap<String, Integer>();

    // list adapter
    private SimpleAdapter adapter;
    // full list of values that added into adapter
    private ArrayList<HashMap<String, Object>> list;
    // current activity type(watering, spraying, spraying)
    private String type;
    // current activity has value which contains intervals
    private boolean isIntervaled;
    // value from activity which called this activity
    private Object valueFromPrevActivity;
    // selected value
    private String selectedValue;
    // position of the checked item in current list
    private int lastCheckedValue;
    // values in DB
    private HashSet<String> values;

    /**
     * Create new activity
     */
    public SelectOneOfActivity() {
        adapter = null;
        list = new ArrayList<HashMap<String, Object>>();
        selectedValue = "";
        values = new HashSet<String>();
        lastCheckedValue = NO_CHECKED_VALUE;
    }

    /**
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.getInstance().setLocaleForApplication(getBaseContext());

        setContentView(R.layout.select_one_of);

        // Intervaled lists pass the current value as an int day count, defaulting to
        // INTERVALED_NO_VALUE (-2) when absent; other lists pass a string, which is null when
        // absent.
        type = getIntent().getStringExtra(PARAM_TYPE);
        isIntervaled = getIntent().getBooleanExtra(PARAM_INTERVALED, false);
        if (isIntervaled) {
            valueFromPrevActivity = getIntent().getIntExtra(PARAM_CURRENT_VALUE, INTERVALED_NO_VALUE);
        } else {
            valueFromPrevActivity = getIntent().getStringExtra(PARAM_CURRENT_VALUE);
        }

        // Must run after the extras are read and before the adapter is built, because it sets
        // lastCheckedValue, which the adapter receives.
        list = (ArrayList<HashMap<String, Object>>) createChildList(type);

        adapter = new SelectOneOfListAdapter(this, list,
                R.layout.select_one_of_childrow,
                new String[] { KEY_VALUE }, new int[] {
                        R.id.selectoneof_add_new_item }, lastCheckedValue);

        final Activity activity = this;
        Button addBtn = (Button)findViewById(R.id.selectoneof_add_new);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built by DialogUtility through onCreateDialog.
                activity.showDialog(DialogUtility.DIALOG_ADD_NEW_SELECT_ONE_OF_VALUE);
            }
        });

        setListAdapter(adapter);
        findViewById(R.id.main_view).setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
    }

    /**
     * Builds the rows for the list from the stored values of the given type
     * @return list rows
     */
    private List<HashMap<String, Object>> createChildList(String type) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> row;
        AdditionalDAO additionalDAO = DatabaseManager.getInstance(this).getAdditionalDAO();
        Collection<String> data = additionalDAO.getAdditionalDataByType(type);

        for (String value : data) {
            row = new HashMap<String, Object>();
            if (isIntervaled) {
                // In intervaled lists stored values are day counts as text: the row shows the
                // formatted interval and keeps the raw count under KEY_INTERVAL_VALUE.
                row.put(KEY_VALUE, Utility.getInstance().getIntervalByDayCount(value, this));
                row.put(KEY_INTERVAL_VALUE, value);
                // Integer.valueOf requires every stored value of an intervaled type to be numeric
                // text, e.g. "7" matches a current value of 7.
                if (valueFromPrevActivity.equals(Integer.valueOf(value))) {
                    selectedValue = value;
                    // The size before the add is the index of the row being added. If several rows
                    // match, the last one stays checked.
                    lastCheckedValue = result.size();
                }
            } else {
                row.put(KEY_VALUE, value);
                if (value.equals(valueFromPrevActivity)) {
                    selectedValue = value;
                    lastCheckedValue = result.size();
                }
            }
            result.add(row);
        }

        // The current value is not among the stored ones, so it is appended as an extra checked
        // row. This is skipped when no value was passed (null, -2 or blank text).
        if (lastCheckedValue == NO_CHECKED_VALUE && valueFromPrevActivity != null && valueFromPrevActivity != INTERVALED_NO_VALUE && !valueFromPrevActivity.toString().trim().equals("")) {
            row = new HashMap<String, Object>();
            if (isIntervaled) {
                row.put(KEY_VALUE, Utility.getInstance().getIntervalByDayCount((Integer) valueFromPrevActivity, this));
                row.put(KEY_INTERVAL_VALUE, valueFromPrevActivity);
            } else {
                row.put(KEY_VALUE, valueFromPrevActivity);
            }
            selectedValue = valueFromPrevActivity.toString();
            lastCheckedValue = result.size();
            result.add(row);
            // add value to pool
            values.add(valueFromPrevActivity.toString());
        }

        // The set holds the stored values plus any appended current value, so addData rejects both
        // as duplicates.
        values.addAll(data);

        return result;
    }

    /**
     * Adds new item in the list
     * @param newData
     *            added item
     */
    public void addData(String newData) {
        // HashSet.add returns false for an existing value, so a duplicate is ignored and the
        // activity stays open.
        if (values.add(newData)) { // if not already exist
            HashMap<String, Object> row = new HashMap<String, Object>();
            if (isIntervaled) {
                row.put(KEY_VALUE, Utility.getInstance().getIntervalByDayCount(newData, this)); 
                row.put(KEY_INTERVAL_VALUE, newData); 
            } else {
                row.put(KEY_VALUE, newData); 
            }
            list.add(row);

            AdditionalDAO additionalDAO = DatabaseManager.getInstance(this).getAdditionalDAO();
            // Persisted under the current type so it is listed the next time this type is opened.
            additionalDAO.addDataToAdditional(type, newData);

          Intent data = new Intent();
          data.putExtra(PARAM_RESULT_VALUE, newData);
          // This result code and the raw value (the day count for intervaled lists) match
          // onListItemClick, so the caller handles both paths alike.
          setResult(FlowerActivity.RESULT_CODE_SELECTED_FROM, data);
          finish();
        }
    }

    /**
     * Called when item in the list has been pressed.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Only the visible rows have views. The tick is cleared on all of them and the adapter
        // gets the new position below, so rows drawn later show the right state.
        if (lastCheckedValue != NO_CHECKED_VALUE) {
            // remove check from previous item
            int childCount = l.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View childView = l.getChildAt(i);
                TextView txt = (TextView) childView
                        .findViewById(R.id.selectoneof_add_new_item);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Intervaled lists return the raw day count, not the displayed text.
        if (isIntervaled) {
            selectedValue = String.valueOf(list.get(position).get(KEY_INTERVAL_VALUE));
        } else {
            selectedValue = String.valueOf(list.get(position).get(KEY_VALUE));
        }

        // mark current item as current
        TextView txt = (TextView) v.findViewById(R.id.selectoneof_add_new_item);
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ticked, 0);
        lastCheckedValue = position;
        ((SelectOneOfListAdapter) adapter)
                .setCheckedValuePosition(lastCheckedValue);

        Intent data = new Intent();
        data.putExtra(PARAM_RESULT_VALUE, selectedValue);
        setResult(FlowerActivity.RESULT_CODE_SELECTED_FROM, data);
        finish();
    }

    /**
     * Called when Activity resumes. Restores the selection position on the list
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls the list to the row that was checked when the list was built or last clicked.
        getListView().setSelection(lastCheckedValue);
    }

    /**
     * Create dialog
     * @param id
     *            dialog id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogUtility.getInstance().getDialog(id, this);
    }

    /**
     * @return the adapter
     */
    public SimpleAdapter getAdapter() {
        // These getters return the live objects, not copies; changes made through them affect this
        // activity's list and duplicate check.
        return adapter;
    }

    /**
     * @return the list of values
     */
    public HashSet<String> getValues() {
        return values;
    }

    /**
     * @return the list
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return is list has intervaled
     */
    public boolean isIntervaled() {
        return isIntervaled;
    }

    /**
     * @return the selectedValue
     */
    public String getSelectedValue() {
        return selectedValue;
    }

    static {
        // Keys must match the type strings exactly. The three interval types share one prompt.
        titles.put("fertilizer", R.string.dialog_ask_intervals);
        titles.put("watering", R.string.dialog_ask_intervals);
        titles.put("spraying", R.string.dialog_ask_intervals);
        titles.put("location", R.string.dialog_ask_location);
        titles.put("sienceName", R.string.dialog_ask_science_name);
        titles.put("color", R.string.dialog_ask_color);
    }

    /**
     * @return the titles
     */
    public static HashMap<String, Integer> getTitles() {
        return titles;
    }

}

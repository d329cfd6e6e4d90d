/*
 * Drives the flower detail screen and the flower list rows. performViewPageAction picks view, edit
 * or create by the action string; each sets the activity's layout, stores the flower on the
 * activity and builds an expandable list adapter, after which the adapter is attached, every group
 * expanded and the theme background applied. The list methods keep one in-memory list of row maps
 * keyed "sienceName", "name", "Image" and "id". initList rebuilds it from the database, and
 * addToList, editList and removeFromList patch it one row at a time. The single shared instance
 * means every caller sees the same list.
 */
package com.caldavik.uflowers.strategies;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavik.uflowers.CatalogActivity;
import com.caldavik.uflowers.FlowerActivity;
import com.caldavik.uflowers.IStrategy;
import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;
import com.caldavik.uflowers.Utility;
import com.caldavik.uflowers.adapters.FlowerExpandableListAdapter;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersDAO;
import com.caldavik.uflowers.db.flowers.FlowersPojo;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FlowerStrategy implements IStrategy {

    /**
     * Built lazily on the first getInstance call and reused afterwards.
     */
    private static FlowerStrategy instance = null;
    /**
     * Final so that the object handed out by getList stays the same across initList and clearList,
     * which both empty it in place.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Maps an action string to its options menu resource; getMenu returns null for any other
     * action.
     */
    private static HashMap<String, Integer> menuMap = new HashMap<String, Integer>();

    public static FlowerStrategy getInstance() {
        if (null == instance)
            instance = new FlowerStrategy();
        return instance;
    }

    static {
        menuMap.put("View", R.menu.flower_view_menu);
        menuMap.put("Edit", R.menu.flower_edit_menu);
        menuMap.put("Create", R.menu.flower_create_menu);
    }

    /**
     * A nonzero templateId replaces the passed-in flower with one built from that stored template,
     * so 0 means start from the blank flower. templateId is unboxed for the comparison and must
     * not be null. Returns the flower actually used, which may differ from the argument.
     */
    private FlowersPojo create(final FlowerActivity activity, FlowersPojo flower, Long templateId) {
        activity.setContentView(R.layout.flower_edit);
        if (templateId != 0) {
            TemplatePojo template = DatabaseManager.getInstance(activity).getFlowersDAO().getTemplate(templateId);
            flower = new FlowersPojo(template);
        }
        flower.fillFieldsWithActualValues(activity);
        activity.setFlower(flower);
        activity.setFieldsInList(flower.getShowInListFieldsForCreate(activity));
        // The children list is set before the adapter is built because the adapter is given
        // getChildrenList().
        activity.setChildrenList(activity.createChildList());
        activity.setExpListAdapter(new FlowerExpandableListAdapter(activity,
                activity.createGroupList(), R.layout.flower_x_group_row,
                new String[]{"GroupEdit"},
                new int[]{R.id.groupname}, activity.getChildrenList(),
                R.layout.flower_edit_child_row, new String[]{"SubGroupAttrVal",
                "SubGroupPicture", "SubGroupHint"}, new int[]{
                R.id.flowerx_text_attr, R.id.flower_edit_picture,R.id.flower_edit_hint}));

        return flower;
    }

    /**
     * Same build as create, but on an existing flower with the edit-time field set and no template
     * lookup.
     */
    private void edit(final FlowerActivity activity, FlowersPojo flower) {
        activity.setContentView(R.layout.flower_edit);
        flower.fillFieldsWithActualValues(activity);
        activity.setFlower(flower);
        activity.setFieldsInList(flower.getShowInListFieldsForEdit(activity));
        activity.setChildrenList(activity.createChildList());
        activity.setExpListAdapter(new FlowerExpandableListAdapter(activity,
                activity.createGroupList(), R.layout.flower_x_group_row,
                new String[]{"GroupEdit"}, new int[]{R.id.groupname},
                activity.getChildrenList(), R.layout.flower_edit_child_row,
                new String[]{"SubGroupAttrVal", "SubGroupPicture", "SubGroupHint"},
                new int[]{R.id.flowerx_text_attr, R.id.flower_edit_picture, R.id.flower_edit_hint}));
    }

    /**
     * The layout is set first because every findViewById below searches it. The header views are
     * filled straight from the flower, and the remaining fields go into a one-column child list.
     */
    private void view(final FlowerActivity activity, final FlowersPojo flower) {
        activity.setContentView(R.layout.flower_view);
        final SettingsManager sm = SettingsManager.getInstance(activity);
        ((ImageView) activity.findViewById(R.id.flower_img))
                .setImageDrawable(flower.getBigImage(activity)
                        .getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_name)).setText(flower
                .getName().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_name)).setTextColor(sm.getThemeFontColor());
        ((TextView) activity.findViewById(R.id.flower_name_science))
                .setText(flower.getSienceName().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_location))
                .setText(flower.getLocation().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_location)).setTextColor(sm.getThemeFontColor());
        ((TextView) activity.findViewById(R.id.flower_color))
                .setText(flower.getColor().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_color)).setTextColor(sm.getThemeFontColor());

        ((Button) activity.findViewById(R.id.flower_start_all_from_today)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Utility.getInstance().showStartDateDialog(R.string.dialog_start_all_from_today,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Confirming resets the fertilizer, watering and spraying start
                                // dates to now and saves the flower. Each date reads the clock
                                // separately, so they can differ by a few milliseconds.
                                flower.setFertilizerStartDate(System.currentTimeMillis());
                                flower.setWateringStartDate(System.currentTimeMillis());
                                flower.setSprayingStartDate(System.currentTimeMillis());
                                DatabaseManager.getInstance(v.getContext()).getFlowersDAO().updateFlower(flower);
                            }
                        }, activity);
            }
        });
        flower.fillFieldsWithActualValues(activity);
        activity.setFlower(flower);
        activity.setFieldsInList(flower.getShowInListFieldsForView());
        activity.setChildrenList(activity.createChildList());
        // The view adapter maps only the value key to one view, so child rows show values without
        // pictures or hints.
        activity.setExpListAdapter(new FlowerExpandableListAdapter(activity,
                activity.createGroupList(), R.layout.flower_x_group_row,
                new String[]{"GroupEdit"}, new int[]{R.id.groupname},
                activity.getChildrenList(), R.layout.flower_view_child_row,
                new String[]{"SubGroupAttrVal"},
                new int[]{R.id.view_interval_value}));

        ((ImageView) activity.findViewById(R.id.flower_img)).setOnClickListener(new OnClickListener() {
            // Opens an untitled dialog showing the same drawable in a 250 by 250 pixel view;
            // tapping that view closes the dialog.
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                ImageView img = new ImageView(activity);
                img.setImageDrawable(((ImageView) activity.findViewById(R.id.flower_img)).getDrawable());
                img.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                // Must come before setContentView, since Android rejects window features once
                // content is added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(img, new LayoutParams(250, 250));
                dialog.setTitle(null);
                dialog.show();
            }
        });
    }

    /**
     * For View and Edit, entityId is a flower id; for Create it is a template id, with 0 meaning
     * none. An unknown action builds nothing, and the steps below then use whatever adapter and
     * field list the activity already holds.
     */
    @Override
    public void performViewPageAction(String action, FlowerActivity activity, Long entityId) {
        FlowersPojo flower;

        if ("View".equals(action)) {
            flower = DatabaseManager.getInstance(activity).getFlowersDAO()
                    .getFlower(entityId);
            view(activity, flower);
        } else if ("Edit".equals(action)) {
            flower = DatabaseManager.getInstance(activity).getFlowersDAO()
                    .getFlower(entityId);
            edit(activity, flower);
        } else if ("Create".equals(action)) {
            flower = new FlowersPojo();
            flower = create(activity, flower, entityId);
        }

        // Attaching here, after the branch, covers all three modes, since each builder only stores
        // the adapter on the activity.
        activity.setListAdapter(activity.getExpListAdapter());

        // One group is expanded per listed field, so with 4 fields, groups 0 through 3 open.
        int fieldsNum = activity.getFieldsInList().size();
        for (int i = 0; i < fieldsNum; i++) {
            activity.getExpandableListView().expandGroup(i);
        }

        activity.findViewById(R.id.main_view).setBackgroundResource(
                SettingsManager.getInstance(activity).getThemeBackgroundResource());
    }

    @Override
    public Integer getMenu(String action) {
        return menuMap.get(action);
    }

    /**
     * Appends one row with the same four keys initList writes. An id the database does not return
     * adds nothing.
     */
    @Override
    public void addToList(Long id, Context context) {
        FlowersPojo flower = DatabaseManager.getInstance(context).getFlowersDAO().getFlower(id);
        if (flower != null) {
            final HashMap<String, Object> tempMap = new HashMap<String, Object>();

            tempMap.put("sienceName", flower.getLocation().getFieldValue());
            tempMap.put("name", flower.getName().getFieldValue());
            tempMap.put("Image", flower.getImage(context).getFieldValue());
            tempMap.put("id", flower.getId().getFieldValue());

            list.add(tempMap);
        }

    }

    /**
     * Refreshes the shown fields of the first matching row and stops. The id key is left as it is.
     * A missing flower or an unmatched id leaves the list unchanged. Matching uses equals, so the
     * stored id must have the same boxed type as the argument.
     */
    @Override
    public void editList(Long id, Context context) {
        FlowersPojo flower = DatabaseManager.getInstance(context).getFlowersDAO().getFlower(id);
        if (flower != null) {
            for (HashMap<String, Object> item : list) {
                if (item.get("id").equals(id)) {
                    item.put("sienceName", flower.getLocation().getFieldValue());
                    item.put("name", flower.getName().getFieldValue());
                    item.put("Image", flower.getImage(context).getFieldValue());
                    break;
                }
            }
        }
    }

    /**
     * Joins the saved sort kind and direction with a space; for example, "name" and "ASC" give
     * "name ASC". The list is cleared first so repeated calls do not stack duplicate rows.
     */
    @Override
    public void initList(Context context) {

        list.clear();
        final StringBuffer sorting = new StringBuffer();
        final SettingsManager sm = SettingsManager.getInstance(context);
        sorting.append(sm.getKindOfSortingString()).append(" ").append(sm.getDirectionOfSortingString());

        Collection<FlowersPojo> listOfFlowers;

        final FlowersDAO dao = DatabaseManager.getInstance(context).getFlowersDAO();

        String select = null;
        // Only a CatalogActivity can supply a filter. From any other context, or with a null
        // filter, all flowers load.
        if (context instanceof CatalogActivity) {
            CatalogActivity catalogActivity = (CatalogActivity) context;
            select = catalogActivity.getSelect();
        }
        if (select != null) {
            listOfFlowers = dao.getFlowers(select, sorting.toString());
        } else {
            listOfFlowers = dao.getAllFlowers(sorting.toString());
        }

        for (FlowersPojo flowerPojo : listOfFlowers) {
            final HashMap<String, Object> tempMap = new HashMap<String, Object>();

            tempMap.put("sienceName", flowerPojo.getLocation().getFieldValue());
            tempMap.put("name", flowerPojo.getName().getFieldValue());
            tempMap.put("Image", flowerPojo.getImage(context).getFieldValue());
            tempMap.put("id", flowerPojo.getId().getFieldValue());

            list.add(tempMap);
        }
    }

    /**
     * Returns the removed row, or null if no row matches. Returning right after remove stops the
     * for-each iterator from advancing over the changed list, which would raise
     * ConcurrentModificationException.
     */
    @Override
    public HashMap<String, Object> removeFromList(Long id) {
        for (HashMap<String, Object> hm : list) {
            if (hm.get("id").equals(id)) {
                list.remove(hm);
                return hm;
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so changes made here and by the holder are seen on
     * both sides.
     */
    @Override
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    public void clearList() {

        list.clear();

    }
}

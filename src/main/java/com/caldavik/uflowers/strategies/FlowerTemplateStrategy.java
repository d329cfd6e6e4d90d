/*
 * Drives the template detail screen and the template list rows. performViewPageAction loads a
 * stored template, or starts a blank one when the id is 0. It then shows the template read-only or
 * hands it to a shared create-and-edit builder, and afterwards attaches the adapter, expands every
 * group and applies the theme background. Custom templates get extra delete, edit and send
 * buttons. The list methods keep one in-memory list of row maps, shared through the single
 * instance, which initList rebuilds sorted by name and the other methods patch row by row.
 */
package com.caldavik.uflowers.strategies;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavik.uflowers.DialogUtility;
import com.caldavik.uflowers.FlowerActivity;
import com.caldavik.uflowers.IStrategy;
import com.caldavik.uflowers.R;
import com.caldavik.uflowers.SettingsManager;
import com.caldavik.uflowers.adapters.TemplateExpandableListAdapter;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersDAO;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FlowerTemplateStrategy implements IStrategy {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FlowerTemplateStrategy instance = null;
    /**
     * Final so that the reference handed out by getList stays valid across initList and clearList.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    public static FlowerTemplateStrategy getInstance() {
        if (null == instance)
            instance = new FlowerTemplateStrategy();
        return instance;
    }

    /**
     * Maps an action string to an options menu; getMenu returns null for any other action.
     */
    private static HashMap<String, Integer> menuMap = new HashMap<String, Integer>();

    static {
        menuMap.put("View", R.menu.template_view_menu);
        menuMap.put("Edit", R.menu.template_edit_menu);
        menuMap.put("Create", R.menu.template_create_menu);
    }

    /**
     * Create and Edit share this builder. The only difference is whether the template came from
     * the database or starts blank.
     */
    private void createOrEdit(final FlowerActivity activity, final TemplatePojo template) {
        activity.setContentView(R.layout.flower_template_create);
        template.fillFieldsWithActualValues(activity);
        activity.setFlower(template);
        activity.setFieldsInList(activity.getFlower().getShowInListFieldsForCreate(activity));
        activity.setChildrenList(activity.createChildList());
        // Edit rows pair four keys with four views, adding an interval caption, a picture and a
        // hint to the value.
        activity.setExpListAdapter(new TemplateExpandableListAdapter(activity,
                activity.createGroupList(), R.layout.flower_x_group_row,
                new String[]{"GroupEdit"},
                new int[]{R.id.groupname}, activity.getChildrenList(),
                R.layout.flower_template_create_child_row,
                new String[]{"SubGroupAttrVal",
                        "SubGroupIntervalCaption", "SubGroupPicture", "SubGroupHint"},
                new int[]{R.id.flowerx_text_attr,
                        R.id.create_template_interval_caption, R.id.template_create_picture, R.id.template_create_hint}));

    }

    /**
     * The layout depends on isCustomTemplate. Custom templates get a layout with delete, edit and
     * send buttons, which are wired here before the shared fields are filled.
     */
    private void view(final FlowerActivity activity, final TemplatePojo template) {
        template.fillFieldsWithActualValues(activity);
        activity.setFlower(template);

        if (template.isCustomTemplate()) {
            activity.setContentView(R.layout.flower_my_template_view);
            ((Button) activity.findViewById(R.id.mytemplate_delete)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only builds and shows a DialogUtility dialog with the "Template" type and
                    // id; nothing is deleted in this class.
                    DialogUtility.getInstance().getAskDeleteDialog("Template",
                            template.getId().getFieldValue(), activity).show();
                }
            });
            ((Button) activity.findViewById(R.id.mytemplate_edit)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent templateIntent = new Intent(activity,
                            FlowerActivity.class);
                    // Reopens FlowerActivity in template edit mode for this id and waits for a
                    // result under RESULT_CODE_EDITED_MY_TEMPLATE.
                    templateIntent.putExtra("flowerId", template.getId().getFieldValue());
                    templateIntent.putExtra("Action", "Edit");
                    templateIntent.putExtra("Type", "Template");
                    activity.startActivityForResult(templateIntent,
                            FlowerActivity.RESULT_CODE_EDITED_MY_TEMPLATE);

                }
            });
            ((Button) activity.findViewById(R.id.mytemplate_send)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtility.getInstance().getAskToSendTemplateDialog(template, activity).show();
                }
            });
        } else {
            activity.setContentView(R.layout.flower_template_view);
        }


        // Runs for both layouts, so each must contain every view id looked up below; otherwise
        // findViewById returns null and the chained call fails.
        final SettingsManager sm = SettingsManager.getInstance(activity);
        ((ImageView) activity.findViewById(R.id.flower_img)).setImageDrawable(template
                .getBigImage(activity).getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_name))
                .setText(template.getName().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_name)).setTextColor(sm.getThemeFontColor());
        ((TextView) activity.findViewById(R.id.flower_name_science)).setText(template
                .getSienceName().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_template_family))
                .setText(template.getFamily().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_template_family)).setTextColor(sm.getThemeFontColor());
        ((TextView) activity.findViewById(R.id.flower_template_original_from))
                .setText(template.getOrigin().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_template_original_from)).setTextColor(sm.getThemeFontColor());
        ((TextView) activity.findViewById(R.id.flower_template_height))
                .setText(template.getHeight().getFieldValue());
        ((TextView) activity.findViewById(R.id.flower_template_height)).setTextColor(sm.getThemeFontColor());


        activity.setFieldsInList(template.getShowInListFieldsForView());
        activity.setChildrenList(activity.createChildList());
        // View rows pair the value and interval-caption keys with their two views.
        activity.setExpListAdapter(new TemplateExpandableListAdapter(activity,
                activity.createGroupList(), R.layout.flower_x_group_row,
                new String[]{"GroupEdit"}, new int[]{R.id.groupname},
                activity.getChildrenList(), R.layout.flower_template_view_child_row,
                new String[]{"SubGroupAttrVal",
                        "SubGroupIntervalCaption"},
                new int[]{R.id.view_template_attribute_value, R.id.view_template_interval_caption}));
        ((ImageView) activity.findViewById(R.id.flower_img)).setOnClickListener(new OnClickListener() {
            // Opens an untitled dialog with the same drawable at 250 by 250 pixels; tapping it
            // dismisses the dialog.
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                ImageView img = new ImageView(activity);
                img.setImageDrawable(((ImageView) activity.findViewById(R.id.flower_img)).getDrawable());
                img.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                // Requested before setContentView, as Android requires for window features.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(img, new LayoutParams(250, 250));
                dialog.setTitle(null);
                dialog.show();
            }
        });

    }


    /**
     * An entityId of 0 yields a blank template; any other id is loaded from the database, whether
     * the action is View, Edit or Create. entityId is unboxed for the comparison, so it must not
     * be null.
     */
    @Override
    public void performViewPageAction(String action, FlowerActivity activity, Long entityId) {
        TemplatePojo template;

        if (entityId == 0) {
            template = new TemplatePojo();
        } else {
            template = DatabaseManager.getInstance(activity).getFlowersDAO()
                    .getTemplate(entityId);
        }

        if ("View".equals(action)) {
            view(activity, template);
        } else if ("Edit".equals(action) || "Create".equals(action)) {
            createOrEdit(activity, template);
        }

        // Attaching, expanding and theming run once after the branch for both builders. The loop
        // expands one group per listed field, for example groups 0 to 5 for six fields.
        activity.setListAdapter(activity.getExpListAdapter());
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
     * Appends a row for a stored template; an id the database does not return adds nothing.
     */
    @Override
    public void addToList(Long id, Context context) {
        TemplatePojo template = DatabaseManager.getInstance(context).getFlowersDAO().getTemplate(id);
        if (template != null) {
            final HashMap<String, Object> tempMap = new HashMap<String, Object>();

            tempMap.put("sienceName", template.getSienceName().getFieldValue());
            tempMap.put("name", template.getName().getFieldValue());
            tempMap.put("Image", template.getImage(context).getFieldValue());
            tempMap.put("id", template.getId().getFieldValue());

            list.add(tempMap);
        }

    }

    /**
     * Refreshes the scientific name, name and image of the first row with this id, then stops. The
     * id key is unchanged. A missing template or an unmatched id changes nothing.
     */
    @Override
    public void editList(Long id, Context context) {
        TemplatePojo template = DatabaseManager.getInstance(context).getFlowersDAO().getTemplate(id);
        if (template != null) {
            for (HashMap<String, Object> item : list) {
                if (item.get("id").equals(id)) {
                    item.put("sienceName", template.getSienceName().getFieldValue());
                    item.put("name", template.getName().getFieldValue());
                    item.put("Image", template.getImage(context).getFieldValue());
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the list from every stored template, always sorted by "name ASC" rather than by the
     * saved sort settings, and with no catalog filter.
     */
    @Override
    public void initList(Context context) {

        // Cleared first so a second call does not duplicate rows.
        list.clear();
        Collection<TemplatePojo> listOfTemplates;
        final FlowersDAO flowersDAO = DatabaseManager.getInstance(context).getFlowersDAO();
        final StringBuffer sorting = new StringBuffer();

        sorting.append("name").append(" ").append("ASC");
        listOfTemplates =flowersDAO.getAllTemplates(sorting.toString());


        for (TemplatePojo tempPojo : listOfTemplates) {
            final HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("sienceName", tempPojo.getSienceName().getFieldValue());
            tempMap.put("name", tempPojo.getName().getFieldValue());
            tempMap.put("Image", tempPojo.getImage(context).getFieldValue());
            tempMap.put("id", tempPojo.getId().getFieldValue());

            list.add(tempMap);
        }
    }

    /**
     * Returns the removed row, or null when no row has this id. Returning right after remove keeps
     * the for-each iterator from advancing over the changed list.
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
     * Hands out the live list, not a copy.
     */
    @Override
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    /**
     * Empties the list in place, so holders of getList's result see it empty.
     */
    public void clearList() {

        list.clear();

    }
}

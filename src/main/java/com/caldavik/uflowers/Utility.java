/*
 * Shared helpers for the app's screens: interval text with plural forms, gallery and camera
 * pickers, confirmation dialogs, text-entry dialogs, a query expression over flower ids, and
 * applying the chosen language. The only state is the one instance, created the first time
 * getInstance is called. The two edit dialogs write the entered text both to a PojoField and to a
 * row map, then refresh the expandable list adapter so the new value shows at once.
 * setLocaleForApplication reads SettingsManager and changes the process default locale and the
 * given context's resources.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.SimpleExpandableListAdapter;

import com.caldavik.uflowers.db.PojoField;
import com.caldavik.uflowers.db.flowers.AbstractFlowerPojo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class Utility {
    
    private static Utility instance;
    
    /**
     * Creates the instance on the first call and returns that same object every time after.
     */
    public static Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }
    
    /**
     * Text that is not a number leaves daysCount at DAYS_NEVER, so the result is the "never" text.
     */
    public String getIntervalByDayCount(String count, Context context) {
        int daysCount = Constants.DAYS_NEVER;
        try {
            daysCount = Integer.parseInt(count);
        } catch (NumberFormatException e) {

        }
        // "0" parses to 0, and it is mapped to DAYS_NEVER here as well.
        if ("0".equals(count)) {
            daysCount = Constants.DAYS_NEVER;
        }
        return getIntervalByDayCount(daysCount, context);
    }
    
    /**
     * Picks a word form from the count. 0 or DAYS_NEVER gives "never" and 1 gives "every day".
     * Otherwise counts up to 20 are used as they are and larger ones by their last digit: 21 takes
     * the 1-day form, 23 the 2–4 form, 25 the general form. 11 through 19 are not reduced, so 11
     * takes the general form.
     */
    public String getIntervalByDayCount(Integer daysCount, Context context) {
        String ret = null;
        Integer tempDays = daysCount;
        // Each prefix already ends in a space, so the text reads prefix, count, space, day word.
        StringBuffer prefix_1 = new StringBuffer(
            context.getResources().getString(R.string.flower_interval_pre_1)).append(" ");
        StringBuffer prefix_x = new StringBuffer(
            context.getResources().getString(R.string.flower_interval_pre_xxx)).append(" ");
        if (daysCount == Constants.DAYS_NEVER || daysCount == 0) {
            ret = context.getResources().getString(R.string.flower_interval_never);
        } else if (daysCount == 1) {
            ret = context.getResources().getString(R.string.flower_interval_every_day);
        } else {
            if (daysCount > 20) {
                tempDays = tempDays % 10;
            }
            if (tempDays == 1) {
                ret = prefix_1.append(daysCount).append(" ").append(context.getResources().getString(R.string.flower_interval_1_day)).toString();
            } else if (tempDays > 1 && tempDays < 5) {
                ret = prefix_x.append(daysCount).append(" ").append(context.getResources().getString(R.string.flower_interval_234_day)).toString();
            } else {
                ret = prefix_x.append(daysCount).append(" ").append(context.getResources().getString(R.string.flower_interval_xxx_day)).toString();
            }
        }

        return ret;
    }
    
    /**
     * The chooser shows every app that can return any image type.
     */
    public void selectPictureFromGallery(Activity returnTo) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Results come back with one request code for the gallery and another for the camera.
        // The caller's onActivityResult must tell them apart by these codes.
        returnTo.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                FlowerActivity.RESULT_CODE_GALLERY);
    }
    
    /**
     * The picture comes back through the caller's onActivityResult with RESULT_CODE_CAMERA.
     */
    public void selectPictureFromCamera(Activity returnTo) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        returnTo.startActivityForResult(intent, FlowerActivity.RESULT_CODE_CAMERA);
    }
    
    /**
     * Looks the field up by name and casts its value to String; the result is true only when the
     * value is non-null and not blank after trimming, so "  " fails.
     */
    public boolean isFieldValidated(String field, AbstractFlowerPojo flower) {
        String value = (String) flower.getFields().get(field).getFieldValue();
        return value != null && !value.trim().equals("");
    }
    
    /**
     * Yes runs the caller's listener; No only closes the dialog.
     */
    public void showStartDateDialog(int res, OnClickListener listener, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(res);
        dialog.setNeutralButton(R.string.dialog_yes, listener);
        dialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        dialog.show();
    }
    
    public void showDialogBeforeAppExit(final Activity activity) {

        AlertDialog.Builder builderExitDialog = new AlertDialog.Builder(
                activity);
        builderExitDialog.setMessage(activity.getApplicationContext().getString(
                R.string.dialog_before_exit));
        builderExitDialog.setPositiveButton(activity.getApplicationContext()
                .getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activity.finish();
                    }
                });
        builderExitDialog.setNegativeButton(activity.getApplicationContext()
                .getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builderExitDialog.show();

    }

    /**
     * Same yes/no behavior as showDialogBeforeAppExit, with a message for leaving the flower
     * editor.
     */
    public void showDialogBeforeExitFromEditFlower(final Activity activity) {

        AlertDialog.Builder builderExitDialog = new AlertDialog.Builder(
                activity);
        builderExitDialog.setMessage(activity.getApplicationContext().getString(
                R.string.dialog_before_exit_from_edit_flower));
        builderExitDialog.setPositiveButton(activity.getApplicationContext()
                .getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activity.finish();
                    }
                });
        builderExitDialog.setNegativeButton(activity.getApplicationContext()
                .getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builderExitDialog.show();

    }
    
    /**
     * Prefills the field's current value, or "" when it is null, and limits input to 30 characters
     * of plain text. Yes stores the text as a String in both fieldToSave and cellMap under
     * cellAttr, then notifyDataSetChanged redraws the list. Cancel leaves both unchanged.
     */
    public void showTextFieldDialog(int title, final PojoField<Object> fieldToSave, final HashMap<String, Object> cellMap, 
            final String cellAttr, final SimpleExpandableListAdapter expListAdapter, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        final EditText text = new EditText(context);
        text.setText(fieldToSave.getFieldValue() != null ? fieldToSave.getFieldValue().toString() : "");
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(30);
        text.setFilters(filters);
        text.setInputType(InputType.TYPE_CLASS_TEXT);
   
        dialog.setView(text);
        dialog.setNeutralButton(R.string.dialog_yes, new OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fieldToSave.setFieldValue(text.getText().toString());
                cellMap.put(cellAttr, text.getText().toString());
                expListAdapter.notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        dialog.show();      

    }
    
    /**
     * Height, in lines, of the multi-line edit box.
     */
    public static final Integer TEXTAREA_HEIGHT = 4;
    /**
     * Multi-line version of showTextFieldDialog: four visible lines, text starting at the top, and
     * no length limit; the save and cancel paths are the same.
     */
    public void showTextAreaDialog(int title, final PojoField<Object> fieldToSave, final HashMap<String, Object> cellMap, 
            final String cellAttr, final SimpleExpandableListAdapter expListAdapter, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        final EditText text = new EditText(context);
        text.setText(fieldToSave.getFieldValue() != null ? fieldToSave.getFieldValue().toString() : "");
        text.setLines(TEXTAREA_HEIGHT);
        text.setGravity(Gravity.TOP);
   
        dialog.setView(text);
        dialog.setNeutralButton(R.string.dialog_yes, new OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fieldToSave.setFieldValue(text.getText().toString());
                cellMap.put(cellAttr, text.getText().toString());
                expListAdapter.notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        dialog.show();      

    }
    
    public static final Integer TEXTBOX_WIDTH = 100;
    public static final String ID = "id=";
    public static final String OR = " or ";
    
    /**
     * Joins the ids with ID and OR in the collection's order, so [3, 7, 9] gives "id=3 or id=7 or
     * id=9" and an empty collection gives "".
     */
    public static String createFlowersExpression(Collection<Long> flowerIds) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (Long flowerId : flowerIds) {
            if (!first) {
                sb.append(OR);
            }
            sb.append(ID);
            sb.append(flowerId);
            if (first) {
                first = false;
            }
        }
        return sb.toString();
    }
    /**
     * Set Locale for Application to the language chosen in settings
     * @param context Context of Application
     */
    public void setLocaleForApplication(Context context) {
        SettingsManager settings = SettingsManager.getInstance(context);
        String defaultLanguage;
        // Any language setting other than Russian selects English.
        if (settings.getLanguageInt() != SettingsManager.Language.RUSSIAN) {
            defaultLanguage = "en";
        } else {
            defaultLanguage = "ru";
        }
        // Changes nothing when the default language already matches. Otherwise it sets the process
        // default locale and updates the context's resources, so strings loaded later come in that
        // language.
        if (!Locale.getDefault().getLanguage().equals(defaultLanguage)) {
            Locale locale = new Locale(defaultLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

}

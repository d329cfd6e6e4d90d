/*
 * Builds the app's AlertDialogs from one shared instance: delete confirmation, picture source
 * choice, entry of a new list value, information and message boxes, and a prompt that packs a
 * template into a zip and hands it to a send chooser. Each method returns a created but unshown
 * Dialog. The button listeners do the actual work by calling the database manager, the strategy
 * manager, Utility or methods on the passed activity. Several listeners cast that activity to a
 * specific screen class, so each dialog must be requested from the matching screen.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.PojoField;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DialogUtility {

    private static DialogUtility instance;

    /**
     * Type codes accepted by getDialog. Any other value falls through the switch and makes it
     * return null.
     */
    public static final int DIALOG_ADD_NEW_SELECT_ONE_OF_VALUE = 1;
    public static final int DIALOG_CHANGE_PICTURE = 2;

    /**
     * View ids that setTextLabelsForAddFlowerDialog looks up inside an add-flower dialog, so the
     * buttons placed in that dialog must carry these ids.
     */
    public static final int BUTTON_MANUALLY = 1;
    public static final int BUTTON_GALLERY = 2;

    /**
     * Creates the instance lazily on the first call and keeps it in the static field. No other
     * state is held, so every dialog depends only on the arguments it is given.
     */
    public static DialogUtility getInstance() {
        if (instance == null) {
            instance = new DialogUtility();
        }
        return instance;
    }

    /**
     * With DIALOG_ADD_NEW_SELECT_ONE_OF_VALUE the activity is cast to SelectOneOfActivity, so that
     * code may only be passed from that screen.
     */
    public Dialog getDialog(int type, final Activity activity) {
        Dialog result = null;
        switch (type) {
            case DIALOG_ADD_NEW_SELECT_ONE_OF_VALUE:
                result = getAddNewSelectOneOfTextFieldDialog(
                        (SelectOneOfActivity) activity);
                break;
            case DIALOG_CHANGE_PICTURE:
                result = getChangePictureDialog(activity);
                break;
        }
        return result;
    }

    /**
     * The title comes from the strategy manager for the given type name. Cancel only dismisses,
     * and every deletion happens in the positive listener.
     */
    public Dialog getAskDeleteDialog(final String type, final Long id,
            final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(StrategyManager.getInstance().getDeleteMessage(type));

        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.dialog_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact strings "Template" and "Flower" delete anything. Any
                        // other type just dismisses the dialog.
                        if ("Template".equals(type)) {
                            DatabaseManager.getInstance(activity)
                                    .getFlowersDAO().deleteTemplate(id);
                        } else if ("Flower".equals(type)) {
                            // Besides the database row, the flower is removed from the
                            // CatalogActivity's in-memory list. The item removed is the one the
                            // strategy returns for the id, and the adapter is then notified so the
                            // visible list matches the database.
                            DatabaseManager.getInstance(activity)
                                    .getFlowersDAO().deleteFlower(id);
                            ((CatalogActivity) activity).getList().remove(
                                    StrategyManager.getInstance()
                                            .getStrategy(type)
                                            .removeFromList(id));
                            ((CatalogActivity) activity).getSimpleAdapter()
                                    .notifyDataSetChanged();
                        }
                        dialog.dismiss();
                        // A deleted template closes the calling screen, since that screen showed
                        // the template that no longer exists.
                        if (type.equals("Template")) {
                            activity.finish();
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Offers camera or gallery as picture source. Neither button dismisses the dialog itself: each
     * one only asks Utility to start the chosen picker for the activity.
     */
    private Dialog getChangePictureDialog(final Activity activity) {
        // Dialog Set Flower Picture
        // Set Flower Picture
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(R.string.dialog_set_flower_picture_title);

        // Dynamically Created Components: LinearLayout, Buttons
        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lLayout.setOrientation(LinearLayout.VERTICAL);

        Button btnCamera = new Button(activity);
        btnCamera.setText(R.string.dialog_set_flower_picture_from_camera);
        btnCamera.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.getInstance().selectPictureFromCamera(activity);
            }
        });
        btnCamera.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lLayout.addView(btnCamera);

        Button btnGallery = new Button(activity);
        btnGallery.setText(R.string.dialog_set_flower_picture_from_gallery);
        btnGallery.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.getInstance().selectPictureFromGallery(activity);
            }
        });

        btnGallery.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lLayout.addView(btnGallery);

        dialog.setView(lLayout);

        dialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return dialog.create();
    }

    /**
     * The dialog must already hold views with ids BUTTON_MANUALLY and BUTTON_GALLERY and a
     * negative button. Otherwise a lookup yields null and the setText call fails, so call this
     * once the dialog's views exist.
     */
    public void setTextLabelsForAddFlowerDialog(
            AlertDialog addFlowerAlertDialog) {
        addFlowerAlertDialog.setTitle(R.string.dialog_add_flower_title);
        ((Button) addFlowerAlertDialog.findViewById(BUTTON_MANUALLY))
                .setText(R.string.dialog_add_flower_manually);
        ((Button) addFlowerAlertDialog.findViewById(BUTTON_GALLERY))
                .setText(R.string.dialog_add_flower_from_catalog);
        addFlowerAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.dialog_cancel);
    }

    /**
     * Asks for one new value for a SelectOneOfActivity list. The title is picked from the titles
     * map by the activity's type, and the input rules depend on whether the list holds intervals.
     */
    private Dialog getAddNewSelectOneOfTextFieldDialog(
            final SelectOneOfActivity activity) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(SelectOneOfActivity.getTitles().get(activity.getType()));
        final EditText text = new EditText(activity);
        text.getText().clear();
        // Interval lists take up to 5 digits with no sign, so the largest entry, 99999, always
        // fits an int. Other lists take any text of up to 15 characters.
        if (activity.isIntervaled()) {
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(5);
            text.setFilters(filters);
        } else {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(15);
            text.setFilters(filters);
            text.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        dialog.setView(text);
        // A neutral button is used for confirming. It passes the value to the activity and resets
        // the field, so the next showing of this same dialog starts empty.
        dialog.setNeutralButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            int which) {
                        String newValueStr = text.getText().toString();
                        // Blank or whitespace-only input adds nothing, and the dialog closes
                        // without changes.
                        if (!newValueStr.trim().equals("")) {
                            // Exactly "0" is replaced by the text of Constants.DAYS_NEVER before
                            // any further handling.
                            if ("0".equals(newValueStr)) {
                                newValueStr = Constants.DAYS_NEVER.toString();
                            }
                            if (activity.isIntervaled()) {
                                // For interval lists the text is parsed and printed back, which
                                // drops leading zeros; for example "007" is stored as "7".
                                newValueStr = Integer.valueOf(newValueStr)
                                        .toString();
                            }
                            activity.addData(newValueStr);
                            text.setText("");
                        }
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing on cancel keeps a half-typed value from reappearing when the
                        // dialog is shown again.
                        text.setText("");
                        dialog.dismiss();
                    }
                });
        return dialog.create();

    }

    /**
     * Shows the string resource in a centered, padded TextView set as the dialog's whole content.
     * Its only button, OK, dismisses it.
     */
    public Dialog getInformationDialog(int text, final Context context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(5, 5, 5, 5);
        textView.setGravity(Gravity.CENTER);
        dialog.setView(textView);
        dialog.setNegativeButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return dialog.create();
    }

    /**
     * Unlike getInformationDialog, the text goes in as the builder's standard message, with no
     * icon. OK only dismisses.
     */
    public Dialog getMessageDialog(int text, final Context context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setIcon(null);
        dialog.setNegativeButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return dialog.create();
    }

    /**
     * On Yes, writes the template's chosen fields into a text entry and zips it, with the template
     * image when one is set. It then starts a chooser for sending the zip and waits for the result
     * under FlowerActivity.RESULT_CODE_SEND.
     */
    public Dialog getAskToSendTemplateDialog(
            final TemplatePojo template, final Activity context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.dialog_ask_send_new_template);
        dialog.setPositiveButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Both entry and archive names come from the clock at click time, so each
                        // send writes a fresh archive name.
                        String fileNameDescription = System
                                .currentTimeMillis() + ".txt";
                        String fileNameZip = System.currentTimeMillis()
                                + ".zipec";

                        StringBuffer sb = new StringBuffer();

                        ArrayList<String> fieldsName = template
                                .getSendByEmailFields();

                        // Each field named in getSendByEmailFields is looked up by that name and
                        // written as a bracketed header line followed by its value. For example, a
                        // field "Light" with value "Sun" gives "\n[Light]\nSun\n". A field with an
                        // interval adds a second block headed "[Light interval]" holding the
                        // interval's value.
                        for (String field : fieldsName) {
                            PojoField f = template.getFields().get(field);
                            sb.append("\n[").append(f.getName()).append("]\n");
                            sb.append(f.getFieldValue()).append("\n");
                            if (f.hasInterval()) {
                                sb.append("\n[").append(f.getName())
                                        .append(" interval]\n");
                                sb.append(f.getIntervalValue().getFieldValue())
                                        .append("\n");
                            }
                        }

                        // temporary file

                        File f = new File("/sdcard/", fileNameZip);

                        // The archive holds the description entry first, then "icon.png" only when
                        // an image path is set. Failures are printed, and nothing is sent then.
                        try (ZipOutputStream zipOS = new ZipOutputStream(
                                new FileOutputStream(f))) {

                            // first add description file

                            zipOS.putNextEntry(new ZipEntry(fileNameDescription));

                            // getBytes uses the platform default charset to encode the
                            // description.
                            zipOS.write(sb.toString().getBytes());
                            zipOS.closeEntry();

                            String imageUri = template.getImageURI()
                                    .getFieldValue();
                            // An empty image path means no image, so the archive then holds only
                            // the description entry.
                            if (!imageUri.equals("")) {

                                zipOS.putNextEntry(new ZipEntry("icon.png"));

                                try (FileInputStream imageIS = new FileInputStream(
                                        new File(imageUri))) {
                                    int c = 0;
                                    // Copies the image one byte at a time into the open "icon.png"
                                    // entry. The inner try closes the image stream before the
                                    // entry is closed.
                                    while ((c = imageIS.read()) != -1) {
                                        zipOS.write(c);
                                    }
                                }

                                zipOS.closeEntry();
                            }

                        } catch (FileNotFoundException e) {
                            // On any file or write error the listener returns before building the
                            // intent, so nothing is sent.
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // The receiving app gets a fixed recipient, subject and body, plus the zip
                        // file as the attached stream.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);

                        emailIntent.setType("application/zip");

                        // Add data to the intent, the receiving app will
                        // decide what to do with it.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[] { "templates@mail.example" });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "-subject-");
                        emailIntent
                                .putExtra(Intent.EXTRA_TEXT, "-- body text --");

                        emailIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(f));

                        // The zip path is stored on this activity's own intent, so it can be read
                        // back when the result for the send request arrives.
                        context.getIntent().putExtra("filename",
                                f.getAbsolutePath());

                        // Wraps the send intent in a chooser so the user picks the app. The
                        // request code lets the activity match the result with the "filename"
                        // extra stored just before.
                        context.startActivityForResult(Intent.createChooser(
                                emailIntent, "Send mail...)"), FlowerActivity.RESULT_CODE_SEND);

                    }
                });
        // No simply closes the prompt without writing any file.
        dialog.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return dialog.create();
    }
}

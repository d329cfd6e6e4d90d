/*
 * Shows one flower or one flower template as an expandable list with one group per field, in view,
 * edit or create mode. onCreate reads the action, type and id extras and hands the page build to
 * the strategy chosen by type; the setters accept the shown pojo, its field order, the child cell
 * maps and the list adapter. A child click opens a text dialog, the picture dialog or
 * SelectOneOfActivity. Their answers come back through onActivityResult, which writes into the
 * pojo and into the clicked cell map, then refreshes the adapter. Menu items validate the name,
 * write through the flowers DAO and finish with a result code. Two static flags, shared by every
 * instance, track edit mode and unsaved changes so that Back can ask before leaving.
 */
package com.caldavik.uflowers;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.PojoField;
import com.caldavik.uflowers.db.flowers.AbstractFlowerPojo;
import com.caldavik.uflowers.db.flowers.FlowersPojo;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that showing one flower template or one entity of flower
 */
public class FlowerActivity extends ExpandableListActivity {

	/**
	 * Intent extra keys that every caller of this activity sets, including the activity itself
	 * when it opens another copy of itself.
	 */
	public static final String PARAM_ID = "flowerId";
	public static final String PARAM_ACTION = "Action";
	public static final String PARAM_TYPE = "Type";
	
	/**
	 * Accepted values for PARAM_ACTION. They choose the menu, decide whether clicks edit, and
	 * decide whether Back may ask for confirmation.
	 */
	public static final String PARAM_VALUE_ACTION_CREATE = "Create";
	public static final String PARAM_VALUE_ACTION_EDIT = "Edit";
	public static final String PARAM_VALUE_ACTION_VIEW = "View";

	/**
	 * Accepted values for PARAM_TYPE. They choose the strategy and which child click branch in
	 * onChildClick runs.
	 */
	public static final String PARAM_VALUE_TYPE_FLOWER = "Flower";
	public static final String PARAM_VALUE_TYPE_TEMPLATE = "Template";

	/**
	 * Some of these values are used as request codes (gallery, camera, send, select-one-of,
	 * add-to-my-flowers). The others are result codes that onActivityResult checks against
	 * resultCode, whatever request started the child activity.
	 */
	public static final int RESULT_CODE_GALLERY = 2;
	public static final int RESULT_CODE_ADDED_TO_MY_FLOWERS = 4;	
	public static final int RESULT_CODE_ADDED_TO_MY_FLOWERS_FROM_TEMPLATE = 5;
	public static final int RESULT_CODE_NEW_TEMPLATE = 6;
	public static final int RESULT_CODE_EDITED_MY_TEMPLATE = 7;
	public static final int RESULT_CODE_DELETED_MY_TEMPLATE = 8;
	public static final int RESULT_CODE_SELECTED_FROM = 9;
	public static final int RESULT_CODE_EDITED_FLOWER = 10;
	public static final int RESULT_CODE_TEMPLATE_VIEWED = 11;
	public static final int RESULT_CODE_CAMERA = 12;
	public static final int RESULT_CODE_SEND = 13;
	
	public static final int RESULT_CODE_SELECT_ONE_OF = 3;

	public static final int VIEW_POSITION_VALUE = 0;
	public static final int VIEW_POSITION_INTERVAL_CAPTION = 1;
	public static final int VIEW_POSITION_PICTURE = 2;
	public static final int VIEW_POSITION_FOOTER = 3;

	public static final int FLOWER_EDIT_POSITION_VALUE = 0;
	public static final int FLOWER_EDIT_POSITION_PICTURE = 1;
	public static final int FLOWER_EDIT_POSITION_FOOTER = 2;
	
	/**
	 * Static, so they outlive this instance and are shared across instances. onResume sets the
	 * first flag. The change-tracking maps built in createChildList set the second. onKeyDown
	 * reads both.
	 */
	private static boolean isEditViewFlower = false;
	private static boolean isChangeOnEditViewFlower = false;
	
	private String currentAction = "";
	private String currentType = "";
	private long currentId = 0;	

	/**
	 * Name of the field last clicked in edit or create mode. The RESULT_CODE_SELECTED_FROM handler
	 * uses it to find which field and interval setter to update.
	 */
	private String currentField;
	
	/**
	 * Cast to FlowersPojo or TemplatePojo by the menu and click handlers, so its class must match
	 * currentType.
	 */
	private AbstractFlowerPojo flower;

	/**
	 * Field keys in display order. Group position N in the list is fieldsInList.get(N), and
	 * createGroupList and createChildList both walk it in this order.
	 */
	private ArrayList<String> fieldsInList;
	private SimpleExpandableListAdapter expListAdapter = null;
	private List<ArrayList<HashMap<String, Object>>> childrenList = null;
	/**
	 * Child cell map of the last click. Result handlers put the new value into it so that the
	 * adapter shows it after notifyDataSetChanged.
	 */
	private HashMap<String, Object> currentCellMap = null;
	
	/**
	 * Sets Locale for application and initialize current page
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.getInstance().setLocaleForApplication(getBaseContext());

		String action = getIntent().getStringExtra(PARAM_ACTION);
		String type = getIntent().getStringExtra(PARAM_TYPE);	
		// The id is read as a long with 0 as default, narrowed to int, then stored in the long
		// field.
		int id = (int) getIntent().getLongExtra(PARAM_ID, 0);	
		
		currentAction = action;
		currentType = type;
		currentId = id;
		// The strategy for the type builds the page for the action. currentAction, currentType and
		// currentId are kept so that menus and later reloads can call the same strategy again.
		StrategyManager.getInstance().getStrategy(currentType).performViewPageAction(currentAction,this, currentId);
	}
	
	public void onResume() {
		super.onResume();
		// Edit or create turns on edit mode. Any other action clears both flags, so a change
		// recorded on an earlier edit page cannot trigger the exit prompt on a view page.
		if (currentAction.equals(PARAM_VALUE_ACTION_EDIT) || currentAction.equals(PARAM_VALUE_ACTION_CREATE)) {
			isEditViewFlower = true;		
		} else {
			isChangeOnEditViewFlower = false;
			isEditViewFlower = false;				
		}
		
	}
	/**
	 * Creates menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The strategy picks the menu resource from type and action. onOptionsItemSelected
		// therefore only sees the items that resource holds, and any other id falls through to the
		// default branch.
		inflater.inflate(StrategyManager.getInstance().getStrategy(currentType).getMenu(currentAction), menu);
		return true;
	}

	/**
	 * Processes the click on the menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem  item) {
		boolean handled;

		Intent flowerIntent = new Intent(this, FlowerActivity.class);
		Intent returnIntent = new Intent();	
		
		// Validation and the warning dialog are prepared before the switch for every item. Only
		// the save and create branches use them.
		boolean isNameValidated = Utility.getInstance().isFieldValidated("name", flower);
		Dialog messageDialog = DialogUtility.getInstance().getMessageDialog(R.string.dialog_information_set_name, this);
		
		switch (item.getItemId()) {
		case R.id.menu_flower_save:
			if (isNameValidated) {
		        // Saving overwrites the stored flower with the in-memory pojo and returns
		        // RESULT_CODE_EDITED_FLOWER. The opener uses that code to reload its own page.
		        DatabaseManager.getInstance(this).getFlowersDAO().updateFlower((FlowersPojo) flower);
		        setResult(RESULT_CODE_EDITED_FLOWER, returnIntent);			
				finish();
			} else {
				messageDialog.show();
			}
			handled = true;
			break;	
			
		case R.id.menu_flower_edit:
			// Opens a second copy of this activity in edit mode with request code 0. When it
			// finishes with an edited result code, onActivityResult reloads this view page through
			// the strategy.
			flowerIntent.putExtra(PARAM_ID, currentId);
			flowerIntent.putExtra(PARAM_ACTION, PARAM_VALUE_ACTION_EDIT);
			flowerIntent.putExtra(PARAM_TYPE, currentType);
			startActivityForResult(flowerIntent, 0);			
			handled = true;		
			break;
			
		case R.id.menu_flower_create:
			// All three care schedules start counting from the moment the flower is created.
			if (isNameValidated) {
				((FlowersPojo) flower).setFertilizerStartDate(System.currentTimeMillis());
				((FlowersPojo) flower).setWateringStartDate(System.currentTimeMillis());
				((FlowersPojo) flower).setSprayingStartDate(System.currentTimeMillis());	        
		        DatabaseManager.getInstance(this).getFlowersDAO().addFlower((FlowersPojo) flower);
		        setResult(RESULT_CODE_ADDED_TO_MY_FLOWERS, returnIntent);			
				finish();
			} else {
				messageDialog.show();
			}
			handled = true;
			break;
			
		case R.id.menu_template_create:
			if (isNameValidated) {
				// The id of the inserted template goes back to the caller under "templateId" with
				// RESULT_CODE_NEW_TEMPLATE.
				Long newCreatedTeamplateId = DatabaseManager.getInstance(this).getFlowersDAO().addTemplate((TemplatePojo) flower);
				returnIntent.putExtra("templateId", newCreatedTeamplateId);
		        setResult(RESULT_CODE_NEW_TEMPLATE, returnIntent);	
				finish();
			} else {
				messageDialog.show();
			}
			handled = true;					
			break;
			
		case R.id.menu_template_save:
			if (isNameValidated) {
		        DatabaseManager.getInstance(this).getFlowersDAO().updateTemplate((TemplatePojo) flower);
		        setResult(RESULT_CODE_EDITED_MY_TEMPLATE, returnIntent);
				finish();
			} else {
				messageDialog.show();
			}
			handled = true;
			break;
			
		case R.id.menu_template_view_add_to_my_flowers:
			// Opens this activity in flower-create mode with the template's id as its id. If the
			// child finishes with RESULT_CODE_ADDED_TO_MY_FLOWERS, onActivityResult finishes this
			// page with the from-template code.
			flowerIntent.putExtra(PARAM_ID, currentId);
			flowerIntent.putExtra(PARAM_ACTION, PARAM_VALUE_ACTION_CREATE);
			flowerIntent.putExtra(PARAM_TYPE, PARAM_VALUE_TYPE_FLOWER);
			startActivityForResult(flowerIntent, RESULT_CODE_ADDED_TO_MY_FLOWERS);			
			handled = true;	
			break;
		
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Opens dialogs of text input, select values.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The group position selects the field name through fieldsInList. The unchecked cast
		// allows reading and writing its value as Object.
		final PojoField<Object> selectedField = (PojoField<Object>)flower.getFields().get(fieldsInList.get(groupPosition));

		final Utility utils = Utility.getInstance();
		// Kept so that the dialog or sub-activity result can write into the clicked cell.
		currentCellMap = childrenList.get(groupPosition).get(childPosition);
		if (PARAM_VALUE_TYPE_FLOWER.equals(currentType)) {
			// On a flower view page only the three care fields react. Confirming the dialog
			// restarts that schedule from now and saves the flower immediately; every other field
			// ignores the click.
			if (PARAM_VALUE_ACTION_VIEW.equals(currentAction)) {
				// Captured because inside the anonymous listeners "this" refers to the listener,
				// not the activity.
				final FlowerActivity activity = this;
				if(selectedField.getName().equals("fertilizer")) {
					utils.showStartDateDialog(R.string.dialog_start_fertilizer_from_today,  new DialogInterface.OnClickListener() {
	        		    @Override
	        		    public void onClick(DialogInterface dialog, int which) {
	            		    ((FlowersPojo)flower).setFertilizerStartDate(System.currentTimeMillis());
	            		    DatabaseManager.getInstance(activity).getFlowersDAO().updateFlower((FlowersPojo)flower);
	        		    }
        			}, this);


				} else if (selectedField.getName().equals("watering")) {
					utils.showStartDateDialog(R.string.dialog_start_watering_from_today, new DialogInterface.OnClickListener() {
	        		    @Override
	        		    public void onClick(DialogInterface dialog, int which) {
	            		    ((FlowersPojo)flower).setWateringStartDate(System.currentTimeMillis());
	            		    DatabaseManager.getInstance(activity).getFlowersDAO().updateFlower((FlowersPojo)flower);
	        		    }
        			}, this);

				} else if (selectedField.getName().equals("spraying")) {
					utils.showStartDateDialog(R.string.dialog_start_spraying_from_today, new DialogInterface.OnClickListener() {
	        		    @Override
	        		    public void onClick(DialogInterface dialog, int which) {
	            		    ((FlowersPojo)flower).setSprayingStartDate(System.currentTimeMillis());
	            		    DatabaseManager.getInstance(activity).getFlowersDAO().updateFlower((FlowersPojo)flower);
	        		    }
        			}, this);

				}
			} else if((PARAM_VALUE_ACTION_EDIT.equals(currentAction)) || (PARAM_VALUE_ACTION_CREATE.equals(currentAction))){
				currentField = selectedField.getName();
				// Flower edit or create: an image field, detected by view type, opens the picture
				// dialog, and "name" opens a single-line text dialog. Any other field goes to
				// SelectOneOfActivity with its current value, an Integer interval or a String. The
				// answer is handled by the RESULT_CODE_SELECTED_FROM branch of onActivityResult.
				if(selectedField.getViewType() == PojoField.VIEWTYPE_IMAGE) {
					showDialog(DialogUtility.DIALOG_CHANGE_PICTURE);
				} else if(selectedField.getName().equals("name")) {
					 utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else {
					Intent intent = new Intent(this, SelectOneOfActivity.class);
					intent.putExtra(PARAM_TYPE, selectedField.getName());
					intent.putExtra("isIntervaled", selectedField.hasInterval());
					if(selectedField.hasInterval()){
						intent.putExtra("currentValue", (Integer)selectedField.getIntervalValue().getFieldValue());
					}else{
						intent.putExtra("currentValue", (String)selectedField.getFieldValue());
					}
					startActivityForResult(intent, RESULT_CODE_SELECT_ONE_OF);
				}
			}
		} else if (PARAM_VALUE_TYPE_TEMPLATE.equals(currentType)) {
			if ((PARAM_VALUE_ACTION_CREATE.equals(currentAction)) || (PARAM_VALUE_ACTION_EDIT.equals(currentAction))) {
				// Template pages detect the picture by the field name "Image", not by view type.
				if (selectedField.getName().equals("Image")) {
					showDialog(DialogUtility.DIALOG_CHANGE_PICTURE);
				} else if (selectedField.getName().equals("watering")) {
					  // Template care fields have two rows: child 0 is the text value and child 1
					  // the interval. Clicking child 1 of "watering" picks a new interval, and
					  // clicking child 0 edits the text in a text area.
					  if (childPosition == 1) {
							Intent intent = new Intent(this, SelectOneOfActivity.class);
							intent.putExtra(PARAM_TYPE, selectedField.getName());
							intent.putExtra("isIntervaled", selectedField.hasInterval());
							intent.putExtra("currentValue", (Integer)selectedField.getIntervalValue().getFieldValue());
							startActivityForResult(intent, RESULT_CODE_SELECTED_FROM);
					  } else {
						  utils.showTextAreaDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
					  }
				} else if (selectedField.getName().equals("fertilizer")) {
					  if (childPosition == 1) {
							Intent intent = new Intent(this, SelectOneOfActivity.class);
							intent.putExtra(PARAM_TYPE, selectedField.getName());
							intent.putExtra("isIntervaled", selectedField.hasInterval());
							intent.putExtra("currentValue", (Integer)selectedField.getIntervalValue().getFieldValue());
							startActivityForResult(intent, RESULT_CODE_SELECTED_FROM);
					  } else {
						  utils.showTextAreaDialog( StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
					  }
				} else if (selectedField.getName().equals("spraying")) {
					  if (childPosition == 1) {
							Intent intent = new Intent(this, SelectOneOfActivity.class);
							intent.putExtra(PARAM_TYPE, selectedField.getName());
							intent.putExtra("isIntervaled", selectedField.hasInterval());
							intent.putExtra("currentValue", (Integer)selectedField.getIntervalValue().getFieldValue());
							startActivityForResult(intent, RESULT_CODE_SELECTED_FROM);
					  } else {
						  utils.showTextAreaDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
					  }
				} else if (selectedField.getName().equals("name")) {
					// Short template fields use a single-line dialog. Any field not listed falls
					// to the final branch and gets a text area.
					utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else if (selectedField.getName().equals("Family")) {
					utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else if (selectedField.getName().equals("Origin")) {
					utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else if (selectedField.getName().equals("Height")) {
					utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else if (selectedField.getName().equals("sienceName")) {
					utils.showTextFieldDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				} else {
					utils.showTextAreaDialog(StrategyManager.getInstance().getAskNewValueMessage(selectedField.getName()), selectedField, currentCellMap, "SubGroupAttrVal", expListAdapter, this);
				}
				// Set after the dialog opens. That is enough, because results arrive later, on a
				// separate callback.
				currentField = selectedField.getName();
			}
		}
		// The click is also passed to the superclass, and its return value becomes this method's
		// result.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	/**
	 * @return the list of groups.
	 */
	public List<HashMap<String, String>> createGroupList() {
        // One map per field under the key "GroupEdit", holding the field's label text.
        // fieldsInList must be set before this runs.
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        Iterator<String> i = fieldsInList.iterator();
        while( i.hasNext() ) {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("GroupEdit", getResources().getString(flower.getFields().get(i.next()).getLabelResourceId()));
            result.add( m );
        }
        return result;
	}

	/**
	 * @return the list of children(items in group).
	 */
	public List<ArrayList<HashMap<String, Object>>> createChildList() {
        // Builds one child list per field, in fieldsInList order. Each list holds a value or
        // picture row, an interval row, or both. No list is empty, because every field adds at
        // least one of these rows.
        ArrayList<ArrayList<HashMap<String, Object>>> result = new ArrayList<ArrayList<HashMap<String, Object>>>();
        Iterator<String> i = fieldsInList.iterator();
        while( i.hasNext() ) {
        	ArrayList<HashMap<String, Object>> secList = new ArrayList<HashMap<String, Object>>();
        	// maps that mark the flower as changed when an existing value is replaced
        	HashMap<String, Object>  attrVal = new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;

			@Override
    		public Object put(String key, Object obj) {
    			if(get(key) != null){
    				if(!obj.equals(get(key)))
    					isChangeOnEditViewFlower = true;
    			}
    			
    			return super.put(key, obj);
    		}
        };
        // Same change tracking as attrVal. The first put into a fresh map finds no earlier value,
        // so building the list never sets the flag. Only later replacements by a different value
        // set it, for example "7 days" replaced by "14 days".
        final HashMap<String, Object>  intervalVal = new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;

			@Override
    		public Object put(String key, Object obj) {
    			if(get(key) != null){
    				if(!obj.equals(get(key)))
    					isChangeOnEditViewFlower = true;
    			}
    			
    			return super.put(key, obj);
    		}
        };
            String attributeName = i.next();
            // A picture field's row carries the big image under "SubGroupPicture" plus a hint. Its
            // child 0 is this picture cell.
            if(flower.getFields().get(attributeName).getViewType() == PojoField.VIEWTYPE_IMAGE) {
                attrVal.put("SubGroupPicture", flower.getBigImage(getBaseContext()).getFieldValue());
                attrVal.put("SubGroupHint", getResources().getString(R.string.flower_picture_change));
                secList.add( attrVal );
            } else if (!(currentType.equals(PARAM_VALUE_TYPE_FLOWER) && flower.getFields().get(attributeName).hasInterval())) {
	            attrVal.put("SubGroupAttrVal", String.valueOf(flower.getFields().get(attributeName).getFieldValue()));
	            attrVal.put("SubGroupHint", getResources().getString(R.string.flower_edit_attr));
	            secList.add( attrVal );
            }

            if(flower.getFields().get(attributeName).hasInterval()){
            	// The stored interval is turned into an Integer through its String form, then into
            	// readable text by getIntervalByDayCount.
            	intervalVal.put("SubGroupAttrVal", Utility.getInstance().getIntervalByDayCount(Integer.valueOf(String.valueOf(flower.getFields().get(attributeName).getIntervalValue().getFieldValue())), this));
            	intervalVal.put("SubGroupIntervalCaption", getResources().getString(flower.getFields().get(attributeName).getIntervalValue().getLabelResourceId()));
            	intervalVal.put("SubGroupHint", getResources().getString(R.string.flower_edit_attr));
	            secList.add( intervalVal );
            }
            result.add( secList );
        }

        return result;
	}

	private String generateCopyFileName(String originalName) {
		// Keeps the base name after a hash of the whole path and forces a .jpg extension:
		// "/sdcard/DCIM/a.b.png" becomes "<hash>_a.b.jpg", and "photo" becomes "<hash>_photo.jpg".
		// Pictures named alike in different folders so get copies of their own.
		String pathHash = Integer.toHexString(originalName.hashCode());
		int slahIndex = originalName.lastIndexOf(File.separator);
		if(slahIndex != -1) {
			originalName = originalName.substring(slahIndex + 1);
		}
		int dotIndex = originalName.lastIndexOf(".");
		if(dotIndex != -1) {
			originalName = originalName.substring(0, dotIndex);
		}
		
		return pathHash + "_" + originalName + ".jpg";
	}
	
	/**
	 * Returns the path of a reduced JPEG copy inside the app's files directory, named by
	 * generateCopyFileName. inSampleSize 10 decodes roughly one pixel in ten each way, so a
	 * 3000x2000 picture comes out near 300x200.
	 */
	private String makeSmallCopy(String fileName) {
		String copyFileName = generateCopyFileName(fileName);
		File copy = new File(getFilesDir().getPath() + File.separator + copyFileName);
		// An existing copy of the same picture file is reused without decoding again.
		if(!copy.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 10;
			Bitmap bm = BitmapFactory.decodeFile(fileName, options);
			// A file that cannot be read as a picture decodes to null, and no copy is written.
			if(bm != null) {
				BufferedOutputStream bos = null;
				try
				{
					// MODE_APPEND writes into a new file here, because this branch runs only when
					// the copy does not exist yet.
					bos = new BufferedOutputStream(openFileOutput(copyFileName, android.content.Context.MODE_APPEND));
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} catch (IOException e) {
					// no memory or other IO error
				} finally
				{
					try
					{
						if(bos != null) {
							bos.close();
						}
					} catch (Exception ignore) {
					}
				}
			}
			
		}
		// The same path is returned whether the copy was just written, already existed, or could
		// not be decoded.
		return getFilesDir().getPath() + File.separator + copyFileName;
	}
	/**
	 * This method is called when entity returns result from sub-activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery answer is a content Uri. Querying its DATA column gives a file path, which
		// is shrunk into the flower's image copy.
		if(requestCode == RESULT_CODE_GALLERY)
		{
			// No cell to update, or a cancelled pick, leaves the page unchanged and the picture
			// dialog open.
			if(currentCellMap == null || data == null) return;

            Uri currImageURI = data.getData();
            String[] proj={MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery( currImageURI , proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            flower.setImageURI(makeSmallCopy(cursor.getString(column_index)));
            currentCellMap.put("SubGroupPicture", flower.getImage(this).getFieldValue());
            expListAdapter.notifyDataSetChanged();
            // Cleared so that a later result cannot write into this stale picture cell. Then the
            // picture dialog is closed.
            currentCellMap = null;
            dismissDialog(DialogUtility.DIALOG_CHANGE_PICTURE);
		}
		else if (requestCode == RESULT_CODE_CAMERA)
		{
			if(data != null && data.getExtras() != null) {
				// The camera's result bitmap comes in the "data" extra. The file name is the
				// current time in milliseconds, so each shot gets its own file.
				Bitmap b = (Bitmap) (data.getExtras().get("data"));
				BufferedOutputStream bos = null;
				try {
					String fileName = System.currentTimeMillis() + ".jpg";
					bos = new BufferedOutputStream(openFileOutput(fileName, android.content.Context.MODE_APPEND));
					b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					flower.setImageURI(getFilesDir().getPath() + File.separator + fileName);
					currentCellMap.put("SubGroupPicture", flower.getImage(this).getFieldValue());				
					currentCellMap = null;
					expListAdapter.notifyDataSetChanged();
				} catch (IOException e) {
					// no memory or other IO error
				} finally {
					try
					{
						if(bos != null) {
							bos.close();
						}
					} catch (Exception ignore) {
					}
				}
			}
			// Runs even when the camera was cancelled, so the picture dialog always closes after
			// the camera returns.
			dismissDialog(DialogUtility.DIALOG_CHANGE_PICTURE);
		}
		else if (resultCode == RESULT_CODE_ADDED_TO_MY_FLOWERS)
		{
			// The child create page added a flower from this template. The page closes and tells
			// its own caller with the from-template code.
			setResult(RESULT_CODE_ADDED_TO_MY_FLOWERS_FROM_TEMPLATE, new Intent());
			finish();
		}
		else if (requestCode == RESULT_CODE_SEND)
		{
			// After a send, the "filename" extra is dropped from this activity's intent.
			if (getIntent().hasExtra("filename")) {
				getIntent().removeExtra("filename");
			}
		}
		else if(resultCode == RESULT_CODE_SELECTED_FROM)
		{
			// The chosen value arrives as "ResultValue". A null value changes nothing.
			String value = data.getStringExtra("ResultValue");
			if(value != null) {
				if(flower.getFields().get(currentField).hasInterval()){
					// A non-numeric selection stores DAYS_NEVER as the interval.
					int intValue = Constants.DAYS_NEVER;
					try{
						intValue = Integer.valueOf(value);
					}catch(NumberFormatException nfe){ }
					if(currentField.equals("fertilizer"))
						flower.setFertilizerInt(intValue);
					else if(currentField.equals("watering"))
						flower.setWateringInt(intValue);
					else if(currentField.equals("spraying"))
						flower.setSprayingInt(intValue);
					flower.getFields().get(currentField).getIntervalValue().setFieldValue(intValue);
					currentCellMap.put("SubGroupAttrVal", Utility.getInstance().getIntervalByDayCount(intValue, this));
				}else{
					// Fields without an interval store the chosen string as is, in both the cell
					// and the pojo.
					currentCellMap.put("SubGroupAttrVal", value);
					flower.getFields().get(currentField).setFieldValue(value);
				}				
				expListAdapter.notifyDataSetChanged();
			}
		}
		else if(resultCode == RESULT_CODE_EDITED_FLOWER)
		{
			// A child edit page saved changes, so the strategy rebuilds this page from storage
			// with the same action and id.
			StrategyManager.getInstance().getStrategy(currentType).performViewPageAction(currentAction, this, currentId);		
		}
		else if(resultCode == RESULT_CODE_EDITED_MY_TEMPLATE)
		{
			StrategyManager.getInstance().getStrategy(currentType).performViewPageAction(currentAction, this, currentId);
		}	
	}

	/**
	 * Creates the dialogs that are used to change the values.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every showDialog and dismissDialog id, such as DIALOG_CHANGE_PICTURE, is built by
		// DialogUtility.
		return DialogUtility.getInstance().getDialog(id, this);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = findViewById(R.id.main_view);
        // The theme background from the settings is applied again after a configuration change.
        view.setBackgroundDrawable(getResources().getDrawable(SettingsManager.getInstance(this).getThemeBackgroundResource()));
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawable callbacks are cleared so that the image and background drawables stop pointing
        // at this activity's views, then a collection is requested.
        ImageView img = (ImageView) findViewById(R.id.flower_img);
        if(img != null) {
        	img.getDrawable().setCallback(null);
        }
        findViewById(R.id.main_view).getBackground().setCallback(null);
        System.gc();
    }

	/**
	 * Returns the flower which displayed or edited at the moment.
	 * @return the flower
	 */
	public AbstractFlowerPojo getFlower() {
		return flower;
	}
	/**
	 * Returns the fields to display for current flower or template.
	 * @return the list of fields
	 */
	public ArrayList<String> getFieldsInList() {
		return fieldsInList;
	}

	/**
	 * These setters install the page state that onChildClick, createGroupList and createChildList
	 * read. fieldsInList and flower must be set before either list builder runs.
	 */
	public void setFieldsInList(ArrayList<String> fieldsInList) {
		this.fieldsInList = fieldsInList;
	}

	public void setFlower(AbstractFlowerPojo flower) {
		this.flower = flower;
	}
	
	public SimpleExpandableListAdapter getExpListAdapter() {
		return expListAdapter;
	}

	public void setExpListAdapter(SimpleExpandableListAdapter expListAdapter) {
		this.expListAdapter = expListAdapter;
	}

	public List<ArrayList<HashMap<String, Object>>> getChildrenList() {
		return childrenList;
	}

	public void setChildrenList(List<ArrayList<HashMap<String, Object>>> childrenList) {
		this.childrenList = childrenList;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A first Back press on an edit or create page with a changed value shows the
	    // leave-confirmation dialog and consumes the key. Otherwise Back behaves normally.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isEditViewFlower && isChangeOnEditViewFlower)
			{
				Utility.getInstance().showDialogBeforeExitFromEditFlower(this);
				return true;
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}	
}

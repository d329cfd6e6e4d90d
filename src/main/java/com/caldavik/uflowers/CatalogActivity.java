/*
 * Lists catalog items of one type, flowers or templates, chosen by the Type extra, with rows drawn
 * by a CatalogAdapter from a list of field maps. Each resume asks the StrategyManager strategy for
 * that type to build its list, copies the items in, and reapplies the last search text through
 * CatalogFilter. Pause and stop clear the list again, though pause skips this while a screen
 * opened from here is in front. A search bar, toggled by the search key, filters the rows as text
 * is typed. Item clicks, long clicks and menu entries open FlowerActivity or dialogs, and its
 * result codes decide which dialog follows.
 */
package com.caldavik.uflowers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.adapters.CatalogAdapter;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.TemplatePojo;
import com.caldavik.uflowers.filters.CatalogFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogActivity extends ListActivity implements
		LocalBasedActivity {
	/**
	 * Value of PARAM_MENU that turns off the options menu, long-click delete and the exit dialog
	 * on Back.
	 */
	public static final String NO_MENU = "NO_MENU";
	public static final String PARAM_MENU = "PARAM_MENU";
	/**
	 * Extra holding the ID expression that limits which items are listed; exposed through
	 * getSelect.
	 */
	public static final String PARAM_SELECT_IDS = "SELECT";
	/**
	 * Extra with a serializable map of flower ID to integer value for the adapter; read only when
	 * PARAM_SELECT_DAY is also present.
	 */
	public static final String PARAM_SELECT_VALUE = "SELECT_VALUE";
	public static final String PARAM_SELECT_DAY = "SELECT_DAY";
	private static CatalogActivity instance = null;
	/**
	 * Set from the Type extra; onCreate calls equals on it, so every caller must supply that
	 * extra.
	 */
	private String currentType = "";
	// catalog item fields and the views they are shown in
	public static final String[] displayFields = new String[] { "id", "name",
			"sienceName", "Image" };
	/**
	 * Parallel to displayFields: the view at each index shows the field at the same index.
	 */
	public static final int[] displayViews = new int[] {
			R.id.catalog_item_id, R.id.catalog_item_name,
			R.id.catalog_item_name_science, R.id.catalog_item_image };
	private CatalogAdapter simpleAdapter;
	private String select = null;
	private HashMap<Long, Integer> selectValues = null;
	private ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Static flags shared by all catalog instances. forseChangeLabels raises the menu and dialog
	 * flags, and the next menu opening or dialog preparation relabels and clears them.
	 */
	private static boolean isForseChangeLabelsForMenuItem = false;

	/**
	 * Raised when a My Flowers menu entry has been relabelled; the menu flag is cleared only once
	 * both this flag and the catalog flag are up.
	 */
	private static boolean isForseChangeLabelsForMyFlowersMenuItem = false;

	private static boolean isForseChangeLabelsForCatalogMenuItem = false;

	private static boolean isForseChangeLabelsForAlertDialog = false;
	// search text
	private String lastSearched = null;
	// save position between activity restarts
	private int lastSavedFirstItemPosition = 0;
	// if changing intent we need do not destroy data
	private boolean changingIntent = false;
	// do search data
	private EditText searchEdit = null;
	/**
	 * Produces the adapter's data for a search text; null is passed to reset it.
	 */
	private CatalogFilter catalogFilter = null;
	// Inform dialog
	private Dialog addedDialog = null;
	/**
	 * Shown when addedDialog is dismissed.
	 */
	private Dialog correctItDialog = null;

	public static CatalogActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.getInstance().setLocaleForApplication(getBaseContext());
		instance = this;
		currentType = getIntent().getStringExtra("Type");
		select = getIntent().getStringExtra(PARAM_SELECT_IDS);
		setContentView(R.layout.catalog);
		findViewById(R.id.main_view)
				.setBackgroundResource(
						SettingsManager.getInstance(this)
								.getThemeBackgroundResource());
		// Both extras are required. With only one of them, no value map is used and the day label
		// is hidden.
		if (getIntent().hasExtra(PARAM_SELECT_VALUE)
				&& getIntent().hasExtra(PARAM_SELECT_DAY)) {
			selectValues = (HashMap<Long, Integer>) getIntent()
					.getSerializableExtra(PARAM_SELECT_VALUE);
			((TextView) findViewById(R.id.catalog_day))
					.setText(getIntent().getStringExtra(PARAM_SELECT_DAY));
			((TextView) findViewById(R.id.catalog_day))
					.setTextColor(SettingsManager.getInstance(this)
							.getThemeFontColor());
		} else {
			((TextView) findViewById(R.id.catalog_day))
					.setVisibility(View.GONE);
		}
		// This list object is handed to the adapter; onResume and onPause then fill and clear the
		// same object.
		list = new ArrayList<HashMap<String, Object>>();
		// Long-click delete is offered only for flowers, and only when menus are allowed.
		if (currentType.equals("Flower")
				&& !NO_MENU.equals(getIntent().getStringExtra(PARAM_MENU))) {
			final CatalogActivity activity = this;
			getListView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(
								AdapterView<?> parentView, View selectedView,
								int position, long id) {
							// The ID is parsed from the text of the row's id view, not taken from
							// the position or id arguments.
							Long flowerId = Long.valueOf(((TextView) selectedView
									.findViewById(R.id.catalog_item_id))
									.getText().toString());
							Dialog ask = DialogUtility.getInstance()
									.getAskDeleteDialog(currentType, flowerId,
											activity);
							ask.show();
							return true;
						}
					});
		}
		getListView().setTextFilterEnabled(true);
		// who do the fetching and set the data to view elements
		simpleAdapter = new CatalogAdapter(this, list, R.layout.catalog_item,
				displayFields, displayViews, selectValues);
		setListAdapter(simpleAdapter);
		final RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchBar);
		searchBar.setVisibility(View.GONE);
		// Built-in list filtering ends up off; searching goes through the search bar and
		// CatalogFilter.
		getListView().setTextFilterEnabled(false);
		catalogFilter = new CatalogFilter(simpleAdapter);
		searchEdit = (EditText) findViewById(R.id.editSearch);
		// set length to find field
		InputFilter[] filter = { new InputFilter.LengthFilter(15) };
		searchEdit.setFilters(filter);

		// init text watcher to correct listening of text changing
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Each edit swaps in the filter's result for the whole current text and redraws
				// the list.
				simpleAdapter.setData(catalogFilter.performFiltering(text));
				simpleAdapter.notifyDataSetChanged();
			}
		});
		// cancel for searching button logic
		Button searchCancel = (Button) findViewById(R.id.btnCancelSearch);
		searchCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hides the bar and the keyboard and clears the text; setText fires
				// afterTextChanged, which refilters with empty text.
				searchBar.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				searchEdit.setText("");
				searchEdit.clearFocus();
			}
		});
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the system search from starting, so the search key is handled in
		// onKeyUp.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// toggle the search bar on search key pressed
		final RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchBar);
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Opening only shows the bar. Closing it with the search key hides the keyboard but
			// keeps the typed text and its filter.
			if (searchBar.getVisibility() == View.GONE) {
				searchBar.setVisibility(View.VISIBLE);
			} else {
				searchBar.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchEdit.getWindowToken(),
								0);
			}
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& searchBar.getVisibility() == View.VISIBLE) {
			// Back with the bar open closes it and clears the search, consuming the key so the
			// activity stays.
			searchBar.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			searchEdit.setText("");
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With NO_MENU nothing is inflated, but true is still returned.
		String menuExtraParam = getIntent().getStringExtra(PARAM_MENU);
		// if no extra param
		if (!NO_MENU.equals(menuExtraParam)) {
			MenuInflater inflater = getMenuInflater();
			if ("Template".equals(getIntent().getStringExtra("Type"))) {
				inflater.inflate(R.menu.catalog_menu, menu);
			} else if ("Flower".equals(getIntent().getStringExtra("Type"))) {
				inflater.inflate(R.menu.flower_catalog_menu, menu);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent flowerIntent;
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.flower_add_from_catalog:
			// Switches the main tab host to the catalog tab rather than opening a new screen.
			MainActivity.getInstance().getTabHost().setCurrentTab(MainActivity.TAB_CATALOG);
			ret = true;
			break;
		case R.id.flower_add_manually:
			flowerIntent = new Intent(this, FlowerActivity.class);
			flowerIntent.putExtra("Type", "Flower");
			flowerIntent.putExtra("Action", "Create");
			startActivityForResult(flowerIntent, 0);
			ret = true;
			break;
		case R.id.catalog_add:
			flowerIntent = new Intent(this, FlowerActivity.class);
			flowerIntent.putExtra("Action", "Create");
			flowerIntent.putExtra("Type", "Template");
			// Uses RESULT_CODE_NEW_TEMPLATE as the request code, and sets changingIntent so
			// onPause keeps the list and search state.
			startActivityForResult(flowerIntent, FlowerActivity.RESULT_CODE_NEW_TEMPLATE);
			changingIntent = true;
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Utility.getInstance().setLocaleForApplication(getBaseContext());
		// Relabels entries in the current locale after forseChangeLabels; the flags are checked
		// after each entry.
		if (isForseChangeLabelsForMenuItem) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				switch (menuItem.getItemId()) {
				case R.id.flower_add_from_catalog:
					menuItem.setTitle(R.string.menu_flower_add_from_catalog);
					isForseChangeLabelsForMyFlowersMenuItem = true;
					break;
				case R.id.flower_add_manually:
					menuItem.setTitle(R.string.menu_flower_add_manually);
					isForseChangeLabelsForMyFlowersMenuItem = true;
					break;
				case R.id.catalog_add:
					menuItem.setTitle(R.string.catalog_add);
					isForseChangeLabelsForCatalogMenuItem = true;
					break;
				default:
					break;
				}
				// Example: opening the flower menu raises only the My Flowers flag, so the menu
				// flag stays on until a template menu opening raises the catalog flag as well.
				if (isForseChangeLabelsForMyFlowersMenuItem && isForseChangeLabelsForCatalogMenuItem) {
					isForseChangeLabelsForMenuItem = false;
					isForseChangeLabelsForMyFlowersMenuItem = false;
					isForseChangeLabelsForCatalogMenuItem = false;
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent flowerIntent = new Intent(v.getContext(), FlowerActivity.class);
		// The row's id view text must parse as a long, or Long.valueOf throws.
		flowerIntent.putExtra("flowerId", Long.valueOf((((TextView) v
				.findViewById(R.id.catalog_item_id)).getText().toString())));
		flowerIntent.putExtra("Action", "View");
		flowerIntent.putExtra("Type", currentType);
		// Templates use request code 5 and other types use 0; onActivityResult mostly branches on
		// result codes.
		if (currentType.equals("Template"))
			startActivityForResult(flowerIntent, 5);
		else
			startActivityForResult(flowerIntent, 0);
		// Stops onPause from clearing the list and search state while FlowerActivity is in front.
		changingIntent = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches are checked in order, so the added-from-template and new-template results win
		// over the send request.
		if (resultCode == FlowerActivity.RESULT_CODE_ADDED_TO_MY_FLOWERS_FROM_TEMPLATE) {
			// Moves the main tabs to My Flowers, then chains two information dialogs, the second
			// shown when the first is dismissed.
			MainActivity.getInstance().getTabHost().setCurrentTab(MainActivity.TAB_MY_FLOWERS);
			addedDialog = DialogUtility.getInstance()
					.getInformationDialog(
							R.string.dialog_information_my_flower_success_added,
							this);
			correctItDialog = DialogUtility
					.getInstance()
					.getInformationDialog(
							R.string.dialog_information_my_flower_success_added_correct,
							this);
			addedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					correctItDialog.show();
				}
			});
			correctItDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
				}
			});
			addedDialog.show();

		} else if (resultCode == FlowerActivity.RESULT_CODE_NEW_TEMPLATE) {
			// Looks up the newly created template by the returned id and asks whether to send it,
			// then removes the id from the result Intent.
			if (data.hasExtra("templateId")) {
				TemplatePojo template = DatabaseManager.getInstance(this)
						.getFlowersDAO().getTemplate(data
						.getLongExtra("templateId", -1));
				DialogUtility.getInstance().getAskToSendTemplateDialog(
						template, this).show();
				data.removeExtra("templateId");
			}
		} else if (requestCode == FlowerActivity.RESULT_CODE_SEND) {
			// Drops a filename extra from this screen's own Intent.
			if (getIntent().hasExtra("filename")) {
				getIntent().removeExtra("filename");
			}
		} else if (resultCode == FlowerActivity.RESULT_CODE_ADDED_TO_MY_FLOWERS) {
			Dialog info = DialogUtility.getInstance().getInformationDialog(
					R.string.dialog_information_my_flower_success_added, this);
			info.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The type's strategy first builds its list with this activity, then its items are
		// appended to the list the adapter shows.
		StrategyManager.getInstance().getStrategy(currentType).initList(this);
		list
				.addAll(StrategyManager.getInstance().getStrategy(currentType)
						.getList());
		// Restores the first visible row saved at the last pause or stop.
		getListView().setSelection(lastSavedFirstItemPosition);
		simpleAdapter.notifyDataSetChanged();
		// Reapplies the last search text, which is still null on the first resume.
		simpleAdapter.setData(catalogFilter.performFiltering(lastSearched));
		simpleAdapter.notifyDataSetChanged();
		// Reset so the next pause saves and clears state unless another screen is opened from
		// here.
		changingIntent = false;
		// The theme background is reloaded on each resume and configuration change, so a theme
		// chosen elsewhere applies on return.
		findViewById(R.id.main_view)
				.setBackgroundDrawable(
						getResources().getDrawable(
								SettingsManager.getInstance(this)
										.getThemeBackgroundResource()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		findViewById(R.id.main_view)
				.setBackgroundDrawable(
						getResources().getDrawable(
								SettingsManager.getInstance(this)
										.getThemeBackgroundResource()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped while a screen opened from here is in front.
		if (!changingIntent) {
			lastSavedFirstItemPosition = getListView()
					.getFirstVisiblePosition();
			StrategyManager.getInstance().getStrategy(currentType)
					.clearList();
			list.clear();
			lastSearched = searchEdit.getText().toString();
			// After the list is cleared, the adapter's data is reset through the filter with null
			// text.
			simpleAdapter.setData(catalogFilter.performFiltering(null));
			simpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unlike onPause, this always saves the position and search text and clears the list, so
		// onResume rebuilds it after any child screen.
		lastSavedFirstItemPosition = getListView().getFirstVisiblePosition();
		StrategyManager.getInstance().getStrategy(currentType).clearList();
		list.clear();
		lastSearched = searchEdit.getText().toString();
		simpleAdapter.setData(catalogFilter.performFiltering(null));
		simpleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation is delegated to DialogUtility by id.
		return DialogUtility.getInstance().getDialog(id, this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Relabels only once after forseChangeLabels; the cast requires each dialog prepared here
		// to be an AlertDialog.
		if (isForseChangeLabelsForAlertDialog) {
			DialogUtility.getInstance().setTextLabelsForAddFlowerDialog(
					(AlertDialog) dialog);
			isForseChangeLabelsForAlertDialog = false;
		}
	}

	public SimpleAdapter getSimpleAdapter() {
		return simpleAdapter;
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return list;
	}

	/**
	 * Only raises flags; the menu and dialogs apply new labels the next time they open.
	 */
	public void forseChangeLabels() {
		isForseChangeLabelsForMenuItem = true;
		isForseChangeLabelsForAlertDialog = true;
	}

	public String getSelect() {
		return select;
	}

	public HashMap<Long, Integer> getSelectValues() {
		return selectValues;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !NO_MENU.equals(getIntent().getStringExtra(PARAM_MENU))
				&& findViewById(R.id.searchBar).getVisibility() != View.VISIBLE) {
			// With the search bar shown, Back only closes it, in onKeyUp.
			Utility.getInstance().showDialogBeforeAppExit(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}

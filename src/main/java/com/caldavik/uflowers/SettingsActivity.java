/*
 * Shows the settings screen. Each row's label is read from the shared SettingsManager, and each
 * click listener changes one setting and redraws its label; the theme, notification, calendar sync
 * and about rows open other activities instead. Settings are saved whenever the screen stops. A
 * language change runs on a worker thread started from the language row: it switches the manager's
 * language, applies the matching Locale and forces a database update, then posts a message to a
 * handler made on the UI thread. That handler re-applies the locale, relabels the other open
 * screens and this one, and closes the wait dialog.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;

import java.util.Locale;

/**
 * Acts as its own Runnable so the language row can start a Thread on this instance;
 * forseChangeLabels, from LocalBasedActivity, is the relabel hook the handler calls.
 */
public class SettingsActivity extends Activity implements Runnable, LocalBasedActivity {

	/**
	 * Obtained from the application context in onCreate and used by every listener, label getter
	 * and the worker thread; onStop saves it.
	 */
	private SettingsManager settingsManager;
	/**
	 * Must be created on the UI thread in onCreate before any language click, because run() sends
	 * its message through it from the worker thread and handleMessage then touches views.
	 */
	private LanguageChangeHandler handler;
	/**
	 * Assigned on each language click and dismissed by the handler once relabelling is done; it
	 * stays null until the first click.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Static, so it is shared by every instance: set after relabelling and cleared by onMenuOpened
	 * once the menu title has been refreshed.
	 */
	private static boolean isForseChangeLabelsForMenuItem = false;

	/** Called when the activity is first created */
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Utility.getInstance().setLocaleForApplication(getBaseContext());
		setContentView(R.layout.settings);

		settingsManager = SettingsManager.getInstance(getApplicationContext());

		handler = new LanguageChangeHandler();

		// Each setup call fills its row's current label from the manager and attaches the
		// listener, so settingsManager must be assigned above first.
		setOnClickListenerForKindOfSorting();
		setOnClickListenerForDirectionOfSorting();
		setOnClickListenerForFirstDayOfWeek();
		setOnClickListenerForSynchronizeWithEMail();
		setOnClickListenerForDesign();
		setOnClickListenerForLanguage();
		setOnClickListenerForNotification();
		
		// The background comes from the stored theme and is set only here, so a theme picked in
		// SettingsDesignActivity shows on this screen only once it is created again.
		findViewById(R.id.settings_content).setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The theme label is refreshed on every start rather than in onCreate, so it picks up a
		// theme changed in SettingsDesignActivity when this screen comes back into view.
		TextView theme = (TextView) findViewById(R.id.design_id);
		theme.setText(getStringForTheme());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persists whatever the listeners changed each time the screen leaves view, including when
		// another settings screen is opened on top.
		settingsManager.saveValues();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent aboutIntent = new Intent(this, AboutActivity.class);

		// Only the about item is handled; returning false for others lets the framework keep
		// processing them.
		switch (item.getItemId()) {
		case R.id.settings_about:
			startActivity(aboutIntent);
			return true;
		default:
			return false;
		}
	}

	private void setOnClickListenerForLanguage() {
		TextView language = (TextView) findViewById(R.id.language_id);
		language.setText(getStringForLanguage());

		final Resources res = getResources();
		findViewById(R.id.language).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Indeterminate and not cancelable, so the user cannot dismiss it; it
						// closes only when the handler dismisses it after run() finishes.
						waitDialog = ProgressDialog.show(SettingsActivity.this,
								res.getText(R.string.wait_title),
								res.getText(R.string.waite_body), true, false);
						// The language work runs off the UI thread while the wait dialog is shown.
						Thread th = new Thread(SettingsActivity.this);
						th.start();
					}
				});
	}

	@Override
	public void run() {
		// Runs on the worker thread: the language is switched in the manager first so
		// updateConfigForLocale reads the new value, then the database update is forced, and only
		// then is the handler told to refresh labels.
		settingsManager.changeLanguage();
		updateConfigForLocale(new Configuration());
    DatabaseManager.getInstance(this).forceUpdate();

		handler.sendEmptyMessage(0);
	}

	private void updateConfigForLocale(Configuration config) {
		// Any language other than Russian maps to "en", as in setLocaleForApplication.
		String languageCode = settingsManager.getLanguageInt() != SettingsManager.Language.RUSSIAN ? "en" 
				: "ru";
		
		// The default Locale and this context's resources both take the new locale, so later
		// getString calls here return text in the new language.
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		config.locale = locale;
		this.getBaseContext().getResources().updateConfiguration(config,
				this.getBaseContext().getResources().getDisplayMetrics());
	}

	private void setOnClickListenerForDesign() {
		findViewById(R.id.design).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent flowerIntent = new Intent(v.getContext(), SettingsDesignActivity.class);
				// The theme label is refreshed in onStart once this screen returns to view.
				startActivityForResult(flowerIntent, 0);
			}
		});
	}
	
	private void setOnClickListenerForNotification() {
		findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), SettingsNotificationActivity.class));
			}
		});
	}

	private void setOnClickListenerForSynchronizeWithEMail() {
		findViewById(R.id.synchronize_with_calendar_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent googleCal = new Intent(v.getContext(), GoogleCalendarActivity.class);
				startActivity(googleCal);
			}
		});
	}

	private void setOnClickListenerForFirstDayOfWeek() {
		final TextView firstDayOfWeek = (TextView) findViewById(R.id.first_day_of_week_id);
		firstDayOfWeek.setText(getStringForFirstDayOfWeek());

		findViewById(R.id.first_day_of_week).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The manager's value is changed with no argument, then the label is read
						// back from it, so it shows what the manager now holds.
						settingsManager.setFirstDayOfWeekInt();
						firstDayOfWeek.setText(getStringForFirstDayOfWeek());
					}
				});
	}

	private void setOnClickListenerForDirectionOfSorting() {
		final TextView directionOfSorting = (TextView) findViewById(R.id.direction_of_sorting_id);
		directionOfSorting.setText(getStringForDirectionOfSorting());
		findViewById(R.id.direction_of_sorting)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// As with the first day of week, the manager changes the direction and the
						// label is re-read from it.
						settingsManager.setDirectionOfSortingInt();
						directionOfSorting
								.setText(getStringForDirectionOfSorting());
					}
				});
	}

	private void setOnClickListenerForKindOfSorting() {
		final TextView kindOfSorting = (TextView) findViewById(R.id.kind_of_sorting_id);
		kindOfSorting.setText(getStringForKindOfSorting());
		findViewById(R.id.kind_of_sorting).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// A new dialog is built on each click; each of its three options stores
						// one sorting kind, redraws the row's label and cancels the dialog.
						final Dialog dialog = new Dialog(SettingsActivity.this);
						dialog.setContentView(R.layout.settings_kind_of_sorting_dialog);
						
						dialog.findViewById(R.id.preferences_kind_of_sorting_added_date).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										settingsManager.setKindOfSortingInt(SettingsManager.KindOfSorting.ADDED_DATE);
										kindOfSorting.setText(getStringForKindOfSorting());
										dialog.cancel();
									}
								});
						dialog.findViewById(R.id.preferences_kind_of_sorting_name).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										settingsManager.setKindOfSortingInt(SettingsManager.KindOfSorting.NAME);
										kindOfSorting.setText(getStringForKindOfSorting());
										dialog.cancel();
									}
								});
						dialog.findViewById(R.id.preferences_kind_of_sorting_placement).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										settingsManager.setKindOfSortingInt(SettingsManager.KindOfSorting.PLACEMENT);
										kindOfSorting.setText(getStringForKindOfSorting());
										dialog.cancel();
									}
								});
						dialog.show();
					}
				});
	}

	private CharSequence getStringForLanguage() {
		// Any value other than Russian or English shows empty text; the other label getters below
		// follow the same rule for their own options.
		return settingsManager.getLanguageInt() == SettingsManager.Language.RUSSIAN ? getApplicationContext()
				.getString(R.string.preferences_language_russian) : settingsManager.getLanguageInt() == SettingsManager.Language.ENGLISH ? getApplicationContext()
				.getString(R.string.preferences_language_english) : "";
	}

	private String getStringForKindOfSorting() {
		return settingsManager.getKindOfSortingInt() == SettingsManager.KindOfSorting.ADDED_DATE ? getApplicationContext()
				.getString(R.string.preferences_kind_of_sorting_added_date)
				: settingsManager.getKindOfSortingInt() == SettingsManager.KindOfSorting.NAME ? getApplicationContext()
						.getString(R.string.preferences_kind_of_sorting_name)
						: settingsManager.getKindOfSortingInt() == SettingsManager.KindOfSorting.PLACEMENT ? getApplicationContext()
								.getString(
										R.string.preferences_kind_of_sorting_placement)
								: "";
	}

	private CharSequence getStringForDirectionOfSorting() {
		return settingsManager.getDirectionOfSortingInt() == SettingsManager.DirectionOfSorting.ASCENDING ? getApplicationContext()
				.getString(
						R.string.preferences_direction_of_sorting_ascending)
				: settingsManager.getDirectionOfSortingInt() == SettingsManager.DirectionOfSorting.DESCENDING ? getApplicationContext()
						.getString(
								R.string.preferences_direction_of_sorting_descending)
						: "";
	}

	private CharSequence getStringForFirstDayOfWeek() {
		return settingsManager.getFirstDayOfWeekInt() == SettingsManager.FirstDayOfWeek.MONDAY ? getApplicationContext()
				.getString(R.string.preferences_first_day_of_week_monday)
				: settingsManager.getFirstDayOfWeekInt() == SettingsManager.FirstDayOfWeek.SUNDAY ? getApplicationContext()
						.getString(R.string.preferences_first_day_of_week_sunday)
						: "";
	}

	private CharSequence getStringForTheme() {

		return settingsManager.getThemeInt() == SettingsManager.Theme.THEME1 ? getApplicationContext()
				.getString(R.string.preferences_design_theme1)
				: settingsManager.getThemeInt() == SettingsManager.Theme.THEME2 ? getApplicationContext()
						.getString(R.string.preferences_design_theme2) : "";
	}

	@Override
	public void forseChangeLabels() {
		// Re-reads every static label and every value label from resources so the screen matches
		// the language now applied; the handler calls it after the locale is reset.
		Resources res = this.getResources();

		((TextView) findViewById(R.id.sorting)).setText(res
				.getText(R.string.preferences_sorting));
		((TextView) findViewById(R.id.sort_by)).setText(res
				.getText(R.string.preferences_kind_of_sorting));
		((TextView) findViewById(R.id.kind_of_sorting_id))
				.setText(getStringForKindOfSorting());
		((TextView) findViewById(R.id.sort_order)).setText(res
				.getText(R.string.preferences_direction_of_sorting));
		((TextView) findViewById(R.id.direction_of_sorting_id))
				.setText(getStringForDirectionOfSorting());
		((TextView) findViewById(R.id.first_day_label)).setText(res
				.getText(R.string.preferences_first_day_of_week));
		((TextView) findViewById(R.id.first_day_of_week_id))
				.setText(getStringForFirstDayOfWeek());
		((TextView) findViewById(R.id.sync_label)).setText(res
				.getText(R.string.preferences_synchronize_with_calendar));
		((TextView) findViewById(R.id.synchronize_with_calendar_email_id))
		.setText(res
				.getText(R.string.preferences_synchronize_with_calendar_email));
		((TextView) findViewById(R.id.design_lbl)).setText(res
				.getText(R.string.preferences_design));
		((TextView) findViewById(R.id.design_id)).setText(getStringForTheme());
		((TextView) findViewById(R.id.landuage_lbl)).setText(res
				.getText(R.string.preferences_language));
		((TextView) findViewById(R.id.language_id))
				.setText(getStringForLanguage());
		((TextView) findViewById(R.id.notification)).setText(res
				.getText(R.string.preferences_notification));
		// The options menu keeps its old title until opened, so the flag asks onMenuOpened to
		// retitle it.
		isForseChangeLabelsForMenuItem = true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(isForseChangeLabelsForMenuItem) { 
			// Retitles the first menu item with the about string from the newly applied resources.
			menu.getItem(0).setTitle(R.string.settings_about);
			isForseChangeLabelsForMenuItem = false;
		}
		return super.onMenuOpened(featureId, menu);
	}

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the first back event shows the exit dialog and is consumed; held-key repeats, with a
      // nonzero repeat count, and other keys go to the superclass.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          Utility.getInstance().showDialogBeforeAppExit(this);
          return true;
      }

      return super.onKeyDown(keyCode, event);
  }

	/**
	 * Created in onCreate, so its messages are handled on the UI thread, where views of this and
	 * the other screens may be changed.
	 */
	private class LanguageChangeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Re-applies the locale on this context before relabelling so the labels use the new
			// language's resources.
			Utility.getInstance().setLocaleForApplication(getBaseContext());
			
			MainActivity.getInstance().forseChangeLabels();
			// These screens are relabelled only when their static instance is non-null.
			if (ToDoAvtivity.getInstance() != null)
				ToDoAvtivity.getInstance().forseChangeLabels();
			if (CalendarActivity.getInstance() != null)
				CalendarActivity.getInstance().forseChangeLabels();
			if (CatalogActivity.getInstance() != null)
				CatalogActivity.getInstance().forseChangeLabels();
			SettingsActivity.this.forseChangeLabels();
			// The dialog is dismissed last, after every screen is relabelled.
			if (waitDialog != null)
				waitDialog.dismiss();
		}
	}

}

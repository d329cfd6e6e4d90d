/*
 * Lets the user pick one of two themes. Each theme row opens a confirmation dialog: its OK stores
 * that theme in the shared SettingsManager and then shows an information dialog, while Cancel just
 * closes it. The background is set once from the stored theme, so picking a theme does not restyle
 * this screen while it is open.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * Class for change theme
 *
 */
public class SettingsDesignActivity extends Activity {
	
	private SettingsManager settingsManager;
	/**
	 * All four builders stay null until setUpInfoDialogs runs; each show() makes a new dialog from
	 * the same builder, so one builder serves every click.
	 */
	private AlertDialog.Builder builderTheme1 = null;
	private AlertDialog.Builder builderTheme1Info = null;
	private AlertDialog.Builder builderTheme2 = null;
	private AlertDialog.Builder builderTheme2Info = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle state) {
		super.onCreate(state);
		Utility.getInstance().setLocaleForApplication(getBaseContext());
		
		// Obtained before the listeners are attached, since the OK buttons write the chosen theme
		// into it.
		settingsManager = SettingsManager.getInstance(getApplicationContext());
		 
        setContentView(R.layout.settings_design);
        setOnClickListenerForTheme1();
        setOnClickListenerForTheme2();
        findViewById(R.id.settings_design_content).setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
        // Builders are set up after the listeners are attached, which works because the listeners
        // read the builder fields only when a row is clicked.
        setUpInfoDialogs();
    }
    
	private void setOnClickListenerForTheme2() {
		findViewById(R.id.theme_2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builderTheme2.show();
			}
		});	
		
		
	}
	
	private void setOnClickListenerForTheme1() {
		findViewById(R.id.theme_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builderTheme1.show();
			}
		});	
	}
	
	/**
	 * Prepare dialogs
	 */
	private void setUpInfoDialogs() {
		builderTheme1 = new AlertDialog.Builder(this);
		builderTheme1.setMessage(getApplicationContext().getString(
				R.string.preferences_apply_theme));
		
		// The information builder exists before the theme dialog's OK button can run, and that
		// button shows it right after storing the theme.
		builderTheme1Info = new AlertDialog.Builder(this);
		builderTheme1Info.setMessage(getApplicationContext().getString(
				R.string.preferences_theme_information_after_apply));
		builderTheme1Info.setPositiveButton(getApplicationContext().getString(
				R.string.preferences_button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		builderTheme1.setPositiveButton(getApplicationContext().getString(
				R.string.preferences_button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The first theme is stored before the dialog closes, then the information
						// dialog follows. Each show() builds a new dialog from the builder.
						settingsManager.setThemeInt(SettingsManager.Theme.THEME1);
						dialog.cancel();
						builderTheme1Info.show();
					}
				});
		builderTheme1.setNegativeButton(getApplicationContext().getString(
				R.string.preferences_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		builderTheme2Info = new AlertDialog.Builder(this);
		builderTheme2Info.setMessage(getApplicationContext().getString(
				R.string.preferences_theme_information_after_apply));
		builderTheme2Info.setPositiveButton(getApplicationContext().getString(
				R.string.preferences_button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		
		builderTheme2 = new AlertDialog.Builder(this);
		builderTheme2.setMessage(getApplicationContext().getString(
				R.string.preferences_apply_theme));
		builderTheme2.setPositiveButton(getApplicationContext().getString(
				R.string.preferences_button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The second theme is stored, in the same way as the first above.
						settingsManager.setThemeInt(SettingsManager.Theme.THEME2);
						dialog.cancel();
						builderTheme2Info.show();
					}
				});
		builderTheme2.setNegativeButton(getApplicationContext().getString(
				R.string.preferences_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

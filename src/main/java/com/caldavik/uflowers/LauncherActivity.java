package com.caldavik.uflowers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.caldavik.uflowers.db.DatabaseManager;

import java.util.Locale;

/**
 * Activity that represents Splash Screen of the application. As it implies -
 * it's just a simple view and should be used only once
 */
public class LauncherActivity extends Activity {

    // wait period in ms
    private static final long WAIT_PERIOD = 2000;
    private SettingsManager settingsManager;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are read before the locale is applied, so a new install follows the device
        // language instead of the unread default.
        SettingsManager.getInstance(getApplicationContext()).initValues();
        Utility.getInstance().setLocaleForApplication(getBaseContext());
        setContentView(R.layout.launch);
        handler = new Handler();

        // The posted Runnable runs on the main thread after WAIT_PERIOD, while the splash layout
        // stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsManager = SettingsManager.getInstance(getApplicationContext());

                settingsManager.initValues();

                String locale = "ru";
                // Any language setting other than Russian selects English.
                if (settingsManager.getLanguageInt() != SettingsManager.Language.RUSSIAN) {
                    locale = "en";
                }
                Locale myLocale = new Locale(locale);
                Locale.setDefault(myLocale);
                // Only the locale is set on the new Configuration before it is applied to the base
                // context's resources.
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());

                // The return value is ignored. The call only creates the database manager before
                // the main screen opens.
                DatabaseManager.getInstance(LauncherActivity.this);
                startMainActivity();
            }
        }, WAIT_PERIOD);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View launchLogo = findViewById(R.id.logobackground);
        launchLogo.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.background));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the wait is over (Back): the main screen is not opened.
        handler.removeCallbacksAndMessages(null);
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent(this,
                MainActivity.class);
        startActivity(mainIntent);
        // Removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }
}

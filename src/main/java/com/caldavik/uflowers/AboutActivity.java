/*
 * Shows the about screen in the app's locale and turns the mail and site texts into tappable
 * links.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class AboutActivity extends Activity {

    private static final String PREFIX_SITE = "http://";
    private static final String PREFIX_EMAIL = "mailto:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.getInstance().setLocaleForApplication(getBaseContext());
        setContentView(R.layout.about);
        TextView mail = (TextView) findViewById(R.id.about_mail);
        TextView site = (TextView) findViewById(R.id.about_site);
        // Each view's own text is compiled as the pattern, so the shown text becomes one link with
        // the mailto or http scheme put in front.
        Linkify.addLinks(mail, Pattern.compile(mail.getText().toString()), PREFIX_EMAIL);
        Linkify.addLinks(site, Pattern.compile(site.getText().toString()), PREFIX_SITE);
    }

}

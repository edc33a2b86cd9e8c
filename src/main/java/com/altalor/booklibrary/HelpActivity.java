/*
 * Shows a typing help screen. The action bar gets a custom title layout and an up arrow. Each
 * Telugu label is passed through Utility.toASCII and shown in the app's font, with the heading
 * bolded. A banner ad is loaded at the bottom. Choosing the home item finishes the activity.
 */
package com.altalor.booklibrary;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.altalor.booklibrary.utils.Utility;
import com.google.android.gms.ads.AdView;
import com.sathish.CommonLib.AdManager;

public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        // The custom title view replaces the standard title, which is hidden; the up arrow routes
        // to android.R.id.home.
        actionBar.setCustomView(R.layout.custom_title);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        setContentView(R.layout.helpdialog);

        Typeface teluguFont = Utility.getFont(this);
        TextView title = findViewById(R.id.dialog_title);
        title.setTypeface(teluguFont);
        // Every label on this screen is converted with Utility.toASCII and displayed with the font
        // from Utility.getFont.
        title.setText(Utility.toASCII(HelpActivity.this, "టైపింగ్ సహాయం"));

        TextView exampleText = findViewById(R.id.exampleText);
        exampleText.setTypeface(teluguFont);

        String str = Utility.toASCII(HelpActivity.this, "ఉదాహరణలు");
        Spannable textSpan = new SpannableString(str);
        // Bold covers the whole string, from 0 to its length; exclusive-exclusive means text
        // inserted at either end would not become bold.
        textSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        exampleText.setText(textSpan);
        TextView example1 = findViewById(R.id.example1);
        example1.setTypeface(teluguFont);
        str = Utility.toASCII(HelpActivity.this, "ఆవు ");
        textSpan = new SpannableString(str);
        example1.setText(textSpan);
        TextView example2 = findViewById(R.id.example2);
        example2.setTypeface(teluguFont);

        example2.setText(Utility.toASCII(HelpActivity.this, "వర్షము "));

        TextView example3 = findViewById(R.id.example3);
        example3.setTypeface(teluguFont);

        example3.setText(Utility.toASCII(HelpActivity.this, "ఇల్లు "));

        AdView adView = findViewById(R.id.adView);
        // Loads a banner into the layout's AdView through AdManager.
        AdManager adManager = new AdManager(this, adView);
        adManager.loadBanner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) item closes the screen.
                this.finish();
                break;
        }
        super.onOptionsItemSelected(item);
        // true is returned for every item, after super has run.
        return true;
    }

}

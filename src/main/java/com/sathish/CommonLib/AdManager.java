/*
 * Shows an activity's banner AdView: the constructor stores the view, and loadBanner makes it
 * visible.
 */
package com.sathish.CommonLib;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * Loads the banner of an activity's AdView.
 */
public class AdManager {

    private final AdView adView;

    public AdManager(Activity activity, AdView adView) {
        this.adView = adView;
    }

    public void loadBanner() {
        adView.setVisibility(View.VISIBLE);
    }
}

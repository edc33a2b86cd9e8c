/*
 * Robolectric tests of Remove Ads. With no store, a purchase fails with a toast, the banner stays
 * and nothing is saved. A purchase recorded through IabHelper before start hides the banner and
 * stores RemoveAds in the activity's preferences. That flag alone keeps the banner hidden on later
 * starts.
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.altalor.booklibrary.billing.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemoveAdsTest extends AppTestBase {

    private int banner() {
        return activity.findViewById(R.id.adView).getVisibility();
    }

    private SharedPreferences saved() {
        return activity.getSharedPreferences(activity.getLocalClassName(), 0);
    }

    @Test
    public void removeAdsWithNoStoreSaysSoAndKeepsTheBanner() {
        start();
        assertEquals(View.VISIBLE, banner());
        drawer("Remove Ads");
        // Only the prefix is checked; the rest of the toast text comes from the failed purchase.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
        assertEquals(View.VISIBLE, banner());
        assertFalse(saved().getBoolean("RemoveAds", false));
    }

    @Test
    public void aRecordedPurchaseHidesTheBannerAndIsRemembered() {
        IabHelper.recordPurchase("remove_ads");
        start();
        assertEquals(View.GONE, banner());
        assertTrue(saved().getBoolean("RemoveAds", false));

        // The recorded purchase is cleared before the second start, so only the saved flag can
        // keep the banner hidden.
        IabHelper.recordPurchase(null);
        controller.pause().stop().destroy();
        start();
        assertEquals(View.GONE, banner());
        // billing is skipped, so Remove Ads has nothing to start
        drawer("Remove Ads");
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

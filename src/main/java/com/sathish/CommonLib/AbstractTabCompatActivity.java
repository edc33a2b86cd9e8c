package com.sathish.CommonLib;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

/**
 * An activity with a drawer of screens (nav_drawer_items) beside the content frame
 * frame_container, and a banner ad below it. A drawer click hands its position to displayView; a
 * fresh start shows position 0.
 */
public abstract class AbstractTabCompatActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected String[] navMenuTitles;
    protected ListView mDrawerList;
    protected DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, navMenuTitles));
        mDrawerList.setOnItemClickListener(this);

        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayView(position);
    }

    /**
     * Back returns from a drawer screen (a framework fragment on the back stack) before it leaves.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the screen of the drawer item at position.
     */
    public abstract void displayView(int position);

    /**
     * Shows and loads the banner, or hides it.
     */
    public void enableAds(Bundle savedInstanceState, boolean enable) {
        AdView adView = findViewById(R.id.adView);
        if (enable) {
            new AdManager(this, adView).loadBanner();
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Locks the drawer closed, or unlocks it.
     */
    public void enableDisableDrawer(boolean enable) {
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}

package com.altalor.booklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.Telugu_Khristhava_Keerthanalu.KeerthanaluMyActivity;
import com.altalor.booklibrary.billing.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launch intent and drives it as a user would: drawer items, list taps,
 * menu items, the verse action mode.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;
    protected ActivityController<KeerthanaluMyActivity> controller;
    protected KeerthanaluMyActivity activity;

    @Before
    public void runTasksInline() {
        // AsyncTask work runs where it is started; its results arrive on the next idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // helpers that a test or a screen still holds leave their databases to the garbage collector: no leak reports
        dalvik.system.CloseGuard.setEnabled(false);
        IabHelper.recordPurchase(null);
        context = RuntimeEnvironment.getApplication();
    }

    protected KeerthanaluMyActivity start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(KeerthanaluMyActivity.class, launch).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the drawer item with this title. */
    protected void drawer(String title) {
        ListView list = activity.findViewById(com.sathish.CommonLib.R.id.list_slidermenu);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected String header() {
        return ((TextView) activity.findViewById(R.id.heading)).getText().toString();
    }

    protected ListView list(Activity in) {
        return in.findViewById(R.id.listView1);
    }

    /** The text of each row of the list, or of one view id inside each row. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return rows;
    }

    protected List<String> verses() {
        return rows(list(activity), R.id.verseItem);
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** The verse action mode that the reading view started, or null. */
    protected ActionMode actionMode() throws Exception {
        Field mode = TeluguBibleFragment.class.getDeclaredField("mMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(screen());
    }

    protected void action(int itemId) throws Exception {
        actionMode().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}

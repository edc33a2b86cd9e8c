package com.altalor.Telugu_Khristhava_Keerthanalu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.altalor.booklibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start on its host, Robolectric (README: the start command): does the launcher's part,
 * lets the first lesson load and prints the home screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the given code leaves some cursors to the garbage collector: no leak reports
        dalvik.system.CloseGuard.setEnabled(false);
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(KeerthanaluMyActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started: " + launch.getComponent().getClassName());
        TextView header = activity.findViewById(R.id.heading);
        System.out.println("Header: " + header.getText());
        ListView drawer = activity.findViewById(com.sathish.CommonLib.R.id.list_slidermenu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            items.append(i > 0 ? " | " : "").append(drawer.getItemAtPosition(i));
        }
        System.out.println("Drawer: " + items);
        ListView verses = activity.findViewById(R.id.listView1);
        for (int i = 0; i < verses.getChildCount(); i++) {
            TextView row = verses.getChildAt(i).findViewById(R.id.verseItem);
            System.out.println("Row: " + row.getText().toString().replace("\n", " / "));
        }
    }
}

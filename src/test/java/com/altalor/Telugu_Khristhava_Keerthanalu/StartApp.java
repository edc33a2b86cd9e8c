package com.altalor.Telugu_Khristhava_Keerthanalu;

import android.widget.ListView;

import com.altalor.booklibrary.AppTestBase;

import org.junit.Test;

/**
 * The app's start on its host, Robolectric (README: the start command): does the launcher's part,
 * lets the first lesson load and prints the home screen. Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void showHomeScreen() {
        start();
        System.out.println("Started: " + activity.getComponentName().getClassName());
        System.out.println("Header: " + header());
        ListView drawer = activity.findViewById(com.sathish.CommonLib.R.id.list_slidermenu);
        System.out.println("Drawer: " + String.join(" | ", rows(drawer, 0)));
        for (String row : verses()) {
            System.out.println("Row: " + row.replace("\n", " / "));
        }
    }
}

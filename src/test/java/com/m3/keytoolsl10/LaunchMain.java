/*
 * Runs the app under Robolectric. It resolves the launcher activity from the package manager
 * instead of naming a class, builds it through setup(), and prints each main-list row with
 * MainActivityTest.row.
 */
package com.m3.keytoolsl10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the launcher does, and prints each row of its main list
 * (title=mapping, and the package where the mapping is an app).
 * Run it with: mvn test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The later cast to MainActivity holds only while the launcher entry is MainActivity;
        // otherwise the run ends with a ClassCastException.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        ListView listView = activity.findViewById(R.id.listView);
        for (int i = 0; i < listView.getCount(); i++) {
            System.out.println(MainActivityTest.row((MainActivity) activity, i));
        }
    }
}

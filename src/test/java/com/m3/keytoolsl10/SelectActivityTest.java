/*
 * Tests the path from a tap on the main list to a saved mapping. openRow clicks a MainActivity
 * row, takes the SelectActivity intent that the click queued, and builds that activity. tap then
 * clicks a row in either the key-name list or the ShortcutFragment's app list. Results are checked
 * in keytool.json, in MainService.keyJsonObject, and in MainActivity after pause().resume().
 * installLauncherApp, which MainActivityTest and ServiceTest also use, makes a fake app show up in
 * launcher queries.
 */
package com.m3.keytoolsl10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
    /**
     * setUp builds this again for every test, and openRow reads the next activity it started.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // A device has been up for longer than OnSingleClickListener's 600 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps row i of the main list and starts the SelectActivity that the tap asks for. */
    private ActivityController<SelectActivity> openRow(int i) {
        ListView listView = main.get().findViewById(R.id.listView);
        // The click goes straight to the view that the adapter built, so the listener attached to
        // that view handles it.
        listView.getAdapter().getView(i, null, listView).performClick();
        // This is null if the click was dropped, and the test then fails at getComponent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the title and index extras that SelectActivity.onCreate reads.
        return Robolectric.buildActivity(SelectActivity.class, intent).setup();
    }

    /** Taps the row of listView whose view shows text. */
    private static void tap(ListView listView, int textId, String text) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // Only the text under textId is compared and the first match wins: item_title for key
            // names, item_package for apps.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Reached when no row shows the text, for example when the app list does not include the
        // installed package.
        throw new AssertionError("no row " + text);
    }

    /** Installs an app with a launcher activity in Robolectric's package manager. */
    static void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a label without any resource lookup; the main list later
        // shows it as "Scanner".
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        // Installing a package alone does not make it a launcher entry; the MAIN action with the
        // LAUNCHER category is what launcher-activity queries match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void choosingAKeyFunctionMapsTheRow() throws Exception {
        SelectActivity select = openRow(1).get();
        // Row 1 is Volume down, and its title becomes the activity's title.
        assertEquals("Volume down", select.getTitle().toString());

        tap(select.findViewById(R.id.listView), R.id.item_title, "F1");

        // One choice finishes the activity and updates both the file and MainService's in-memory
        // object, so the service needs no reload.
        assertTrue(select.isFinishing());
        assertEquals("F1", MainActivityTest.storedMapping().getString("Volume down"));
        assertEquals("F1", MainService.keyJsonObject.getString("Volume down"));
        main.pause().resume();
        assertEquals("Volume down=F1", MainActivityTest.row(main.get(), 1));
    }

    @Test
    public void choosingAnAppMapsTheRowToItsPackage() throws Exception {
        installLauncherApp("com.example.scanner", "Scanner");

        SelectActivity select = openRow(3).get();
        // The ShortcutFragment is the only fragment, and its own listView holds the apps.
        ListView apps = select.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.listView);
        tap(apps, R.id.item_package, "com.example.scanner");

        assertTrue(select.isFinishing());
        assertEquals("com.example.scanner", MainActivityTest.storedMapping().getString("F1"));
        main.pause().resume();
        // Row 3 is F1, and the main list shows the app label followed by its package.
        assertEquals("F1=Scanner com.example.scanner", MainActivityTest.row(main.get(), 3));
    }

    @Test
    public void aRecreatedSelectActivityStillMapsItsRow() throws Exception {
        installLauncherApp("com.example.scanner", "Scanner");
        ActivityController<SelectActivity> select = openRow(3);

        // The activity is destroyed and rebuilt with saved state; because of the
        // savedInstanceState check in onCreate, only the restored fragment is present, so the
        // count is exactly one.
        select.recreate();

        List<Fragment> fragments = select.get().getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        // The restored fragment still carries index 3, so this tap writes F1.
        tap(fragments.get(0).requireView().findViewById(R.id.listView), R.id.item_package, "com.example.scanner");
        assertEquals("com.example.scanner", MainActivityTest.storedMapping().getString("F1"));
    }

    @Test
    public void tapsWithin600msOfTheLastOneAreDropped() {
        final int[] taps = {0};
        OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            void onSingleClick(View v) {
                taps[0]++;
            }
        };
        // Taps come at 0, 400, 900 and 1501 ms.
        listener.onClick(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        listener.onClick(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        listener.onClick(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(601));
        listener.onClick(null);

        // The 400 ms tap is dropped. The 900 ms tap is also dropped, because it comes 500 ms after
        // the dropped one. The last tap is 601 ms after the one before it and counts. This shows
        // the window is measured from the last tap, whether it was counted or not.
        assertEquals(2, taps[0]);
    }
}

/*
 * Tests MainActivity against its keytool.json store. Each test builds the activity and sometimes
 * rewrites the file behind it, then calls pause().resume() so the list is read again. It checks
 * results both in freshly built row views and in the stored JSON. keyFile, storedMapping and row
 * are package-level helpers that SelectActivityTest, ServiceTest and LaunchMain also call.
 */
package com.m3.keytoolsl10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** keytool.json where the app keeps it. */
    static File keyFile() {
        // The storage state decides the directory; if the wrong one were picked, storedMapping
        // would read a file that was never written.
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return new File(mounted ? RuntimeEnvironment.getApplication().getExternalFilesDir(null)
                : RuntimeEnvironment.getApplication().getFilesDir(), "keytool.json");
    }

    static JSONObject storedMapping() throws Exception {
        // Reads the whole file as UTF-8 and parses it, and throws if the app has not written the
        // file yet.
        return new JSONObject(new String(Files.readAllBytes(keyFile().toPath()), "UTF-8"));
    }

    /** Title, mapping and, when shown, package of row i of the main list. */
    static String row(MainActivity activity, int i) {
        ListView listView = activity.findViewById(R.id.listView);
        // Builds a fresh view from the adapter instead of taking a ListView child, so it works
        // even when the list has not been laid out.
        View row = listView.getAdapter().getView(i, null, listView);
        TextView item_package = row.findViewById(R.id.item_package);
        // For example, F1 mapped to an installed app gives "F1=Scanner com.example.scanner"; the
        // package part is added only while item_package is VISIBLE.
        return ((TextView) row.findViewById(R.id.item_title)).getText() + "=" + ((TextView) row.findViewById(R.id.item_name)).getText()
                + (item_package.getVisibility() == View.VISIBLE ? " " + item_package.getText() : "");
    }

    @Test
    public void newInstallListsElevenDefaultTitlesAndWritesThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView listView = activity.findViewById(R.id.listView);
        // On the default Robolectric model the list has 11 titles, with Volume up first and Action
        // last.
        assertEquals(11, listView.getAdapter().getCount());
        assertEquals("Volume up=Default", row(activity, 0));
        assertEquals("Action=Default", row(activity, 10));
        JSONObject stored = storedMapping();
        // The defaults are written straight away, one entry per title, each set to Default.
        assertEquals(11, stored.length());
        assertEquals("Default", stored.getString("Menu"));
    }

    @Test
    public void blankFileIsRewrittenWithDefaults() throws Exception {
        keyFile().getParentFile().mkdirs();
        // The content is whitespace only, and the app treats it like a missing file instead of
        // failing to parse it.
        new FileWriter(keyFile()).append("  \n").close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(11, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(11, storedMapping().length());
    }

    @Test
    public void defaultResetTurnsAChangedMappingBack() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String changed = storedMapping().put("Home", "F4").toString();
        new FileWriter(keyFile()).append(changed).close();
        // This makes the activity read again the file that was just replaced behind it.
        controller.pause().resume();
        // Row 8 is Home in the default title order.
        assertEquals("Home=F4", row(controller.get(), 8));

        shadowOf(controller.get()).clickMenuItem(R.id.action_btn1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before the row is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Home=Default", row(controller.get(), 8));
        assertEquals("Default", storedMapping().getString("Home"));
    }

    @Test
    public void aRowWhoseAppIsGoneShowsThePackageNameAgain() throws Exception {
        SelectActivityTest.installLauncherApp("com.example.scanner", "Scanner");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String mapped = storedMapping().put("F1", "com.example.scanner").toString();
        new FileWriter(keyFile()).append(mapped).close();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike row(), this keeps the laid-out child view, so the same View object can be checked
        // again after the package is removed.
        View shown = ((ListView) controller.get().findViewById(R.id.listView)).getChildAt(3);
        assertEquals("Scanner", ((TextView) shown.findViewById(R.id.item_name)).getText().toString());

        shadowOf(controller.get().getPackageManager()).removePackage("com.example.scanner");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the app is gone, the name falls back to the stored package string and the separate
        // package line is hidden.
        assertEquals("com.example.scanner", ((TextView) shown.findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.item_package).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_btn2);

        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // Only the start of the message is compared, and the message is passed as the failure text
        // so a mismatch shows what was actually displayed.
        assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().startsWith("Key Tool: V.1.0\nDate: 2020/06/1"));
    }
}

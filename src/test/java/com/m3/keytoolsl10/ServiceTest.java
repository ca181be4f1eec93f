/*
 * Tests the service chain and the key handling. MainActivity or a broadcast starts RestartService,
 * which starts MainService, and MainService's state lives in the static fields serviceIntent and
 * keyJsonObject. KeyEventAccessibilityService turns scan codes into actions according to
 * keyJsonObject. Robolectric only records service starts, so runStartedService takes the next
 * queued intent and runs that service by hand.
 */
package com.m3.keytoolsl10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are static and outlive a single test, so clearing them lets each test begin
        // as if the process were new.
        MainService.serviceIntent = null;
        MainService.keyJsonObject = null;
    }

    /** Runs the next service that was started, as Android would, and returns its class name. */
    private String runStartedService() {
        // Takes the oldest queued start, so two calls in a row follow RestartService and then
        // MainService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        String name = intent.getComponent().getClassName();
        if (name.equals(RestartService.class.getName())) {
            // Runs onStartCommand once; this is what queues MainService in turn.
            RestartService service = Robolectric.buildService(RestartService.class, intent).create().startCommand(0, 1).get();
            // It went foreground, then left the foreground and stopped.
            assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
            assertTrue(shadowOf(service).isForegroundStopped());
            assertTrue(shadowOf(service).isStoppedBySelf());
        } else {
            Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        }
        return name;
    }

    @Test
    public void resumingMainActivityTurnsTheAccessibilityServiceOn() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // Resuming MainActivity queues RestartService first, and running it queues MainService.
        assertEquals(RestartService.class.getName(), runStartedService());
        assertEquals(MainService.class.getName(), runStartedService());
        // By this point the app has written its own accessibility service into the enabled list.
        assertEquals("com.m3.keytoolsl10/com.m3.keytoolsl10.KeyEventAccessibilityService",
                Settings.Secure.getString(app.getContentResolver(), "enabled_accessibility_services"));
        assertNotNull(MainService.serviceIntent);
    }

    @Test
    public void aDestroyedServiceAndABootStartItAgain() {
        // Destroying the service clears serviceIntent and leaves a scheduled alarm, which is fired
        // below.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1).destroy();
        assertNull(MainService.serviceIntent);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's broadcast reaches RebootReceiver, which starts the same two-step chain.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RestartService.class.getName(), runStartedService());
        assertEquals(MainService.class.getName(), runStartedService());
        assertNotNull(MainService.serviceIntent);

        // The boot broadcast goes to the same receiver and queues RestartService again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RestartService.class.getName(), runStartedService());
    }

    private KeyEventAccessibilityService connect() {
        KeyEventAccessibilityService service = Robolectric.setupService(KeyEventAccessibilityService.class);
        service.onServiceConnected();
        return service;
    }

    private static KeyEvent key(int action, int scanCode) {
        // Only the action and the scan code are set, and the keycode is UNKNOWN, so the service
        // has to go by scan code.
        return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scanCode);
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void keysFollowTheirMapping() throws Exception {
        KeyEventAccessibilityService service = connect();

        // The first key only loads the mapping, writing the defaults on a new install.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 191)));
        // The first key writes one default entry for each of the 11 titles.
        assertEquals(11, MainActivityTest.storedMapping().length());

        SelectActivityTest.installLauncherApp("com.example.scanner", "Scanner");
        // The edit goes into the shared in-memory object, which the service reads on every key, so
        // no reload is needed.
        MainService.keyJsonObject.put("F1", "com.example.scanner").put("Volume up", "hello").put("F2", "Disable").put("F3", "F1");

        // true means the service consumed the event.
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 191)));
        assertEquals("com.example.scanner", shadowOf(service).getNextStartedActivity().getPackage());
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 115)));
        assertEquals("hello", clipboard());
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 192)));
        assertEquals("", clipboard());
        // A key name is injected as its keycode, which the device's input manager takes.
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 193)));
        // This key is not consumed here, unlike the mapped keys above.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 102)));
        // A key with no title passes through.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 30)));
    }

    @Test
    public void fnStateReadsFnMappingsUntilTheKeyIsReleased() throws Exception {
        // The model name must contain 10K, the same check SelectActivity uses to pick the other
        // title set.
        ShadowBuild.setModel("SL10K");
        KeyEventAccessibilityService service = connect();
        // Replaces the whole mapping, so only 1 and its Fn variant exist.
        MainService.keyJsonObject = new JSONObject().put("1", "Default").put("Fn + 1", "one");

        // The keypad status broadcast puts the service into its Fn state, so the next key reads
        // the "Fn + " entry.
        app.sendBroadcast(new Intent("com.m3modified.KEYPAD_STATUS_CHANGE_ACTION").putExtra("KeypadStatus", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 257)));
        assertEquals("one", clipboard());
        // The key-up is consumed as well and ends the Fn state; idling runs whatever it posted.
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_UP, 257)));
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the plain entry, which is Default, the event passes through.
        assertFalse(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, 257)));
    }
}

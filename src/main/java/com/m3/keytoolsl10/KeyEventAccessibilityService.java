/*
 * Remaps hardware key presses to configured actions from inside an accessibility service that
 * filters key events. Each press is identified by its scan code, which a per-model table turns
 * into a title, and that title is looked up in a JSON settings object held in
 * MainService.keyJsonObject. getList loads that object from keytool.json, or seeds the file first.
 * A mapped value launches an app by package name, injects a substitute key through
 * Instrumentation, or pastes text through the clipboard and an injected Ctrl+V; Default lets the
 * key pass through. A keypad status received by broadcast decides which JSON keys the numeric keys
 * read, and the Fn status is undone after one key release. onServiceConnected must run before key
 * events arrive, because it builds the title table.
 */
package com.m3.keytoolsl10;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-model title table, the current and previous keypad status, and the clipboard
 * handle used for text mappings. Key callbacks run on the service's main thread, while each key
 * injection runs on a short-lived thread of its own.
 */
public class KeyEventAccessibilityService extends AccessibilityService {

    int model = 0; //2代表10K机型，其他机型为1
    //键盘状态，由广播更新；3为Fn按下，此时beforeStatusType保存之前的状态
    int statusType = 0;
    /**
     * Status that was in force before the last switch to 3. Only the receiver writes it, when
     * status 3 arrives, and onKeyEvent broadcasts it back on the next qualifying key release so
     * that Fn acts once.
     */
    int beforeStatusType = 0;
    /**
     * Maps a scan code to the title used as the JSON key; it stays null until onServiceConnected
     * creates it.
     */
    SparseArray<String> titleList;
    /**
     * Obtained in onServiceConnected; it receives the text of any mapping that is not a package, a
     * named key or Default.
     */
    ClipboardManager clipboardManager;

    /**
     * Fills titleList for the current model, so model must already be set. Keys shared by both
     * models are always added, except Volume down, whose scan code differs: 114 on model 1 and 255
     * on model 2. With model 0, only Volume up and Left & Right scan are entered.
     */
    void initListData() {
        // Clearing first lets a repeat call rebuild the table without entries left over from
        // another model.
        titleList.clear();
        //音量+
        titleList.put(115, "Volume up");
        //音量-
        if (model == 1)
            titleList.put(114, "Volume down");
        else
        if (model == 2)
            titleList.put(255, "Volume down");
        //左右侧侧扫
        titleList.put(250,"Left & Right scan");

        // Only models 1 and 2 get model-specific titles; any other model value gets the shared
        // entries alone.
        if (model == 1) {
            //F1
            titleList.put(191, "F1");
            //F2
            titleList.put(192, "F2");
            //F3
            titleList.put(193, "F3");
            //F4
            titleList.put(194, "F4");
            //返回
            titleList.put(102, "Back");
            //主页
            titleList.put(139, "Home");
            //菜单
            titleList.put(212, "Menu");
            // Scan code 158 means Action on model 1 but Back on model 2, so the same physical code
            // reads a different JSON key on each model.
            titleList.put(158, "Action");
        } else
        if (model == 2) {
            //前置扫描
            titleList.put(252, "Front scan");
            //返回
            titleList.put(158, "Back");
            //主页
            titleList.put(172, "Home");
            //菜单
            titleList.put(251, "Menu");
            //退格
            titleList.put(14, "Back space");
            //回车enter
            titleList.put(28, "Enter");
            //*号
            titleList.put(227, "*");
            //数字
            titleList.put(257, "1");
            titleList.put(258, "2");
            titleList.put(259, "3");
            titleList.put(260, "4");
            titleList.put(261, "5");
            titleList.put(262, "6");
            titleList.put(263, "7");
            titleList.put(264, "8");
            titleList.put(265, "9");
            // Digits 1–9 use the consecutive codes 257–265, while 0 sits just below them at 256;
            // onKeyEvent uses these same codes when it re-reads digit keys by status.
            titleList.put(256, "0");
        }
    }

    /**
     * Loads the key mapping into MainService.keyJsonObject. A missing or blank file is first
     * filled with every current title mapped to Default, then read back by a recursive call that
     * finds non-blank content and parses it. Any I/O or JSON failure is only printed and leaves
     * keyJsonObject as it was, so onKeyEvent calls this again on its next event while the object
     * stays null.
     */
    void getList() {
        File file;
        // The file sits in app-specific storage whose location depends on whether external storage
        // is mounted. A mapping saved while storage is mounted is therefore a different file from
        // the one used while it is unmounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
             file = new File(getExternalFilesDir(null), "keytool.json");
        } else {
             file = new File(getFilesDir(), "keytool.json");
        }

        if (file.exists()) {
            try {
                FileInputStream stream = new FileInputStream(file);
                FileChannel channel = stream.getChannel();
                // The whole file is mapped read-only and decoded with the platform default
                // charset, so the file must be stored in that encoding.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                // Decoding the mapped buffer reads the full contents in one step, and the stream
                // is closed right after, before any parsing.
                String json = Charset.defaultCharset().decode(buffer).toString();
                stream.close();
                // A whitespace-only file is treated like a missing one. On model 2 it is rewritten
                // with 20 entries and on model 1 with 11, each title mapped to the string Default.
                if ("".equals(json.trim())) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < titleList.size(); i++) {
                        jsonObject.put(titleList.valueAt(i), "Default");
                    }
                    Writer writer = new BufferedWriter(new FileWriter(file));
                    writer.write(jsonObject.toString());
                    writer.close();
                    // Re-entering reads back what was just written, so the parsed object comes
                    // from disk rather than from the in-memory defaults.
                    getList();
                    return;
                }
                // The parsed object may also hold keys that are not titles, such as the Fn +
                // entries read in status 3.
                MainService.keyJsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // createNewFile returns false if the file appeared in the meantime; then nothing
                // is written and keyJsonObject stays unset until a later call.
                if (file.createNewFile()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < titleList.size(); i++) {
                        jsonObject.put(titleList.valueAt(i), "Default");
                    }
                    Writer writer = new BufferedWriter(new FileWriter(file));
                    writer.write(jsonObject.toString());
                    writer.close();
                    getList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a mapping value names an app: it needs two or more dot-separated segments,
     * each starting with a letter and followed by letters, digits or underscores. For example,
     * com.example.app matches, while Scan and F1 (no dot) or text containing a space do not and
     * fall through to the named-key switch. Any dotted pair such as a.b also matches and takes the
     * launch path.
     */
    private boolean isPackage(String packageName) {
        return packageName.matches("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)+[A-Za-z][A-Za-z\\d_]*$");
    }

    /**
     * Events of all types are requested, but none are acted on; the service only filters keys.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    /**
     * Handles only down and up actions and resolves the scan code to a JSON value for each of the
     * two, so an injected key mirrors both press and release. It returns true, which stops the
     * original key, only when a mapping other than Default applied. A missing JSON key throws
     * JSONException, which is printed and leaves the event unconsumed.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Captured as a final local so that the injection threads below send the same action, down
        // or up, as the physical event.
        final int action = event.getAction();
        boolean consume = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP) {

            // The first key event after start only triggers loading and passes through unmapped,
            // since consume stays false.
            if (null == MainService.keyJsonObject) {
                getList();
            } else {
                try {
                    // The base lookup uses the title for this scan code; the status blocks below
                    // may replace the value with the value of another key.
                    String value = MainService.keyJsonObject.getString(titleList.get(event.getScanCode()));

                    //处理数字的初始输出
                    if (statusType == 0) {
                        // In status 0, the * and digit keys read keys equal to their model-2
                        // titles, so the result matches the base lookup for those codes.
                        if (event.getScanCode() == 227)
                            value = MainService.keyJsonObject.getString("*");
                        else if (event.getScanCode() == 257)
                            value = MainService.keyJsonObject.getString("1");
                        else if (event.getScanCode() == 258)
                            value = MainService.keyJsonObject.getString("2");
                        else if (event.getScanCode() == 259)
                            value = MainService.keyJsonObject.getString("3");
                        else if (event.getScanCode() == 260)
                            value = MainService.keyJsonObject.getString("4");
                        else if (event.getScanCode() == 261)
                            value = MainService.keyJsonObject.getString("5");
                        else if (event.getScanCode() == 262)
                            value = MainService.keyJsonObject.getString("6");
                        else if (event.getScanCode() == 263)
                            value = MainService.keyJsonObject.getString("7");
                        else if (event.getScanCode() == 264)
                            value = MainService.keyJsonObject.getString("8");
                        else if (event.getScanCode() == 265)
                            value = MainService.keyJsonObject.getString("9");
                        else if (event.getScanCode() == 256)
                            value = MainService.keyJsonObject.getString("0");
                    }
                    //处理状态1、2下的数字输出
                    if (statusType == 1 || statusType == 2) {
                        // In statuses 1 and 2, only *, 1 and 0 are re-read here; the other digits
                        // keep the value read through their title.
                        if (event.getScanCode() == 227)
                            value = MainService.keyJsonObject.getString("*");
                        else if (event.getScanCode() == 257)
                            value = MainService.keyJsonObject.getString("1");
                        else if (event.getScanCode() == 256)
                            value = MainService.keyJsonObject.getString("0");
                    }
                    //处理Fn按下后的输出
                    if (statusType == 3) {
                        // With Fn held, * and the digits read keys with an Fn + prefix; for
                        // example, scan code 259 reads Fn + 3. Seeding writes only plain titles,
                        // so unless the file defines these keys, getString throws and the key
                        // passes through unmapped.
                        if (event.getScanCode() == 227)
                            value = MainService.keyJsonObject.getString("Fn + *");
                        else if (event.getScanCode() == 257)
                            value = MainService.keyJsonObject.getString("Fn + 1");
                        else if (event.getScanCode() == 258)
                            value = MainService.keyJsonObject.getString("Fn + 2");
                        else if (event.getScanCode() == 259)
                            value = MainService.keyJsonObject.getString("Fn + 3");
                        else if (event.getScanCode() == 260)
                            value = MainService.keyJsonObject.getString("Fn + 4");
                        else if (event.getScanCode() == 261)
                            value = MainService.keyJsonObject.getString("Fn + 5");
                        else if (event.getScanCode() == 262)
                            value = MainService.keyJsonObject.getString("Fn + 6");
                        else if (event.getScanCode() == 263)
                            value = MainService.keyJsonObject.getString("Fn + 7");
                        else if (event.getScanCode() == 264)
                            value = MainService.keyJsonObject.getString("Fn + 8");
                        else if (event.getScanCode() == 265)
                            value = MainService.keyJsonObject.getString("Fn + 9");
                        else if (event.getScanCode() == 256)
                            value = MainService.keyJsonObject.getString("Fn + 0");
                    }

                    // Default, or a scan code with no title, leaves the key to the system.
                    if (("Default".equals(value) || titleList.get(event.getScanCode()) == null)) {
                        consume = false;
                    } else {
                        // Package names are tested before the named-key switch, so a value must
                        // contain no dot to be taken as a key name or as text.
                        if (isPackage(value)) {
                            try {
                                Intent intent = getPackageManager().getLaunchIntentForPackage(value);
                                if (intent != null) {
                                    // SINGLE_TOP reuses the app's activity if it is already on top
                                    // instead of stacking a new copy.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                                // Exceptions from the launch are caught here, so consume is still
                                // set to true below.
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            switch (value) {
                                case "Scan":
                                    // With scan code 28 or 102 the injected keycode is KEYCODE_F8;
                                    // every other key sends 286.
                                    if (event.getScanCode() == 28 || event.getScanCode() == 102) {
                                        // Instrumentation.sendKeySync may not run on the main
                                        // thread, so each injection starts its own thread. The
                                        // threads are only started in the order the events arrive;
                                        // nothing orders their completion.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Instrumentation inst = new Instrumentation();
                                                // The event uses zero down and event times, and the
                                                // action captured from the source key.
                                                inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F8, 0));
                                            }
                                        }).start();
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Instrumentation inst = new Instrumentation();
                                                inst.sendKeySync(new KeyEvent(0, 0, action, 286, 0));
                                            }
                                        }).start();
                                    }
                                    break;
                                // The Volume, Back and Home values each inject the matching
                                // platform keycode with the same action as the source key.
                                case "Volume up":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_VOLUME_UP, 0));
                                        }
                                    }).start();
                                    break;
                                case "Volume down":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
                                        }
                                    }).start();
                                    break;
                                case "Back":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BACK, 0));
                                        }
                                    }).start();
                                    break;
                                case "Home":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_HOME, 0));
                                        }
                                    }).start();
                                    break;
                                // The Menu keycode depends on the model: KEYCODE_MENU on model 1,
                                // 287 on model 2.
                                case "Menu":
                                    // model is read when the thread runs; with model 0 neither
                                    // branch fires and nothing is injected, though the key is
                                    // still consumed.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (model == 1) {
                                                Instrumentation inst = new Instrumentation();
                                                inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_MENU, 0));
                                            } else
                                            if (model == 2) {
                                                Instrumentation inst = new Instrumentation();
                                                inst.sendKeySync(new KeyEvent(0, 0, action, 287, 0));

                                            }
                                        }
                                    }).start();
                                    break;
                                // The case labels are mapping targets, not titles. Any key may be
                                // mapped to F5–F12 even though only F1–F4 exist as titles.
                                case "F1":
                                    // Each F case injects the KeyEvent F keycode with the same
                                    // number.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F1, 0));
                                        }
                                    }).start();
                                    break;
                                case "F2":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F2, 0));
                                        }
                                    }).start();
                                    break;
                                case "F3":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F3, 0));
                                        }
                                    }).start();
                                    break;
                                case "F4":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F4, 0));
                                        }
                                    }).start();
                                    break;
                                case "F5":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F5, 0));
                                        }
                                    }).start();
                                    break;
                                case "F6":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F6, 0));
                                        }
                                    }).start();
                                    break;
                                case "F7":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F7, 0));
                                        }
                                    }).start();
                                    break;
                                case "F8":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F8, 0));
                                        }
                                    }).start();
                                    break;
                                case "F9":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F9, 0));
                                        }
                                    }).start();
                                    break;
                                case "F10":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F10, 0));
                                        }
                                    }).start();
                                    break;
                                case "F11":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F11, 0));
                                        }
                                    }).start();
                                    break;
                                case "F12":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F12, 0));
                                        }
                                    }).start();
                                    break;

                                //方向键
                                case "↑":
                                    // The arrow symbols map to the D-pad keycodes, which gives
                                    // cursor movement to keys that have no arrows.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_UP, 0));
                                        }
                                    }).start();
                                    break;
                                case "↓":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_DOWN, 0));
                                        }
                                    }).start();
                                    break;
                                case "←":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_LEFT, 0));
                                        }
                                    }).start();
                                    break;
                                case "→":
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
                                        }
                                    }).start();
                                    break;
                                // Any other value is treated as literal text. For example, a value
                                // of ABC on the Enter key pastes ABC into the focused field.
                                // Disable puts an empty clip, so the key is consumed while nothing
                                // is pasted.
                                default:
                                    //复制
                                    ClipData clipData = ClipData.newPlainText(titleList.get(event.getScanCode()), "Disable".equals(value) ? "" : value);
                                    // The clip label is the key's title; the clip is set on both
                                    // down and up, each time before the paste keystroke is
                                    // injected.
                                    clipboardManager.setPrimaryClip(clipData);
                                    //粘贴
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Instrumentation inst = new Instrumentation();
                                            // Ctrl+V is sent with the source action, so the press
                                            // yields a down and the release an up, which together
                                            // form one paste in the focused view.
                                            inst.sendKeySync(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_MASK));
                                        }
                                    }).start();
                            }
                        }
                        // Set after any non-Default mapping, including a failed app launch, so in
                        // those cases the original key does not reach the foreground app.
                        consume = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //action up时，发送广播，状态会回到before
        if(action == KeyEvent.ACTION_UP && statusType == 3 && (event.getScanCode() != 253 && event.getScanCode() != 254)){
            //如果是一次性,接收广播，状态回到原样
            Intent intent = new Intent();//创建Intent对象
            // This runs outside the lookup, so it fires even when the lookup threw or the key
            // passed through. Releasing any key other than scan codes 253 and 254 in status 3
            // restores beforeStatusType. For example: in status 1, Fn sets status 3 with 1 saved,
            // and releasing the 5 key broadcasts 1.
            intent.setAction("com.m3modified.KEYPAD_STATUS_CHANGE_ACTION");
            intent.putExtra("KeypadStatus", beforeStatusType);
            sendBroadcast(intent);//发送广播
        }
        // Also false for actions other than down and up, such as multiple-action events.
        return consume;
    }

    /**
     * Requests key filtering, without which onKeyEvent is not called, then sets up the clipboard,
     * the title table and the model.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // A notificationTimeout of 0 delivers accessibility events without batching;
        // onAccessibilityEvent ignores them anyway.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.notificationTimeout = 0;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        setServiceInfo(info);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        titleList = new SparseArray<>();
        // Any device whose Build.MODEL contains 10K is model 2 and every other device is model 1,
        // so model is 0 only before this runs. model must be set before initListData, which
        // branches on it.
        if (Build.MODEL.contains("10K"))
            model = 2;
        else
            model = 1;
        initListData();
    }

    /**
     * Announces status 0 and then listens for status changes; the fields also start at 0, so this
     * service and other listeners start out agreeing.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();

        //启动时将键盘状态重置为0
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("com.m3modified.KEYPAD_STATUS_CHANGE_ACTION");
        intent.putExtra("KeypadStatus", 0);
        sendBroadcast(intent);//发送广播

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.m3modified.KEYPAD_STATUS_CHANGE_ACTION");
        // Registered here and unregistered in onDestroy. Because the action is the same, the
        // receiver also gets the Fn-release broadcasts this service sends from onKeyEvent.
        registerReceiver(keypadStatusReceiver, filter);

    }

    //定义广播接收器,实现键盘状态的改变
    BroadcastReceiver keypadStatusReceiver = new BroadcastReceiver() {
        // Status 3 saves the current status first, so that the Fn release can restore it; any
        // other value only overwrites statusType. Two status-3 broadcasts in a row store 3 as the
        // previous status.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null) {
                if (intent.getAction().equals("com.m3modified.KEYPAD_STATUS_CHANGE_ACTION")) {
                    // A broadcast without the extra counts as status 0.
                    int i = intent.getIntExtra("KeypadStatus", 0);
                    if (i == 3) {
                        beforeStatusType = statusType;
                    }
                    statusType = i;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering keeps a second onDestroy call from unregistering
        // it again.
        if (keypadStatusReceiver != null) {
            unregisterReceiver(keypadStatusReceiver);
            keypadStatusReceiver = null;
        }
        super.onDestroy();
    }


    /**
     * Interruption needs no handling here; injection threads already started run to their end on
     * their own.
     */
    @Override
    public void onInterrupt() {

    }


}

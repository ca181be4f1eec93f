/*
 * Shows one row per hardware key of this device model, together with the action stored for it in
 * keytool.json. onCreate builds the title list from Build.MODEL. onResume makes sure MainService
 * runs, then calls getList. getList creates or seeds the file when needed, loads it into the
 * shared MainService.keyJsonObject and refills listData for MainListAdapter. The options menu
 * offers a reset, which rewrites every current title to "Default", and an about dialog. titleList
 * has to be filled before getList runs, and the onCreate-then-onResume order provides this.
 */
package com.m3.keytoolsl10;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private ArrayList<String> titleList;
    private ArrayList<KeyListModel> listData;
    private MainListAdapter mainListAdapter;
    Intent serviceIntent;

    /**
     * Mode 1 yields 11 titles (3 common plus 8) and mode 2 yields 30 (3 plus 27); any other mode
     * leaves only the 3 common ones. The titles are the JSON keys. ShortcutFragment keeps an
     * identical copy and reads it by row position, so spelling and order must match in both
     * places.
     */
    static void initListData(ArrayList<String> titleList, int mode){
        titleList.clear();
        titleList.add("Volume up");
        titleList.add("Volume down");
        titleList.add("Left & Right scan");
        if(mode == 1){
            titleList.add("F1");
            titleList.add("F2");
            titleList.add("F3");
            titleList.add("F4");
            titleList.add("Back");
            titleList.add("Home");
            titleList.add("Menu");
            titleList.add("Action");
        }else if(mode == 2){
            titleList.add("Front scan");
            titleList.add("Back");
            titleList.add("Home");
            titleList.add("Back space");
            titleList.add("Enter");
            titleList.add("*");
            titleList.add("1");
            titleList.add("2");
            titleList.add("3");
            titleList.add("4");
            titleList.add("5");
            titleList.add("6");
            titleList.add("7");
            titleList.add("8");
            titleList.add("9");
            titleList.add("0");
            titleList.add("Fn + *");
            titleList.add("Fn + 1");
            titleList.add("Fn + 2");
            titleList.add("Fn + 3");
            titleList.add("Fn + 4");
            titleList.add("Fn + 5");
            titleList.add("Fn + 6");
            titleList.add("Fn + 7");
            titleList.add("Fn + 8");
            titleList.add("Fn + 9");
            titleList.add("Fn + 0");
        }
    }

    @SuppressWarnings("deprecation")
    private void getList(){
        File file;
        boolean isExist = true;

        // Storage state picks the folder: the app's external files folder when mounted, otherwise
        // internal files.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            file = new File(getExternalFilesDir(null), "keytool.json");
            isExist = file.exists();
        }else{
            file = new File(getFilesDir(), "keytool.json");
            isExist = file.exists();
        }

        if(isExist){
            try {
                FileInputStream fis = new FileInputStream(file);
                FileChannel fc = fis.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String msg = Charset.defaultCharset().decode(bb).toString();
                fis.close();

                // A blank file is seeded with "Default" for every title and read again by the
                // recursive call. That second pass finds content, so the recursion stops there.
                if("".equals(msg.trim())){
                    JSONObject jsonObject = new JSONObject();
                    for(int i=0; i<titleList.size(); i++){
                        jsonObject.put(titleList.get(i), "Default");
                    }
                    FileWriter fw = new FileWriter(file);
                    BufferedWriter bfw = new BufferedWriter(fw);
                    bfw.write(jsonObject.toString());
                    bfw.close();
                    getList();
                    return;
                }

                // Replaces the shared object the other classes also use. Malformed text throws
                // here, and listData then keeps its previous rows.
                MainService.keyJsonObject = new JSONObject(msg);

                listData.clear();
                // One row per current title. A title that the stored object lacks shows as
                // "Default", which is how the service treats it; other stored keys are not listed.
                for(int i=0; i<titleList.size(); i++ ){
                    // Example: a stored {"F1":"com.example.app"} shows F1 with that package and
                    // every other title as "Default".
                    listData.add(new KeyListModel(titleList.get(i), MainService.keyJsonObject.optString(titleList.get(i), "Default")));
                }
                mainListAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try {
                // createNewFile returns false if the file appeared in the meantime, and then
                // nothing is loaded on this call.
                if(file.createNewFile()){
                    JSONObject jsonObject = new JSONObject();
                    for(int i=0; i<titleList.size(); i++){
                        jsonObject.put(titleList.get(i), "Default");
                    }
                    FileWriter fw = new FileWriter(file);
                    BufferedWriter bfw = new BufferedWriter(fw);
                    bfw.write(jsonObject.toString());
                    bfw.close();
                    getList();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    void resetSetting(){
        File file;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            file = new File(getExternalFilesDir(null), "keytool.json");
        }else{
            file = new File(getFilesDir(), "keytool.json");
        }

        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            for(int i=0; i<titleList.size(); i++){
                jsonObject.put(titleList.get(i), "Default");
            }

            FileWriter fw = new FileWriter(file);
            BufferedWriter bfw = new BufferedWriter(fw);
            bfw.write(jsonObject.toString());
            bfw.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static intent is set in MainService.onStartCommand and cleared in its onDestroy, so
        // null means the service is not running in this process. On API 26 and later
        // RestartService is started in the foreground instead of MainService.
        if(MainService.serviceIntent == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serviceIntent = new Intent(getApplicationContext(), RestartService.class);
                startForegroundService(serviceIntent);
            }else{
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startService(serviceIntent);
            }
        }else{
            serviceIntent = MainService.serviceIntent;
        }

        // Runs on every resume, so a value chosen on the selection screens shows up when the user
        // comes back.
        getList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        titleList = new ArrayList<>();
        listData = new ArrayList<>();
        ListView listView =  findViewById(R.id.listView);
        mainListAdapter = new MainListAdapter(this, R.layout.list_item_main, listData);
        listView.setAdapter(mainListAdapter);

        // A model name containing "10K" selects the 30-key layout; every other model gets the
        // 11-key layout.
        if(Build.MODEL.contains("10K")){
            initListData(titleList, 2);
        }else{
            initListData(titleList, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Html.fromHtml lets each menu title carry its own text colour.
        menu.findItem(R.id.action_btn1).setTitle(Html.fromHtml("<font color='#2b2b2b'>Default reset</font>"));
        menu.findItem(R.id.action_btn2).setTitle(Html.fromHtml("<font color='#2b2b2b'>About</font>"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One builder serves both menu items; each branch sets its own message before showing it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        switch (item.getItemId()) {
            case R.id.action_btn1:
                builder.setMessage("Are you sure you want to reset all settings?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetSetting();
                    }
                });
                builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.action_btn2:
                // A fixed epoch-millisecond value is formatted as yyyy/MM/dd and shown as the date
                // beside the installed versionName.
                Date versionDate = new Date(1591836624763L);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    builder.setMessage("Key Tool: V." + info.versionName + "\nDate: " + sdf.format(versionDate));
                    builder.show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }
}

/*
 * onCreate builds two pickers for the same key. One is a list of key names: MainActivity's titles
 * followed by a fixed list of actions, shown through KeyListAdapter. The other is a
 * ShortcutFragment placed in R.id.container. Both receive the same index, so a choice in either
 * one writes that row.
 */
package com.m3.keytoolsl10;

import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps the key at "index": the key names that KeyEventAccessibilityService acts on, then the
 * launchable apps. The adapter of the chosen row saves it and finishes this activity.
 */
public class SelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);
        setTitle(getIntent().getStringExtra("title"));
        // This is -1 when the starting intent has no index extra.
        int index = getIntent().getIntExtra("index", -1);

        ArrayList<String> titleList = new ArrayList<>();
        // Passes 2 when the model name contains 10K and 1 otherwise, which decides the title set
        // that initListData puts in front of the fixed names.
        MainActivity.initListData(titleList, Build.MODEL.contains("10K") ? 2 : 1);
        ArrayList<String> keyList = new ArrayList<>(Arrays.asList("Default", "Disable", "Scan", "Volume up", "Volume down",
                "Back", "Home", "Menu", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
                "↑", "↓", "←", "→"));
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new KeyListAdapter(this, R.layout.list_item_key, titleList, keyList, index));

        // After recreation the fragment manager has already restored the fragment.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ShortcutFragment(index)).commit();
        }
    }
}

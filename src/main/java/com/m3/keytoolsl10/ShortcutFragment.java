/*
 * Lists every installed app that has a launch intent, so the user can bind one to the key chosen
 * on the main screen. The "index" argument is that key's position in the title list. titleList is
 * rebuilt here with the same model check and order as MainActivity.initListData, so
 * ShortcutListAdapter maps the index to the same title. context is set in onAttach, which runs
 * before onCreateView.
 */
package com.m3.keytoolsl10;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ShortcutFragment extends Fragment {
    private Context context;
    private ArrayList<String> titleList;
    private ArrayList<ApplicationInfo> shortcutList;
    private int index;
    private PackageManager packageManager;

    public ShortcutFragment(){
    }

    // index is kept in the arguments, which the system hands back when it recreates this fragment
    // through the constructor above; onCreateView reads it from there.
    ShortcutFragment(int index){
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments);
    }

    /**
     * Same titles as MainActivity.initListData (11 for mode 1, 30 for mode 2). Any change must be
     * made in both, or a shortcut is saved under the wrong key.
     */
    private void initListData(int mode){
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

        // Cleared before the scan, so a fresh view never repeats apps from an earlier pass.
        shortcutList.clear();

        // Only apps with a launch intent are kept, in the order PackageManager returns them; a
        // failing lookup skips just that app.
        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : appInfoList) {
            try {
                if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    shortcutList.add(app);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_shortcut, container, false);

        // requireArguments throws IllegalStateException if the fragment was built with the
        // no-argument constructor and never given arguments.
        index = requireArguments().getInt("index");
        titleList = new ArrayList<>();
        shortcutList = new ArrayList<>();
        // Relies on onAttach having set context before the view is created.
        packageManager = context.getPackageManager();

        if(Build.MODEL.contains("10K")){
            initListData(2);
        }else{
            initListData(1);
        }

        ListView listView = mainView.findViewById(R.id.listView);
        ShortcutListAdapter shortcutListAdapter = new ShortcutListAdapter(context, R.layout.list_item_shortcut, titleList, shortcutList, index, packageManager);
        listView.setAdapter(shortcutListAdapter);

        return mainView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

/*
 * Binds one row per launchable app, showing its icon, label and package name. A tap writes that
 * package name into keytool.json under titleList[index] and then finishes the hosting activity.
 * updateShortcut rereads the file, replaces the shared MainService.keyJsonObject, sets the value
 * and writes the whole object back; a null package name is stored as "Default". MainListAdapter
 * later recognises the stored package name and shows the app's label.
 */
package com.m3.keytoolsl10;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShortcutListAdapter extends BaseAdapter {
    private Context context;
    private int layout;
    private ArrayList<String> titleList;
    private ArrayList<ApplicationInfo> shortcutList;
    /**
     * Position in titleList of the key being edited; -1 makes taps do nothing.
     */
    private int index;
    private PackageManager packageManager;

    ShortcutListAdapter(Context context, int layout, ArrayList<String> titleList, ArrayList<ApplicationInfo> shortcutList, int index, PackageManager packageManager){
        this.context = context;
        this.layout = layout;
        this.titleList = titleList;
        this.shortcutList = shortcutList;
        this.index = index;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount(){
        return shortcutList.size();
    }

    @Override
    public Object getItem(int pos){
        return shortcutList.get(pos);
    }

    @Override
    public long getItemId(int pos){
        return pos;
    }

    @SuppressWarnings("deprecation")
    private void updateShortcut(int index, String packageName){
        File file;

        // Same path rule as MainActivity and KeyListAdapter, so a shortcut lands in the file the
        // main screen reads.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            file = new File(context.getExternalFilesDir(null), "keytool.json");
        }else{
            file = new File(context.getFilesDir(), "keytool.json");
        }

        try{
            FileInputStream fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            // Decoded with the platform default charset; an empty or malformed file throws and
            // nothing is written.
            String msg = Charset.defaultCharset().decode(bb).toString();
            fis.close();
            MainService.keyJsonObject = new JSONObject(msg);
            // Null maps back to "Default"; the package name from getView comes from
            // ApplicationInfo.
            if(packageName == null){
                MainService.keyJsonObject.put(titleList.get(index), "Default");
            }else{
                MainService.keyJsonObject.put(titleList.get(index), packageName);
            }
            // This list's rows come only from shortcutList, so the stored value does not change
            // what it shows.
            notifyDataSetChanged();
            // FileWriter truncates the file, and the full object is written back, so other titles
            // keep the values just read.
            FileWriter fw = new FileWriter(file);
            BufferedWriter bfw = new BufferedWriter(fw);
            bfw.write(MainService.keyJsonObject.toString());
            bfw.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        final ViewHolder viewHolder;
        if (view == null){
            view = View.inflate(context, layout, null);
            viewHolder = new ViewHolder();
            viewHolder.item_icon = view.findViewById(R.id.item_icon);
            viewHolder.item_name = view.findViewById(R.id.item_name);
            viewHolder.item_package = view.findViewById(R.id.item_package);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final ApplicationInfo item = shortcutList.get(position);

        // Icon and label are loaded from PackageManager on every bind, not cached.
        viewHolder.item_icon.setImageDrawable(item.loadIcon(packageManager));
        viewHolder.item_name.setText(item.loadLabel(packageManager));
        viewHolder.item_package.setText(item.packageName);

        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            void onSingleClick(View v) {
                if(index != -1){
                    // Finishing returns to the previous screen; MainActivity reloads the file in
                    // onResume and shows the new shortcut.
                    updateShortcut(index, item.packageName);
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        return view;
    }

    class ViewHolder{
        ImageView item_icon;
        TextView item_name;
        TextView item_package;
    }
}

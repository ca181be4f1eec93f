/*
 * Shows a list of key strings, and a tap on a row saves that string as the value of one hardware
 * key in keytool.json, then closes the hosting activity. The file is looked up in the app's
 * external files folder when storage is mounted, otherwise in internal files. updateKey rereads
 * the file, replaces the shared MainService.keyJsonObject with what it parsed, sets one title's
 * value and writes the whole object back. Rows get their click handler through
 * OnSingleClickListener, so taps less than 600 ms apart are ignored.
 */
package com.m3.keytoolsl10;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class KeyListAdapter extends BaseAdapter {
    private Context context;
    private int layout;
    private ArrayList<String> titleList;
    private ArrayList<String> keyList;
    /**
     * Position in titleList of the key being edited; -1 leaves every row inert.
     */
    private int index;

    KeyListAdapter(Context context, int layout, ArrayList<String> titleList, ArrayList<String> keyList, int index){
        this.context = context;
        this.layout = layout;
        this.titleList = titleList;
        this.keyList = keyList;
        this.index = index;
    }

    @Override
    public int getCount(){
        return keyList.size();
    }

    @Override
    public Object getItem(int pos){
        return keyList.get(pos);
    }

    @Override
    public long getItemId(int pos){
        return pos;
    }

    @SuppressWarnings("deprecation")
    private void updateKey(int index, String key){
        File file;

        // Same path rule as MainActivity and ShortcutListAdapter, so all of them work on one file
        // as long as the storage state does not change between calls.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            file = new File(context.getExternalFilesDir(null), "keytool.json");
        }else{
            file = new File(context.getFilesDir(), "keytool.json");
        }

        try{
            FileInputStream fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            // The whole file is mapped and decoded with the platform default charset; an empty or
            // malformed file makes the JSONObject constructor throw, so nothing is changed or
            // written.
            String msg = Charset.defaultCharset().decode(bb).toString();
            fis.close();
            MainService.keyJsonObject = new JSONObject(msg);
            // Overwrites any earlier value for this title; an index outside titleList throws and
            // is caught before the file is touched.
            MainService.keyJsonObject.put(titleList.get(index), key);
            notifyDataSetChanged();
            // FileWriter truncates the file, and the full object is written back, so values for
            // other titles survive as they were read.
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
            viewHolder.item_title = view.findViewById(R.id.item_title);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final String item = keyList.get(position);
        viewHolder.item_title.setText(item);

        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            void onSingleClick(View v) {
                // Taps do nothing when no target key was given.
                if(index != -1){
                    // The cast needs the adapter's context to be an AppCompatActivity; finishing
                    // returns to the previous screen once the value is saved.
                    updateKey(index, item);
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        return view;
    }

    class ViewHolder{
        TextView item_title;
    }
}

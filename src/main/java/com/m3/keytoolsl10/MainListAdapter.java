/*
 * Fills MainActivity's rows, which share listData with it: each row shows a key title and its
 * stored value. When the value names an installed app that can be launched, the app's label and
 * package are shown instead. A tap opens SelectActivity with the row position as "index" and the
 * title as "title". The selection screens use that position to look up the same title in their own
 * copy of the title list. MainActivity refills listData and calls notifyDataSetChanged.
 */
package com.m3.keytoolsl10;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends BaseAdapter {
    private Context context;
    private int layout;
    private ArrayList<KeyListModel> listData;
    private PackageManager packageManager;

    MainListAdapter(Context context, int layout, ArrayList<KeyListModel> listData){
        this.context = context;
        this.layout = layout;
        this.listData = listData;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount(){
        return listData.size();
    }

    @Override
    public Object getItem(int pos){
        return listData.get(pos);
    }

    @Override
    public long getItemId(int pos){
        return pos;
    }

    /**
     * Needs at least two dot-separated parts, each starting with a letter and followed by letters,
     * digits or underscores. "com.example.app" matches; "Default" (no dot) and "1a.b" (leading
     * digit) do not.
     */
    private boolean isPackage(String string){
        return string.matches("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)+[A-Za-z][A-Za-z\\d_]*$");
    }

    @SuppressWarnings({"ConstantConditions", "TryFinallyCanBeTryWithResources"})
    @Override
    public View getView(final int position, View view, ViewGroup parent){
        final ViewHolder viewHolder;
        if (view == null){
            view = View.inflate(context, layout, null);
            viewHolder = new ViewHolder();
            viewHolder.item_title = view.findViewById(R.id.item_title);
            viewHolder.item_name = view.findViewById(R.id.item_name);
            viewHolder.item_package = view.findViewById(R.id.item_package);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final KeyListModel item = listData.get(position);
        viewHolder.item_title.setText(item.getTitle());

        // The value shows as it is, unless an installed, launchable app has exactly this package
        // name: then its label and package replace it. The full installed list is scanned for
        // every bound row.
        viewHolder.item_name.setText(item.getValue());
        // Reset on every bind because views are recycled; a reused row that once showed a package
        // must hide it again.
        viewHolder.item_package.setVisibility(View.GONE);
        if(isPackage(item.getValue())){
            List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : appInfoList) {
                try {
                    if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                        if(app.packageName.equals(item.getValue())){
                            viewHolder.item_name.setText(app.loadLabel(packageManager));
                            viewHolder.item_package.setText(app.packageName);
                            viewHolder.item_package.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            void onSingleClick(View v) {
                Intent selectActivity = new Intent(context, SelectActivity.class);
                // The position equals the index into titleList, because MainActivity builds
                // listData in title order.
                selectActivity.putExtra("index", position);
                selectActivity.putExtra("title", item.getTitle());
                context.startActivity(selectActivity);
            }
        });
        return view;
    }

    class ViewHolder{
        TextView item_title;
        TextView item_name;
        TextView item_package;
    }
}

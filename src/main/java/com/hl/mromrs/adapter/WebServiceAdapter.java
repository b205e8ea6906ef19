/*
 * Lists services as checkbox rows showing a name, a URL and a category, and saves each checkbox
 * change through updateAll, matching stored rows by url. webMode picks which default flag a row
 * shows and edits. When webMode is true that is the web default, and otherwise it is the connect
 * default. In connect mode the URL is shown without its scheme part. setServices swaps the list
 * without calling notifyDataSetChanged.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

public class WebServiceAdapter extends BaseAdapter {

    private Context context;
    private DbManager database;
    private List<ServiceTable> services;
    private boolean webMode;

    public WebServiceAdapter(Context context, DbManager database, List<ServiceTable> services,boolean webMode){
        this.context = context;
        this.database = database;
        this.services = services;
        this.webMode = webMode;
    }

    public void setServices(List<ServiceTable> services){
        this.services = services;
    }


    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cqt_web_list_item,parent,false);
            holder = new ServiceHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
            holder.urlText = (TextView) view.findViewById(R.id.item_url);
            holder.categoryText = (TextView) view.findViewById(R.id.item_category);
            view.setTag(holder);
        } else{
            view = convertView;
            holder = (ServiceHolder) view.getTag();
        }
        final ServiceTable service = services.get(position);
        // The leading spaces put a gap between the check mark and the name.
        holder.checkBox.setText("    "+service.getName());
        // This listener is attached before the setChecked calls below. Those calls fire it
        // whenever the reused view's state differs from this service's flag, which saves this
        // row's current flag again.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(webMode) {
                    service.setWebDefault(isChecked);
                    if(!isChecked){
                        // Unchecking also calls setToDefault with the field name, in addition to
                        // storing false above, before the update runs.
                        service.setToDefault("webDefault");
                    }
                    // The update matches on url, so every stored service with this url gets the
                    // new flag, not only this row's.
                    service.updateAll("url = ?",service.getUrl());
                }else{
                    service.setConnectDefault(isChecked);
                    if(!isChecked){
                        service.setToDefault("connectDefault");
                    }
                    service.updateAll("url = ?",service.getUrl());
                }
            }
        });
        // Each branch sets the box both ways, so a reused row never keeps the previous service's
        // check state.
        if(webMode){
            if(service.isWebDefault()){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
        }else{
            if(service.isConnectDefault()){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }
        if(webMode){
            holder.urlText.setText(service.getUrl());
        }else{
            String t = service.getUrl().split("//")[1];
            holder.urlText.setText(t);
        }
        // The category is set on every bind, like the name and the URL.
        holder.categoryText.setText(service.getCategory());

        return view;
    }


    class ServiceHolder{
        CheckBox checkBox;
        TextView urlText;
        TextView categoryText;
    }

}

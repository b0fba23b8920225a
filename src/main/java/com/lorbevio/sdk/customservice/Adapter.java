/*
 * Shows each string of a list as one TextView row inflated from pop_service_adapter_item, keeping
 * the TextView in a ViewHolder tag so recycled rows skip the lookup.
 */
package com.lorbevio.sdk.customservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevio.sdk.R;

import java.util.ArrayList;
import java.util.List;

/*
根据自己需要把数据写到Data就好啦！
*/
public class Adapter extends BaseAdapter {
    Context context;
    ArrayList<String> Data = null;

    public Adapter(Context context, List<String> Data) {
        this.context = context;
        // The cast needs an ArrayList or null; any other List type throws ClassCastException here.
        this.Data = (ArrayList<String>) Data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getItem or getView for a position
        // in it.
        return  Data == null? 0 : Data.size();
    }

    @Override
    public Object getItem(int position) {
        return Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_service_adapter_item, null);
            holder.mtv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mtv.setText(Data.get(position));
        return convertView;
    }

    static class ViewHolder{
        TextView mtv;
    }
}

/*
 * Lists share targets as plain text rows and passes a tapped row's string to the listener set
 * through setOnMapItemClickListener. Rows are recycled with a holder kept in the view tag, and
 * with no list the adapter shows no rows.
 */
package com.zhuge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obterex.fun.funbase.R;

import java.util.ArrayList;

public class MapShareAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> items;

    public MapShareAdapter(Context context, ArrayList<String> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount(){
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index){
        // An empty string is returned instead of throwing when the list is null.
        return items == null ? "" : items.get(index);
    }

    @Override
    public long getItemId(int index){
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup){
        MapItemViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_item_map_share, null);
            holder = new MapItemViewHolder();
            holder.label = convertView.findViewById(R.id.tv_base_map_item);
            convertView.setTag(holder);
        } else {
            holder = (MapItemViewHolder) convertView.getTag();
        }

        // Binding indexes the list directly; getCount keeps the index in range while the list is
        // non-null.
        holder.label.setText(items.get(index));

        // The listener is replaced on every bind, so a recycled row reports its current index and
        // not the one it was first made for.
        holder.label.setOnClickListener((v) -> {
            onItemClicked(index, v);
        });
        return convertView;
    }

    private void onItemClicked(int index, View v){
        // Taps made before a listener is set are ignored.
        if(listener != null){
            listener.onMapItemClick(items.get(index));
        }
    }

    private OnMapItemClickListener listener;
    public void setOnMapItemClickListener(OnMapItemClickListener listener){
        this.listener = listener;
    }

    public interface OnMapItemClickListener {
        void onMapItemClick(String item);
    }

    private class MapItemViewHolder {
        private TextView label;
    }
}

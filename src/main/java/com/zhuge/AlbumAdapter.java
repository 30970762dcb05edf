/*
 * Feeds a list view with album rows, each showing an album name and a cover image loaded from a
 * local file. getView reuses rows through a holder kept in the view tag. release drops the album
 * list and context, and the adapter then reports no rows.
 */
package com.zhuge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.model.AlbumModel;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AlbumModel> albums;

    public AlbumAdapter(Context context, ArrayList<AlbumModel> albums){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
    }

    @Override
    public int getCount(){
        // A null list, including after release, gives zero rows rather than an exception.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int index){
        return getAlbum(index);
    }

    public AlbumModel getAlbum(int index){
        return albums.get(index);
    }

    @Override
    public long getItemId(int index){
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup){
        AlbumViewHolder holder;
        if(convertView == null){
            holder = new AlbumViewHolder();
            // The row is inflated without a parent, and the holder caches its two child views so
            // recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.layout_base_item_album_select, null);
            holder.cover = convertView.findViewById(R.id.sdv_base_album_image);
            holder.name = convertView.findViewById(R.id.tv_base_album_name);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        AlbumModel album = albums.get(index);
        if(album != null){
            holder.name.setText(album.getName());
            // The cover path gets the file scheme prefix because covers are local files. The
            // target size, 169 by 168 dp, is converted to pixels for this screen.
            ImageUtils.loadResizedImage(holder.cover,
                    "file://" + album.getCover(),
                    CommonUtils.dpToPx(context, 169.0),
                    CommonUtils.dpToPx(context, 168.0));
        }
        return convertView;
    }


    public void release() {
        // With the list cleared, getCount returns 0.
        albums = null;
        context = null;
    }

    private static class AlbumViewHolder {
        private SimpleDraweeView cover;
        private TextView name;
    }
}

/*
 * Backs an image picker grid. Each cell shows a local image thumbnail, its 1-based selection
 * number when selected and, in full-select mode, a mask over unselected images. toggleSelection
 * flips an image's selection, keeps the selection numbers consecutive, mirrors the change in the
 * list of selected paths and redraws the grid. The model objects are changed in place, so the
 * caller's list sees the same select flags.
 */
package com.zhuge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obterex.fun.funbase.GlobalCounter;
import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.model.BaseImageModel;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BaseImageModel> images;
    private Context context;
    private int selectMode;
    /**
     * Selected file paths in the order they were selected; getSelectedPaths returns this list
     * itself.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public ImageSelectAdapter(Context context, ArrayList<BaseImageModel> images, int selectMode){
        this.context = context;
        this.images = images;
        this.selectMode = selectMode;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int index){
        return getImage(index);
    }

    public BaseImageModel getImage(int index){
        // With no list, a fresh empty model is returned instead of throwing.
        return images == null ? new BaseImageModel() : images.get(index);
    }

    @Override
    public long getItemId(int index){
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup){
        ImageViewHolder holder;
        if(convertView == null){
            holder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.item_image_select, null);
            holder.cover = convertView.findViewById(R.id.sd_item_base_image);
            holder.count = convertView.findViewById(R.id.tv_base_image_select_count);
            holder.mask = convertView.findViewById(R.id.view_image_mask);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        BaseImageModel image = images.get(index);
        if(image != null){
            // Only in full-select mode are unselected images masked; in every other mode the mask
            // is hidden.
            if (selectMode == GlobalCounter.MODE_SELECT_FULL) {
                holder.mask.setVisibility(image.isSelect() ? View.GONE : View.VISIBLE);
            } else {
                holder.mask.setVisibility(View.GONE);
            }

            if(image.isSelect()){
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(image.getSelectIndex()));
            } else {
                holder.count.setVisibility(View.GONE);
            }

            ImageUtils.loadResizedImage(holder.cover,
                    "file://" + image.getPath(),
                    CommonUtils.dpToPx(context, 80.0),
                    CommonUtils.dpToPx(context, 80.0));
        }

        return convertView;
    }

    public void toggleSelection(BaseImageModel image){
        // Every toggle resets the mode to 0 before the redraw, and setSelectMode can set it again
        // afterwards.
        selectMode = 0;
        if(image.isSelect()){
            image.setSelect(false);
            //after deselect, items selected after this one move down by one index
            for(int index = 0; index < images.size(); index++){
                if(images.get(index).isSelect()){
                    if(images.get(index).getSelectIndex() > image.getSelectIndex()){
                        images.get(index).setSelectIndex(images.get(index).getSelectIndex() - 1);
                    }
                }
            }

        }
        else{
            image.setSelect(true);
            // The flag is set first, so the count includes this image and numbering is 1-based:
            // with two already selected, the new one gets 3.
            image.setSelectIndex(countSelected());
        }

        updateSelectedPaths(image);
        notifyDataSetChanged();
    }

    private void updateSelectedPaths(BaseImageModel image) {
        // Walking from the end keeps indexes valid while every copy of the path is removed. A path
        // is added only when its image is selected and the path is not already listed.
        if (selectedPaths.contains(image.getPath())) {
            if (!image.isSelect()) {
                for (int i = selectedPaths.size() - 1; i >= 0; i--) {
                    if (selectedPaths.get(i).equals(image.getPath())) {
                        selectedPaths.remove(i);
                    }
                }
            }
        } else {
            if (!selectedPaths.contains(image.getPath())) {
                if (image.isSelect()) {
                    selectedPaths.add(image.getPath());
                }
            }
        }
    }

    public int countSelected(){
        // size is read before the null check inside the loop, so the list must be non-null; null
        // entries are skipped.
        int result = 0, size = images.size();
        for(int index = 0; index < size; index++){
            if(images != null && images.get(index) != null){
                if(images.get(index).isSelect()){
                    result++;
                }
            }
        }

        return result;
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    private class ImageViewHolder {
        private SimpleDraweeView cover;
        private TextView count;
        private View mask;
    }
}

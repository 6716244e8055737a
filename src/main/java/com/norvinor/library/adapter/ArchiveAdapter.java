/*
 * Shows a list of ArchiveBean entries as rows with a picture, name, time and read, cover and
 * delete buttons, and forwards each button click to an ArchiveActionCallback with the archive id
 * and row position. setArchives keeps the caller's list and refreshes; removeArchive deletes from
 * that same list, so the caller's list changes too. Rows reuse inflated views through an
 * ArchiveViewHolder kept in the view tag, and each bind rewrites every field and listener, so a
 * recycled row keeps nothing from the row it showed before.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.LayoutRes;
import com.norvinor.ViewIds;
import com.norvinor.library.bean.ArchiveBean;

import java.io.File;
import java.util.List;

/**
 * 存档适配器
 */
public class ArchiveAdapter extends BaseAdapter {

    /**
     * Stored by reference from setArchives; null means no rows.
     */
    private List<ArchiveBean> archives;
    /**
     * May be null; each click checks it when the click happens, so a callback set after binding
     * still receives clicks.
     */
    private ArchiveActionCallback callback;

    @Override
    public int getCount() {
        return archives == null ? 0 : archives.size();
    }

    @Override
    public ArchiveBean getItem(int position) {
        return archives == null ? null : archives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();

        // Inflate and look up child views only for a fresh row; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            ArchiveViewHolder viewHolder = new ArchiveViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.item_archive, null);
            viewHolder.picture = convertView.findViewById(ViewIds.iv_picture);
            viewHolder.name = convertView.findViewById(ViewIds.tv_name);
            viewHolder.time = convertView.findViewById(ViewIds.tv_time);
            viewHolder.readButton = convertView.findViewById(ViewIds.btn_read_archive);
            viewHolder.coverButton = convertView.findViewById(ViewIds.btn_cover_archive);
            viewHolder.deleteButton = convertView.findViewById(ViewIds.btn_delete_archive);
            convertView.setTag(viewHolder);
        }

        ArchiveViewHolder viewHolder = (ArchiveViewHolder) convertView.getTag();

        final ArchiveBean item = archives.get(position);

        // The picture is decoded from disk on every bind; when the file is missing the image is
        // cleared so a recycled row does not keep another archive's picture.
        File file = new File(item.getPicturePath());
        if (file.exists()) {
            viewHolder.picture.setImageBitmap(BitmapFactory.decodeFile(item.getPicturePath()));
        } else {
            viewHolder.picture.setImageDrawable(null);
        }

        viewHolder.name.setText(item.getName());
        viewHolder.time.setText(item.getTime());
        // The lambdas capture this bind's item and position and replace the previous listeners, so
        // a recycled row reports the row it now shows.
        viewHolder.readButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRead(item.getId(), position);
            }
        });
        // Cover and delete buttons appear only for type 0 archives; other types offer only read.
        viewHolder.coverButton.setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.coverButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCover(item.getId(), position);
            }
        });
        viewHolder.deleteButton.setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDelete(item.getId(), position);
            }
        });

        return convertView;
    }

    static class ArchiveViewHolder {
        ImageView picture;
        TextView name;
        TextView time;
        Button readButton;
        Button coverButton;
        Button deleteButton;
    }

    public void setArchives(List<ArchiveBean> archives) {
        this.archives = archives;
        notifyDataSetChanged();
    }

    /**
     * Removes by index (the int overload of List.remove) from the list shared with the caller; an
     * index outside the list throws.
     */
    public void removeArchive(int position) {
        if (archives == null) {
            return;
        }

        archives.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setActionCallback(ArchiveActionCallback callback) {
        this.callback = callback;
    }

    /**
     * 存档操作回调
     */
    public interface ArchiveActionCallback {

        /**
         * 点击了读取存档
         *
         * @param id       存档Id
         * @param position 位置
         */
        void onRead(int id, int position);

        /**
         * 点击了覆盖存档
         *
         * @param id       存档Id
         * @param position 位置
         */
        void onCover(int id, int position);

        /**
         * 点击了删除存档
         *
         * @param id       存档Id
         * @param position 位置
         */
        void onDelete(int id, int position);
    }
}

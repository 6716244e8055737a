/*
 * Shows a list of strings as list rows made of OneKeyOperateButton views, passing one string to
 * each button through setImage. setItems replaces the list and rebinds every row.
 */
package com.norvinor.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinor.library.ui.view.OneKeyOperateButton;

import java.util.List;

public class OneKeyAdapter extends BaseAdapter {

    private List<String> items;

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OneKeyViewHolder holder;
        // Each row is the button itself, created in code rather than inflated, with its holder
        // kept on its tag for reuse.
        if (view == null) {
            holder = new OneKeyViewHolder();
            OneKeyOperateButton button = new OneKeyOperateButton(viewGroup.getContext());
            holder.button = button;
            button.setTag(holder);
            view = button;
        }
        holder = (OneKeyViewHolder) view.getTag();
        // Relies on getCount being zero while the list is null.
        String item = this.items.get(i);
        holder.button.setImage(item);
        return view;
    }

    public List<String> getItems() {
        return items;
    }

    static class OneKeyViewHolder {
        OneKeyOperateButton button;
    }
}

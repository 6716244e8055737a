/*
 * Lists CheckOperateButtonBean entries with one CheckOperateButton per row, built in code rather
 * than inflated from a layout. The holder lives in the button's tag, and each bind hands the row's
 * bean to the button through setOperateButtonBean.
 */
package com.norvinor.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinor.library.bean.CheckOperateButtonBean;
import com.norvinor.library.ui.view.CheckOperateButton;

import java.util.List;

/**
 * CheckOperateButton 列表适配器
 */
public class CheatOptionAdapter extends BaseAdapter {

    /**
     * Stored by reference from setButtons and returned as is by getButtons; null means no rows.
     */
    private List<CheckOperateButtonBean> buttons;

    public void setButtons(List<CheckOperateButtonBean> list) {
        buttons = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buttons == null ? 0 : buttons.size();
    }

    @Override
    public Object getItem(int position) {
        return buttons == null ? null : buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            OptionViewHolder viewHolder = new OptionViewHolder();
            // A new row is the button itself, so convertView and the holder's button are the same
            // view.
            CheckOperateButton button = new CheckOperateButton(parent.getContext());
            viewHolder.button = button;
            button.setTag(viewHolder);
            convertView = button;
        }

        OptionViewHolder viewHolder = (OptionViewHolder) convertView.getTag();
        CheckOperateButtonBean bean = buttons.get(position);
        viewHolder.button.setOperateButtonBean(bean);

        return convertView;
    }

    static class OptionViewHolder {
        CheckOperateButton button;
    }

    public List<CheckOperateButtonBean> getButtons() {
        return buttons;
    }
}

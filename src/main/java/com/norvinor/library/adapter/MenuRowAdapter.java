/*
 * Lays out a flat list of Menu entries as rows of a fixed column count in a RecyclerView. Each row
 * is a horizontal LinearLayout whose weight sum equals the column count, and each bind clears the
 * row and adds one weight-1 BottomActionBtn for every non-null menu in that row's index range.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvinor.library.bean.Menu;
import com.norvinor.library.ui.view.BottomActionBtn;

import java.util.List;

/**
 * 菜单适配器，每行按列数平分放置菜单按钮
 */
public class MenuRowAdapter extends RecyclerView.Adapter<MenuRowAdapter.MenuRowViewHolder> {

    private List<Menu> menus;
    private int columns;
    private Context context;

    public MenuRowAdapter(int columns, List<Menu> datas) {
        this.columns = columns;
        menus = datas;
    }

    @Override
    public MenuRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        LinearLayout linearLayout = new LinearLayout(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // With the weight sum fixed to columns, each weight-1 button takes one column's share even
        // when the row is not full.
        linearLayout.setWeightSum(columns);

        return new MenuRowViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(MenuRowViewHolder holder, int position) {
        LinearLayout linearLayout = (LinearLayout) holder.itemView;
        //清空
        linearLayout.removeAllViews();
        //当前行的菜单下标范围
        int startIndex = position * columns;
        // Row position covers menu indexes from position*columns up to but not including
        // position*columns+columns. Example: 7 menus and 3 columns give rows 0-2, 3-5 and 6, and
        // the last row holds one button a third of the row wide.
        int endIndex = startIndex + columns;
        //添加按钮
        for (int i = startIndex; i < endIndex; i++) {
            if (i >= menus.size()) {
                break;
            }
            Menu data = menus.get(i);
            // A null menu is skipped, so later buttons in the row move left and the blank space
            // ends up at the row's end.
            if (data == null) {
                continue;
            }
            addMenuButton(linearLayout, data);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the menu count divided by columns, rounded up; a null list gives no rows.
        return menus == null ? 0 : (int) Math.ceil(menus.size() * 1.0f / columns);
    }

    private void addMenuButton(LinearLayout parent, Menu data) {
        BottomActionBtn button = new BottomActionBtn(parent.getContext(), data);
        // Width 0 with weight 1 lets the weights alone decide each button's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        parent.addView(button, layoutParams);
    }

    /**
     * 内部持有者
     */
    static class MenuRowViewHolder extends RecyclerView.ViewHolder {

        public MenuRowViewHolder(View itemView) {
            super(itemView);
        }
    }

}

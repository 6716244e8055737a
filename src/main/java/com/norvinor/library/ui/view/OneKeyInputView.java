/*
 * A grid of rowCount by columnCount image buttons (3 by 10 by default, or from attributes) that
 * edits an ordered list of OneKeyOperate entries. Cell index row * columnCount + col is the list
 * index. One cell is selected at a time: addOperate writes into it and advances, and
 * removeSelectedOperate deletes its entry and shifts the later ones back. Taps can select cells
 * only up to the first empty one, so entries are only appended at the end or replaced in place.
 * The selection shows both through View.setSelected and through a SelectionBorderDrawable painted
 * over the children.
 */
package com.norvinor.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.DrawableIds;
import com.norvinor.ResStyleable;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.ui.widget.SelectionBorderDrawable;
import com.norvinor.library.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OneKeyInputView extends LinearLayout {
    /**
     * Null until setButtonBean; it also holds the advanced-mode flag passed to every button.
     */
    private OneKeyOperateButtonBean buttonBean;
    private int rowCount = 3;
    private int columnCount = 10;
    private int totalCount = rowCount * columnCount;
    /**
     * -1 means no cell is selected, and addOperate does nothing in that state.
     */
    private int selectedIndex = -1;

    private SelectionBorderDrawable selectionBorder;
    /**
     * Replaced by the bean's list in setButtonBean.
     */
    private List<OneKeyOperate> operates = new ArrayList<>();

    private final OnClickListener fieldClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfField(v);
            int maxIndex = operates.size();
            if (maxIndex == 0 && index != 0) { // 没有操作时只能选中第一个
                return;
            }
            // Example: with 3 operates, cell 3 (the first empty one) can be chosen but cell 4
            // cannot.
            if (index > maxIndex) {
                return;
            }
            // This early return also fires for selectNextField, which raises selectedIndex before
            // the click; the highlight then comes from onFieldClicked.
            if (index == selectedIndex) {
                return;
            }
            selectedIndex = index;
            setFieldViewSelected(v);
        }
    };

    public OneKeyInputView(Context context) {
        this(context, null);
    }

    public OneKeyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResStyleable.OneKeyInputView, 0, 0);
        int defaultColor = ContextCompat.getColor(context, ColorRes.stroke);
        int selectedBorderColor = attributes.getColor(
                ResStyleable.OneKeyInputView_ItemSelectedBorderColor,
                defaultColor);
        rowCount = attributes.getInt(ResStyleable.OneKeyInputView_rowNum, 3);
        columnCount = attributes.getInt(ResStyleable.OneKeyInputView_columnNum, 10);
        attributes.recycle();
        // Recomputed here because the field initializer ran with the defaults 3 and 10. Example: 4
        // rows by 8 columns gives 32.
        totalCount = rowCount * columnCount;

        setOrientation(VERTICAL);
        // Without this, a ViewGroup with no background can skip draw(), and the selection border
        // would never be painted.
        setWillNotDraw(false);
        createRows(context);
        initSelectionBorder(selectedBorderColor);
    }

    /**
     * A single row gets the first-row background. Dividers go between the buttons of each row.
     */
    private void createRows(Context context) {
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
            if (rowIndex == 0) {
                rowLayout.setBackgroundResource(DrawableIds.one_key_input_first_row_bg);
            } else if (rowIndex == rowCount - 1) {
                rowLayout.setBackgroundResource(DrawableIds.one_key_input_last_row_bg);
            } else {
                rowLayout.setBackgroundResource(DrawableIds.one_key_input_middle_row_bg);
            }
            rowLayout.setDividerDrawable(ContextCompat.getDrawable(context, DrawableIds.one_key_input_divider_line));
            addView(rowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            createButtons(rowLayout, context);
        }
    }

    private void createButtons(LinearLayout rowLayout, Context context) {
        int padding = ScreenUtils.dpToPx(3.0F);
        for (int colIndex = 0; colIndex < columnCount; colIndex++) {
            OneKeyOperateButton button = new OneKeyOperateButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            // Weight 1 on a zero width splits the row's width equally among the columns.
            params.weight = 1;
            button.setLayoutParams(params);
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(fieldClickListener);
            rowLayout.addView(button);
        }
    }

    private void initSelectionBorder(int selectedBorderColor) {
        selectionBorder = new SelectionBorderDrawable();
        selectionBorder.setBorderColor(selectedBorderColor);
        selectionBorder.setBorderWidth(getResources().getDimensionPixelSize(DimenRes.qb_px_2));
        selectionBorder.setCornerRadius(getResources().getDimensionPixelSize(DimenRes.qb_px_4));
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn after super.draw so it sits on top of the cells.
        super.draw(canvas);
        // 绘制选中外边框
        drawSelectionBorder(canvas);
    }

    private void drawSelectionBorder(Canvas canvas) {
        if (selectionBorder == null) {
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= totalCount) {
            return;
        }
        int row = selectedIndex / columnCount;
        int col = selectedIndex % columnCount;
        LinearLayout rowLayout = (LinearLayout) getChildAt(row);
        View fieldView = rowLayout.getChildAt(col);
        // The selected flag and selectedIndex can differ, because onFieldClicked marks a cell even
        // when the click rules refuse it; the border needs both.
        if (fieldView.getVisibility() != VISIBLE || !fieldView.isSelected()) {
            return;
        }
        // Order matters for corner cells. In 3 by 10, 29 is right-bottom, 0 left-top, 9 right-top,
        // 20 left-bottom, and 15 middle. With a single row, the last cell matches the first test.
        if (selectedIndex == totalCount - 1) {
            selectionBorder.setPosition(SelectionBorderDrawable.Position.RIGHT_BOTTOM);
        } else if (selectedIndex == 0) {
            selectionBorder.setPosition(SelectionBorderDrawable.Position.LEFT_TOP);
        } else if (selectedIndex == columnCount - 1) {
            selectionBorder.setPosition(SelectionBorderDrawable.Position.RIGHT_TOP);
        } else if (selectedIndex == totalCount - columnCount) {
            selectionBorder.setPosition(SelectionBorderDrawable.Position.LEFT_BOTTOM);
        } else {
            selectionBorder.setPosition(SelectionBorderDrawable.Position.MIDDLE);
        }
        // The horizontal edges come from the cell, relative to its row, and the vertical edges
        // from the row, so the border spans the full row height.
        selectionBorder.getBorderRect().set(fieldView.getLeft(),
                rowLayout.getTop(),
                fieldView.getRight(),
                rowLayout.getBottom());
        selectionBorder.draw(canvas);
    }

    /**
     * 获取子视图的索引
     *
     * @param fieldView 子视图对象
     */
    private int indexOfField(View fieldView) {
        // Example: row 1, column 4 with 10 columns is index 14. A view not in the grid maps to 0.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                View child = rowLayout.getChildAt(colIndex);
                if (child == fieldView) {
                    return rowIndex * columnCount + colIndex;
                }
            }
        }
        return 0;
    }

    /**
     * 设置选中
     *
     * @param selectedField 选中的子视图对象
     */
    private void setFieldViewSelected(View selectedField) {
        // Exactly the given cell ends up selected; invalidate triggers a redraw so the border
        // moves.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                View child = rowLayout.getChildAt(colIndex);
                child.setSelected(child == selectedField);
            }
        }
        invalidate();
    }

    private void setOperateAt(int index, OneKeyOperate operate) {
        // Out-of-range indices are ignored. Example: 23 in 3 by 10 is row 2, column 3.
        if (index < 0 || index >= totalCount) {
            return;
        }
        int row = index / columnCount;
        int col = index % columnCount;
        LinearLayout rowLayout = (LinearLayout) getChildAt(row);
        OneKeyOperateButton button = (OneKeyOperateButton) rowLayout.getChildAt(col);
        button.setOperate(operate, isAdvancedMode());
    }

    private void selectNextField() {
        // Stops at the last cell, so the selection never moves past the grid.
        if (selectedIndex < totalCount - 1) {
            selectedIndex++;
            selectField(selectedIndex);
        }
    }

    private boolean isAdvancedMode() {
        return buttonBean != null && buttonBean.isAdvancedMode();
    }

    /**
     * Applies the tap rules, then marks the cell selected whether or not those rules accepted it.
     */
    private void onFieldClicked(View fieldView) {
        fieldClickListener.onClick(fieldView);
        setFieldViewSelected(fieldView);
    }

    private void selectField(int index) {
        // Example in 3 by 10: 30 becomes 29 and -2 becomes 0.
        index = Math.max(0, index);
        index = Math.min(totalCount - 1, index);
        int row = index / columnCount;
        int col = index % columnCount;
        LinearLayout rowLayout = (LinearLayout) getChildAt(row);
        onFieldClicked(rowLayout.getChildAt(col));
    }

    /**
     * The bean must not be null. Cells past the list are emptied. Afterwards the first empty cell
     * is selected, or the last cell when the grid is full; with 4 operates, cell 4 is selected.
     */
    public void setButtonBean(OneKeyOperateButtonBean buttonBean) {
        this.buttonBean = buttonBean;
        this.operates = buttonBean.getOperates();
        int size = this.operates.size();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                OneKeyOperateButton child = (OneKeyOperateButton) rowLayout.getChildAt(colIndex);
                int index = rowIndex * columnCount + colIndex;
                if (index >= size) {
                    child.setOperate(null, isAdvancedMode());
                } else {
                    child.setOperate(this.operates.get(index), isAdvancedMode());
                }
            }
        }
        selectField(size);
    }

    public void clearOperates() {
        if (operates == null) {
            return;
        }
        operates.clear();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                OneKeyOperateButton child = (OneKeyOperateButton) rowLayout.getChildAt(colIndex);
                child.setOperate(null, isAdvancedMode());
            }
        }
        // Leaves the first cell selected, ready for a new entry.
        selectField(0);
    }

    /**
     * Changing the mode discards every entry. Without a bean the flag is not stored, and buttons
     * keep getting false.
     */
    public void setAdvancedMode(boolean advancedMode) {
        if (buttonBean != null) {
            buttonBean.setAdvancedMode(advancedMode);
        }
        clearOperates();
    }

    public void addOperate(OneKeyOperate operate) {
        if (selectedIndex < 0) {
            return;
        }
        // Example: with 3 operates, selecting 3 appends a fourth entry and moves to cell 4, while
        // selecting 1 replaces it and moves to cell 2.
        if (selectedIndex >= operates.size()) {
            operates.add(operate);
        } else {
            operates.set(selectedIndex, operate);
        }
        // 设置视图数据
        setOperateAt(selectedIndex, operate);
        // 选中后一个
        selectNextField();
    }

    public void removeSelectedOperate() {
        if (operates == null || operates.isEmpty()) {
            return;
        }
        // The selection is on an empty cell: the last entry is removed, the selection moves onto
        // the freed cell, and that cell is cleared. Example: 3 operates with cell 3 selected
        // clears and selects cell 2.
        if (selectedIndex >= operates.size()) {
            operates.remove(operates.size() - 1);
            int index = operates.size();
            selectField(index);
            setOperateAt(index, null);
        } else if (selectedIndex >= 0) {
            // Later entries shift back one slot and every cell is repainted, while the selection
            // stays on the same index. Example: A B C with 1 selected becomes A C, cell 1 shows C
            // and cell 2 is empty.
            operates.remove(selectedIndex);
            int size = operates.size();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                LinearLayout rowLayout = (LinearLayout) getChildAt(rowIndex);
                for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                    OneKeyOperateButton child = (OneKeyOperateButton) rowLayout.getChildAt(colIndex);
                    int index = rowIndex * columnCount + colIndex;
                    if (index >= size) {
                        child.setOperate(null, isAdvancedMode());
                    } else {
                        child.setOperate(operates.get(index), isAdvancedMode());
                    }
                }
            }
        }
    }
}

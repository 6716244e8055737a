/*
 * Backs an expandable cheat list in which each CheatGroupBean is a group row and its
 * CheatChildBean entries are child rows. Toggling a childless group or a child flips the bean's
 * flag and reports the cheat's start line and instruction count to the cheat provider from
 * OperateManager. The start line is the sum of instruction counts of everything before that cheat.
 * Checking a child turns off its other enabled siblings. In custom-only mode, custom group rows
 * show a selection box instead, which marks the group as selected without telling the provider.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.DimenRes;
import com.norvinor.LayoutRes;
import com.norvinor.ViewIds;
import com.norvinor.library.App;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatGroupBean;

import java.util.List;

/**
 * Cheat list adapter
 */
public class CheatExpandableAdapter extends BaseExpandableListAdapter {

    private List<CheatGroupBean> groups;
    /**
     * When true, custom group rows show a selection checkbox; getGroupCount also changes with it.
     */
    private boolean showCustomOnly;
    /**
     * Pixel sizes read once in the constructor for child dividers: this is the height, the two
     * margins below are the side margins for the last and the other children.
     */
    private int dividerHeight;
    private int marginSmall;
    private int marginLarge;

    public CheatExpandableAdapter() {
        Context context = App.getContext();
        dividerHeight = context.getResources().getDimensionPixelOffset(DimenRes.qb_px_1);
        marginSmall = context.getResources().getDimensionPixelOffset(DimenRes.qb_px_15);
        marginLarge = context.getResources().getDimensionPixelOffset(DimenRes.qb_px_25);
    }

    public boolean isShowCustomOnly() {
        return showCustomOnly;
    }

    @Override
    public int getGroupCount() {
        // In custom-only mode the count is the number of custom groups, but positions still index
        // the full list, so rows show the first that many groups. Example: groups [custom, custom,
        // plain] give 2 rows, groups 0 and 1.
        if (showCustomOnly) {
            if (groups == null) {
                return 0;
            }

            int count = 0;
            for (CheatGroupBean group : groups) {
                if (group.isCustom()) {
                    count++;
                }
            }
            return count;
        }

        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts ignore custom-only mode and treat a null children list as empty.
        return groups == null || groups.get(groupPosition).getChildren() == null ? 0 :
                groups.get(groupPosition).getChildren().size();
    }

    @Override
    public CheatGroupBean getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public CheatChildBean getChild(int groupPosition, int childPosition) {
        return groups == null || groups.get(groupPosition).getChildren() == null ? null :
                groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id belongs to a position, not
        // to a bean.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_cheat_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.name = convertView.findViewById(ViewIds.tv_name);
            viewHolder.enableBox = convertView.findViewById(ViewIds.cb_enable);
            viewHolder.selectedBox = convertView.findViewById(ViewIds.cb_selected);
            viewHolder.arrow = convertView.findViewById(ViewIds.iv_arrow);
            viewHolder.divider = convertView.findViewById(ViewIds.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();

        }

        final CheatGroupBean group = getGroup(groupPosition);
        viewHolder.name.setText(group.getDesc());

        // Custom groups in custom-only mode hide the arrow and enable box and show only the
        // selection box.
        if (showCustomOnly && group.isCustom()) {

            viewHolder.selectedBox.setVisibility(View.VISIBLE);
            viewHolder.selectedBox.setChecked(group.isSelected());
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.enableBox.setVisibility(View.GONE);
            viewHolder.selectedBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // isPressed filters out changes made by setChecked during binding, which can reach
                // the listener left from the view's previous row, so only a user tap updates the
                // bean.
                if (buttonView.isPressed()) {
                    group.setSelected(isChecked);
                }
            });

        } else {
            viewHolder.selectedBox.setVisibility(View.GONE);
            // Clearing the hidden box's listener stops it from acting for an old group after the
            // view is reused.
            viewHolder.selectedBox.setOnCheckedChangeListener(null);

            // A childless group is itself a cheat and is toggled here; a group with children only
            // expands.
            if (!group.haveChildren()) {
                viewHolder.arrow.setVisibility(View.GONE);
                viewHolder.enableBox.setVisibility(View.VISIBLE);
                viewHolder.enableBox.setChecked(group.isEnable());
                viewHolder.enableBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView.isPressed()) {
                        group.setEnable(isChecked);
                        // group.setEnable runs before the provider call, so the bean changes even
                        // when no provider is set.
                        applyGroupToggle(groupPosition, group.getNumberOfInstructions(), isChecked);
                    }
                });

            } else {
                viewHolder.enableBox.setVisibility(View.GONE);
                viewHolder.arrow.setVisibility(View.VISIBLE);
                // Arrow rotation is 0 when expanded and 180 when collapsed.
                viewHolder.arrow.setRotation(isExpanded ? 0 : 180);
                viewHolder.enableBox.setOnCheckedChangeListener(null);
            }
        }

        // The group divider shows only while the group is collapsed.
        viewHolder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_cheat_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.name = convertView.findViewById(ViewIds.tv_name);
            viewHolder.checkBox = convertView.findViewById(ViewIds.cb_enable);
            viewHolder.divider = convertView.findViewById(ViewIds.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        final CheatChildBean child = getChild(groupPosition, childPosition);
        viewHolder.name.setText(child.getDesc());
        viewHolder.checkBox.setChecked(child.isEnable());
        // Same isPressed guard as the group box: setChecked during binding does not toggle the
        // cheat.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                applyChildToggle(groupPosition, childPosition, child, isChecked);
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        // The last child's divider uses the smaller side margin, so it spans wider than the
        // dividers between children.
        if (isLastChild) {
            layoutParams.setMargins(marginSmall, 0, marginSmall, 0);
        } else {
            layoutParams.setMargins(marginLarge, 0, marginLarge, 0);
        }
        viewHolder.divider.setLayoutParams(layoutParams);

        return convertView;
    }

    static class GroupViewHolder {
        TextView name;
        CheckBox enableBox;
        CheckBox selectedBox;
        ImageView arrow;
        View divider;
    }

    static class ChildViewHolder {
        TextView name;
        CheckBox checkBox;
        View divider;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setGroups(List<CheatGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Refreshes because both the group count and the group row layout depend on this mode.
     */
    public void setShowCustomOnly(boolean showCustomOnly) {
        this.showCustomOnly = showCustomOnly;
        notifyDataSetChanged();
    }

    public List<CheatGroupBean> getGroups() {
        return groups;
    }

    /**
     * 应用组开关
     *
     * @param groupPosition 组编号
     * @param numberOfLine  合并作弊码一共有多少条
     * @param isChecked     是否启用
     */
    private void applyGroupToggle(int groupPosition, int numberOfLine, boolean isChecked) {
        // Without a provider nothing is reported; the group's enable flag was already set by the
        // checkbox listener.
        if (OperateManager.getCheatProvider() == null) {
            return;
        }

        int lineCount = 0;
        for (int i = 0; i < groupPosition; i++) {
            CheatGroupBean group = getGroup(i);
            if (group == null) {
                continue;
            }
            if (group.haveChildren()) {
                for (CheatChildBean child : group.getChildren()) {
                    lineCount += child.getNumberOfInstructions();
                }
            } else {
                lineCount += group.getNumberOfInstructions();
            }
        }

        // childId -1 and isGroup true mark a group toggle; numberOfLine is the group's own
        // instruction count.
        OperateManager.getCheatProvider().notifyCheatChanged(groupPosition, -1, lineCount, numberOfLine, isChecked, true);
    }

    /**
     * 应用子项开关，同组内只保留一个启用的子项
     *
     * @param groupPosition 组编号
     * @param childPosition 子项编号
     * @param child         子项bean
     * @param isChecked     是否启用
     */
    private void applyChildToggle(int groupPosition, int childPosition, CheatChildBean child, boolean isChecked) {
        // Without a provider this returns before touching any child, so the child's flag stays as
        // it was while its checkbox shows the tap.
        if (OperateManager.getCheatProvider() == null) {
            return;
        }

        int numberOfInstructions = child.getNumberOfInstructions();
        // Starts at the group's first line, found the same way as in applyGroupToggle.
        int lineCount = 0;
        for (int i = 0; i < groupPosition; i++) {
            CheatGroupBean group = getGroup(i);
            if (group == null) {
                continue;
            }
            if (group.haveChildren()) {
                for (CheatChildBean cheatChildBean : group.getChildren()) {
                    lineCount += cheatChildBean.getNumberOfInstructions();
                }
            } else {
                lineCount += group.getNumberOfInstructions();
            }
        }
        CheatGroupBean group = getGroup(groupPosition);
        if (group == null || group.getChildren() == null) {
            return;
        }

        List<CheatChildBean> childList = group.getChildren();
        int childStartLine = 0;
        // lineCount advances by each child's count, so at each step it holds the start line of the
        // child being visited.
        for (int i = 0; i < childList.size(); i++) {
            CheatChildBean item = childList.get(i);
            if (i == childPosition) {
                item.setEnable(isChecked);
                // A checked child is only remembered here and turned on after the loop, so any
                // sibling it replaces is reported off first.
                if (isChecked) {
                    childStartLine = lineCount;
                } else {
                    // Unchecking reports only this child as off and stops; siblings are left
                    // alone.
                    OperateManager.getCheatProvider()
                            .notifyCheatChanged(groupPosition, childPosition, lineCount,
                                    numberOfInstructions, false, false);
                    break;
                }
            } else if (isChecked && item.isEnable()) {
                OperateManager.getCheatProvider()
                        .notifyCheatChanged(groupPosition, i, lineCount, item.getNumberOfInstructions(),
                                false, false);
                item.setEnable(false);
            }
            lineCount += item.getNumberOfInstructions();
        }

        if (isChecked) {
            OperateManager.getCheatProvider()
                    .notifyCheatChanged(groupPosition, childPosition, childStartLine, numberOfInstructions,
                            true, false);
            // Redraws so the sibling checkboxes turned off above show unchecked.
            notifyDataSetChanged();
        }
    }
}

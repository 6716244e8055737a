/*
 * Shows OperateManager's cheat data in an expandable list and lets the user add custom cheats and
 * delete selected ones. showAt must run before insert or delete, because it stores the root view
 * that the input and confirm dialogs are anchored to, and it also loads the adapter's groups.
 * Adding a cheat asks the cheat provider to add it, puts the new group first in the shared
 * CheatDataBean, and writes the result to the custom cheat file, the provider's saved data and a
 * JSON file. Deleting uses the adapter's custom-only mode, a confirm dialog, removal from the
 * in-memory list, and then removal of lines from the custom cheat file.
 */
package com.norvinor.library.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.adapter.CheatExpandableAdapter;
import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ui.widget.dialog.CheatInputDialog;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.library.util.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing cheats in an expandable list. The delete button works in two steps: the first
 * press enters delete mode, and the second press deletes the selected cheats. Show and dismiss are
 * both reported to OperateManager's menu listener.
 */
public class CheatListPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private View contentView;
    private ExpandableListView listView;
    private CheatExpandableAdapter adapter;
    private TextView cancelButton;
    private TextView deleteButton;
    /**
     * Holds the root view of the view passed to showAt. The insert and delete-confirm dialogs are
     * not shown while this is null or the view has been collected.
     */
    private WeakReference<View> parentViewRef;

    public CheatListPopup(Context context) {
        super(context);
        // initWindow must run first, since initViews finds every child view inside the contentView
        // that initWindow inflates.
        initWindow(context);
        initViews();
    }

    /**
     * Runs on every showAt, so the list follows the current shared data. With no data the adapter
     * gets an empty list and the empty view set in initViews is shown.
     */
    private void loadCheatList() {
        CheatDataBean cdb = OperateManager.getCheatData();
        if (adapter != null) {
            if (cdb == null) {
                adapter.setGroups(new ArrayList<>());
            } else {
                adapter.setGroups(cdb.getCheatList());
            }
        }
    }

    /**
     * Returns without showing anything if showAt has not run yet or its root view is gone.
     */
    private void showInsertDialog() {
        WeakReference<View> viewRef = parentViewRef;
        if (viewRef == null) {
            return;
        }
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        CheatInputDialog dialog = new CheatInputDialog(view, LayoutRes.pop_insert_cheat) {
            @Override
            protected void onViewCreated(View view) {
                EditText code = view.findViewById(ViewIds.et_code);
                // With no cheat provider the hint is left empty.
                code.setHint(OperateManager.getCheatProvider() == null ? "" : OperateManager.getCheatProvider().getCodeHint());
                EditText desc = view.findViewById(ViewIds.et_desc);

                Button ok = view.findViewById(ViewIds.btn_confirm);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String cheatCode = code.getText().toString();
                        String cheatDesc = desc.getText().toString();
                        // Both the code and the description must be non-empty before the provider
                        // is asked to add the cheat.
                        if (TextUtils.isEmpty(cheatCode) || TextUtils.isEmpty(cheatDesc)) {
                            ToastUtils.showToast(StringIds.insert_cheat_empty);
                            return;
                        }

                        // With no cheat provider, tapping confirm does nothing and the dialog stays
                        // open.
                        if (OperateManager.getCheatProvider() != null) {
                            // The result supplies the description, code, joiner and instruction
                            // count used below. A failed result only shows an error toast and
                            // leaves the dialog open.
                            CheatAddResult cr = OperateManager.getCheatProvider().addCheat(cheatDesc, cheatCode, true);
                            if (cr.isSuccess()) {
                                dismiss();
                                CheatDataBean bean = OperateManager.getCheatData();
                                // With no cheat data yet, a new bean is created and registered
                                // with OperateManager so the new group has a bean to be stored in.
                                if (bean == null) {
                                    bean = new CheatDataBean();
                                    OperateManager.setCheatData(bean);
                                }
                                List<CheatGroupBean> beans = bean.getCheatList();
                                String newDesc = cr.getDesc();
                                String newCode = cr.getCheatCode();
                                // The provider's joiner is turned into commas before the code is
                                // stored. For example, "A+B" with joiner "+" becomes "A,B".
                                if (cr.getCodeJoiner() != null) {
                                    newCode = newCode.replace(cr.getCodeJoiner(), ",");
                                }
                                CheatGroupBean cgb = new CheatGroupBean(newDesc, newCode, true);
                                // The instruction count stored here is what removeSelectedCheats
                                // later adds up to find each cheat's offset.
                                cgb.setNumberOfInstructions(cr.getNumberOfInstructions());
                                // Index 0 puts the new cheat at the top of the list. The same
                                // description and code then go to prependCheat for the custom
                                // cheat file.
                                beans.add(0, cgb);
                                OperateManager.getCheatProvider().prependCheat(OperateManager.getCheatProvider().getCustomCheatPath(), newDesc, newCode);
                                // The whole bean is saved, not only the new group: first in the
                                // provider's text form, then as JSON at the provider's JSON path.
                                OperateManager.getCheatProvider().saveCheatData(OperateManager.getCheatProvider().toCheatText(bean), bean);
                                String json = JSON.toJSONString(bean);
                                OperateManager.getCheatProvider().writeText(OperateManager.getCheatProvider().getCheatJsonPath(), json);
                                if (adapter != null) {
                                    // The adapter is handed the bean's list again, which covers
                                    // the case where the bean was only just created above.
                                    adapter.setGroups(bean.getCheatList());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showToast(StringIds.insert_cheat_error);
                            }
                        }
                    }
                });
                Button cancel = view.findViewById(ViewIds.btn_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setDimAlpha(132);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setShowKeyboard(false);
        dialog.show();
        // The width is set after show(), to 95 percent of the popup's width. For a popup 1000 px
        // wide, that gives 950 px.
        dialog.setWidth((int) (getWidth() * 0.95));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_close) {
            dismiss();
        } else if (v.getId() == ViewIds.btn_insert) {
            showInsertDialog();
        } else if (v.getId() == ViewIds.btn_delete) {
            if (adapter == null) {
                return;
            }
            // The adapter's custom-only flag doubles as the delete-mode flag. This is how the
            // second press collects selections instead of entering the mode again.
            if (adapter.isShowCustomOnly()) {
                // These indexes are positions in the list returned by adapter.getGroups() while
                // delete mode is on. They are passed unchanged to removeCheatLines.
                List<Integer> indexs = new ArrayList<>();
                List<CheatGroupBean> beans = adapter.getGroups();
                for (int i = 0; i < beans.size(); i++) {
                    CheatGroupBean group = beans.get(i);
                    if (group.isSelected()) {
                        indexs.add(i);
                    }
                }
                // With nothing selected the user sees a toast and the popup stays in delete mode.
                if (indexs.isEmpty()) {
                    ToastUtils.showToast(StringIds.delete_cheat_empty);
                    return;
                }
                showDeleteConfirm(indexs);
            } else {
                List<CheatGroupBean> beans = adapter.getGroups();
                boolean canDelete = false;
                // Delete mode is entered only if at least one group is custom. The loop stops at
                // the first custom group it finds.
                for (int i = 0; i < beans.size(); i++) {
                    if (beans.get(i).isCustom()) {
                        canDelete = true;
                        break;
                    }
                }
                if (canDelete) {
                    setDeleteMode(true);
                } else {
                    ToastUtils.showToast(StringIds.delete_cheat_no_item);
                }
            }
        } else if (v.getId() == ViewIds.btn_cancel) {
            if (adapter == null) {
                return;
            }
            // Leaves delete mode without changing any cheat data.
            setDeleteMode(false);
        }
    }

    @Override
    public void onDismiss() {
        // This pairs with dismissMenu in showAt.
        if (OperateManager.getMenuListener() != null) {
            OperateManager.getMenuListener().hideMenu();
        }
    }

    /**
     * All four buttons share this popup's onClick, which tells them apart by view id.
     */
    private void initViews() {
        View close = contentView.findViewById(ViewIds.btn_close);
        close.setOnClickListener(this);
        View insert = contentView.findViewById(ViewIds.btn_insert);
        insert.setOnClickListener(this);
        deleteButton = contentView.findViewById(ViewIds.btn_delete);
        deleteButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(ViewIds.btn_cancel);
        cancelButton.setOnClickListener(this);
        listView = contentView.findViewById(ViewIds.listView);
        View empty = contentView.findViewById(ViewIds.emptyView);
        listView.setEmptyView(empty);
        adapter = new CheatExpandableAdapter();
        listView.setAdapter(adapter);
    }

    private void initWindow(Context context) {
        contentView = View.inflate(context, LayoutRes.pop_cheat_list, null);
        setContentView(contentView);
        // These sizes hold only until showAt, which replaces them with sizes based on the anchor
        // view.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable lets outside touches dismiss the popup on platform
        // versions that require one.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
    }

    public void showAt(View view) {
        parentViewRef = new WeakReference<>(view.getRootView());
        if (ScreenUtils.isLandscape()) {
            // In landscape the popup takes 60 percent of the anchor's width and 90 percent of its
            // height, and in portrait 80 and 60 percent. A 1920x1080 landscape anchor gives
            // 1152x972.
            setWidth((int) (view.getWidth() * 0.6F));
            setHeight((int) (view.getHeight() * 0.9F));
        } else {
            setWidth((int) (view.getWidth() * 0.8F));
            setHeight((int) (view.getHeight() * 0.6F));
        }
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // Data is loaded after the window is shown, so each opening reflects the current
        // OperateManager cheat data.
        loadCheatList();
        if (OperateManager.getMenuListener() != null) {
            OperateManager.getMenuListener().dismissMenu();
        }
    }

    /**
     * Keeps three things in step: the adapter's custom-only mode, the cancel button's visibility,
     * and the delete button's label.
     */
    private void setDeleteMode(boolean delete) {
        if (adapter != null) {
            adapter.setShowCustomOnly(delete);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(delete ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            deleteButton.setText(delete ? StringIds.delete_cheat : StringIds.delete);
        }
    }

    /**
     * The indexes were collected before removeSelectedCheats changes the list, so removeCheatLines
     * receives positions from before the removal.
     */
    private void showDeleteConfirm(final List<Integer> selectedIndexes) {
        WeakReference<View> viewRef = parentViewRef;
        if (viewRef == null) {
            return;
        }
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        DialogUtils.showDialog(view, StringIds.delete_cheat_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cheat provider, confirming does nothing and delete mode stays on.
                if (OperateManager.getCheatProvider() != null) {
                    // The in-memory list is changed first, then the custom cheat file, and only
                    // then does the popup leave delete mode.
                    removeSelectedCheats();
                    OperateManager.getCheatProvider().removeCheatLines(OperateManager.getCheatProvider().getCustomCheatPath(), selectedIndexes);
                    setDeleteMode(false);
                }
            }
        }, null);
    }

    // Removes the first selected cheat and recurses for the rest; start is the
    // instruction offset of that cheat. Only the innermost call refreshes and saves.
    private void removeSelectedCheats() {
        List<CheatGroupBean> beans = adapter.getGroups();
        if (beans == null) {
            return;
        }
        // start adds up the instruction counts of the unselected groups before the first selected
        // one. A group with children counts the sum of its children instead of its own count. For
        // example, unselected groups of 3 and 5 instructions before a selected group give start 8.
        int start = 0;
        for (int i = 0; i < beans.size(); i++) {
            CheatGroupBean bean = beans.get(i);
            if (bean.isSelected()) {
                // removeCheat gets the group's index, its starting offset and its instruction
                // count. Only on true is the group removed and the scan rerun from the top with
                // start back at 0, since the removal shifts every later index and offset.
                boolean canDel = OperateManager.getCheatProvider().removeCheat(i, start, bean.getNumberOfInstructions());
                if (canDel) {
                    beans.remove(i);
                    removeSelectedCheats();
                }
                return;
            } else {
                if (bean.haveChildren()) {
                    for (CheatChildBean child : bean.getChildren()) {
                        start += child.getNumberOfInstructions();
                    }
                } else {
                    start += bean.getNumberOfInstructions();
                }
            }
        }
        // Reached only when the scan finds no selected group. It refreshes the list and saves the
        // cheat data both through the provider and as JSON.
        adapter.notifyDataSetChanged();
        CheatDataBean cdb = OperateManager.getCheatData();
        OperateManager.getCheatProvider().saveCheatData(OperateManager.getCheatProvider().toCheatText(cdb), cdb);
        String json = JSON.toJSONString(cdb);
        OperateManager.getCheatProvider().writeText(OperateManager.getCheatProvider().getCheatJsonPath(), json);
    }

}

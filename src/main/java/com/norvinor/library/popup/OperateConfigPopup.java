/*
 * Lists saved on-screen button layouts in a centered popup, split by orientation: landscape shows
 * the current layout as id 0 plus slots 1 to 10, and portrait shows id 21 plus slots 11 to 20.
 * Saved layouts are JSON strings in SettingsStore, while the current ones are serialized from
 * OperateManager's backup buttons when copied. showAtAnchor sizes and shows the popup and rebuilds
 * the list. Adapter callbacks lead to rename, copy, copy-then-edit, and a confirmed delete that
 * drops the row at once and queues the store deletion.
 */
package com.norvinor.library.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.adapter.OperateConfigAdapter;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.OperateConfigItemBean;
import com.norvinor.library.ui.widget.dialog.CheatInputDialog;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.SettingsStore;
import com.norvinor.library.util.TaskExecutor;
import com.norvinor.library.util.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OperateConfigPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private ImageView closeButton;
    private ListView listView;
    private OperateConfigAdapter adapter;
    /**
     * Holds the anchor's root view weakly; that view hosts the delete confirmation. It is null
     * until showAtAnchor, so delete does nothing before the first show.
     */
    private WeakReference<View> anchorRef;

    public OperateConfigPopup(Context context) {
        super(context);
        initContentView(context);
        initListView();
    }

    private void refreshList() {
        adapter.setConfigs(buildItems());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_close) {
            dismiss();
        }
    }

    /**
     * Wires the close button and the adapter; every list callback receives both the slot id and
     * the row position.
     */
    private void initListView() {
        closeButton = (ImageView) contentView.findViewById(ViewIds.btn_close);
        closeButton.setOnClickListener(this);
        listView = (ListView) contentView.findViewById(ViewIds.listView);
        adapter = new OperateConfigAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(new OperateConfigAdapter.OperateConfigListener() {
            @Override
            public void onItemClick(final int id, final int position) {
                showRenameDialog(id, position);
            }

            @Override
            public void onCopy(int id, int position) {
                // Copies without editing; the new row is appended and the popup stays open.
                saveToSlot(id, false);
            }

            @Override
            public void onEdit(int id, int position) {
                // The current layouts (0 and 21) are copied to a free slot before editing
                if (id != 0 && id != 21) {
                    // Saved slots are not copied; this branch only closes the popup.
                    dismiss();
                } else if (saveToSlot(id, true)) {
                    dismiss();
                }
            }

            @Override
            public void onUse(int id, int position) {

            }

            @Override
            public void onDelete(int id, int position) {
                showDeleteConfirm(id, position);
            }
        });
    }

    /**
     * Defaults to full width and content height, which showAtAnchor overrides. The popup is
     * focusable and outside-touchable so it takes input and touches outside can close it.
     */
    private void initContentView(Context context) {
        contentView = View.inflate(context, LayoutRes.pop_config_list, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Looks up the row by position and returns if there is none. The dialog opens over this popup
     * prefilled with the current name, and a non-empty name is stored in SettingsStore under the
     * slot id.
     */
    private void showRenameDialog(final int id, final int position) {
        final OperateConfigItemBean config = adapter.getItem(position);
        if (config == null) {
            return;
        }
        CheatInputDialog inputDialog = new CheatInputDialog(getContentView(), LayoutRes.pop_edit_config_name) {
            @Override
            protected void onViewCreated(View view) {
                final EditText et = (EditText) view.findViewById(ViewIds.et);
                et.setText(config.getName());
                et.setSelection(config.getName().length());

                Button button_cancel = (Button) view.findViewById(ViewIds.btn_cancel);
                Button button_confirm = (Button) view.findViewById(ViewIds.btn_confirm);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                button_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = et.getText().toString();
                        // An empty name is refused with a toast, and the dialog stays open for
                        // another try.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.showToast(StringIds.config_name_empty);
                            return;
                        } else {
                            dismiss();
                            SettingsStore.getInstance().saveConfigName(id, text);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        inputDialog.setDimAlpha(132);
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.setFocusable(true);
        inputDialog.show();
    }

    /**
     * Builds rows for the current orientation only: the current layout first, then each numbered
     * slot holding a non-empty string, flagging the row that matches the last used position. In
     * portrait, with last position 12 and slots 11 and 12 filled, the rows are 21, 11, 12 with
     * only 12 flagged.
     */
    private List<OperateConfigItemBean> buildItems() {
        List<OperateConfigItemBean> configs = new ArrayList<>();
        int lastConfigPosition = SettingsStore.getInstance().getLastConfigPosition();
        int start;
        int end;
        int current;
        // The first entry is the current layout; saved copies occupy the numbered slots
        if (ScreenUtils.isLandscape()) {
            current = 0;
            start = 1;
            end = 10;
        } else {
            current = 21;
            start = 11;
            end = 20;
        }
        // The current-layout row is always added, even when no data exists for it yet.
        configs.add(new OperateConfigItemBean(lastConfigPosition == current, current));
        for (int i = start; i <= end; i++) {
            // A non-empty stored string marks a slot as used.
            if (!TextUtils.isEmpty(SettingsStore.getInstance().getConfig(i))) {
                configs.add(new OperateConfigItemBean(lastConfigPosition == i, i));
            }
        }
        return configs;
    }

    /**
     * Landscape takes 80% of the anchor's width and height, and portrait 80% width and 50% height,
     * so a 2000x1000 landscape anchor gives 1600x800. The list is rebuilt after each show, so it
     * follows the store and the orientation at that moment.
     */
    public void showAtAnchor(View anchor) {
        anchorRef = new WeakReference<>(anchor.getRootView());
        if (ScreenUtils.isLandscape()) {
            setWidth((int) (anchor.getWidth() * 0.80f));
            setHeight((int) (anchor.getHeight() * 0.80f));
        } else {
            setWidth((int) (anchor.getWidth() * 0.80f));
            setHeight((int) (anchor.getHeight() * 0.50f));
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        refreshList();
    }

    /**
     * Copies layout id into the first free slot of the current orientation's range and returns
     * whether it did. Ids 0 and 21 serialize OperateManager's backup buttons to JSON, requested
     * with true and false respectively. Any other id copies its stored string. An empty result or
     * a full range shows a toast and returns false. With edit set, the new slot becomes
     * OperateManager's edit target.
     */
    @SuppressLint("Range")
    private boolean saveToSlot(int id, boolean edit) {
        String config;
        if (id == 0) {
            HashSet<BaseOperateButtonBean> btns = OperateManager.getInstance().getBackupButtons(true);
            if (btns != null) {
                config = JSON.toJSONString(btns);
            } else {
                config = null;
            }
        } else if (id == 21) {
            HashSet<BaseOperateButtonBean> btns = OperateManager.getInstance().getBackupButtons(false);
            if (btns != null) {
                config = JSON.toJSONString(btns);
            } else {
                config = null;
            }
        } else {
            config = SettingsStore.getInstance().getConfig(id);
        }
        if (TextUtils.isEmpty(config)) {
            ToastUtils.showToast(StringIds.copy_config_error);
            return false;
        }
        // Find the first free slot in the range for the current orientation
        int saveId;
        // The slot range follows the screen orientation at call time, not the orientation of the
        // source id.
        if (ScreenUtils.isLandscape()) {
            saveId = -1;
            for (int i = 1; i <= 10; i++) {
                boolean contains = false;
                // "Free" means absent from the adapter's list, which mirrors the non-empty slots
                // at the last refresh, and empty in the store, so a slot whose delete is still
                // queued is not reused. Example: listed ids 0, 1, 2, 4 give slot 3.
                for (OperateConfigItemBean c : adapter.getConfigs()) {
                    if (c.getId() == i) {
                        contains = true;
                        break;
                    }
                }
                if (!contains && TextUtils.isEmpty(SettingsStore.getInstance().getConfig(i))) {
                    saveId = i;
                    break;
                }
            }
        } else {
            saveId = -1;
            // Portrait uses slots 11 to 20, tested by the same rule: unlisted and empty in the
            // store.
            for (int i = 11; i <= 20; i++) {
                boolean contains = false;
                for (OperateConfigItemBean c : adapter.getConfigs()) {
                    if (c.getId() == i) {
                        contains = true;
                        break;
                    }
                }
                if (!contains && TextUtils.isEmpty(SettingsStore.getInstance().getConfig(i))) {
                    saveId = i;
                    break;
                }
            }
        }
        // Every slot in the range is either listed or still holds data.
        if (saveId == -1) {
            ToastUtils.showToast(StringIds.copy_config_error_full);
            return false;
        }
        // The row is added before the store write, so another copy made before the next refresh
        // skips this slot.
        adapter.addConfig(new OperateConfigItemBean(false, saveId));
        SettingsStore.getInstance().saveConfig(saveId, config);
        LogUtils.logInfo("ConfigListPop", "保存配置:" + saveId);
        if (edit) {
            OperateManager.getInstance().setEditKeyConfig(saveId);
        }
        return true;
    }

    /**
     * Requires the anchor root from showAtAnchor to still exist. On confirm, the row leaves the
     * adapter immediately, ahead of the queued store deletion.
     */
    private void showDeleteConfirm(final int id, final int position) {
        if (anchorRef != null) {
            View anchor = anchorRef.get();
            if (anchor != null) {
                DialogUtils.showDialog(anchor, StringIds.delete_config_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeConfig(position);
                        deleteConfig(id);
                    }
                }, null);
            }
        }
    }

    /**
     * Queues the store deletion on TaskExecutor. Until it runs, the slot may still hold data,
     * which saveToSlot treats as taken.
     */
    private void deleteConfig(final int id) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SettingsStore.getInstance().deleteConfig(id);
                LogUtils.logInfo("ConfigListPop", "删除配置:" + id);
            }
        });
    }

}

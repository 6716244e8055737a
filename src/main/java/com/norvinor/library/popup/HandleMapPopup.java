/*
 * Lists handle key-mapping configs in a centered popup, where entry 0 is the current mapping and
 * saved copies fill slots 1 to 10 of HandleConfigStore. showAtAnchor sizes the popup from the
 * anchor, shows it, and rebuilds the adapter list from the store. Adapter callbacks send row taps
 * to a rename dialog, copy and edit to saveHandleMap, and delete to a confirm dialog. That dialog
 * removes the row at once and queues the store deletion on TaskExecutor, which is why a free-slot
 * search checks both the adapter list and the store.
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
import android.widget.TextView;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.adapter.HandleConfigAdapter;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.ui.widget.dialog.CheatInputDialog;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.HandleConfigStore;
import com.norvinor.library.util.LogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.library.util.TaskExecutor;
import com.norvinor.library.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandleMapPopup extends PopupWindow implements View.OnClickListener {

    private static final String TAG = HandleMapPopup.class.getName();
    /**
     * Passed to HandleKeyMapper when a copied mapping is opened for editing.
     */
    private Context context;
    private View contentView;
    private TextView titleView;
    private ImageView closeButton;
    private ListView listView;
    private HandleConfigAdapter adapter;
    /**
     * Holds the anchor's root view weakly; that view hosts the delete confirmation. It stays null
     * until showAtAnchor, so delete does nothing before the first show.
     */
    private WeakReference<View> anchorRef;

    public HandleMapPopup(Context context) {
        super(context);
        this.context = context;
        initContentView(context);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) contentView.findViewById(ViewIds.btn_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(ViewIds.tv_title);
        titleView.setText(StringIds.handle_map);
        listView = (ListView) contentView.findViewById(ViewIds.listView);
        adapter = new HandleConfigAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(new HandleConfigAdapter.HandleConfigListener() {
            @Override
            public void onItemClick(final int id, final int position) {
                showRenameDialog(id, position);
            }

            // Copies without editing: the popup stays open and saveHandleMap appends the new row.
            @Override
            public void onCopy(int id, int position) {
                saveHandleMap(id, false);
            }

            @Override
            public void onEdit(int id, int position) {
                // The current mapping (0) is copied to a free slot before editing
                if (id == 0) {
                    // The popup closes only if the copy succeeded; on failure a toast has been
                    // shown and the list stays open.
                    if (saveHandleMap(id, true)) {
                        dismiss();
                    }
                } else {
                    // A saved slot is not copied; this branch only closes the popup.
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
     * Replaces the adapter's rows with a fresh read of the store.
     */
    private void refreshList() {
        adapter.setConfigs(buildHandleList());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_close) {
            dismiss();
        }
    }

    /**
     * Entry 0 is always present, and slots 1 to 10 appear only when non-empty; the row matching
     * the last used id is flagged. With last id 3 and slots 2 and 3 filled, the list is 0, 2, 3
     * with only 3 flagged.
     */
    private List<HandleConfig> buildHandleList() {
        List<HandleConfig> handles = new ArrayList<>();
        int lastConfigId = HandleConfigStore.getInstance().getLastConfigId();
        handles.add(new HandleConfig(lastConfigId == 0, 0));
        for (int i = 1; i <= 10; i++) {
            if (!HandleConfigStore.getInstance().isConfigEmpty(i)) {
                handles.add(new HandleConfig(lastConfigId == i, i));
            }
        }
        return handles;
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
     * Looks up the row by adapter position and returns if there is none. The input dialog opens
     * over this popup with the current name filled in and the cursor after its last character.
     */
    private void showRenameDialog(final int id, final int position) {
        final HandleConfig config = adapter.getItem(position);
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
                            // The new name is stored under the slot id, not the row position, and
                            // the list is then redrawn.
                            dismiss();
                            HandleConfigStore.getInstance().setConfigName(id, text);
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
     * Landscape uses 80% of the anchor's width and height; portrait uses 80% of its width and 50%
     * of its height, so a 1080x1920 portrait anchor gives 864x960. The list is rebuilt after
     * showing, so each opening reflects the store.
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
     * Copies the key map of id into the first free slot and returns whether it did. A missing
     * config or key map, or no free slot, shows a toast and returns false. The row is added to the
     * adapter before the store write, so a second copy made before the next refresh sees that slot
     * as taken. With edit set, the new slot is handed to HandleKeyMapper.
     */
    @SuppressLint("Range")
    private boolean saveHandleMap(int id, boolean edit) {
        HandleConfig config = HandleConfigStore.getInstance().getConfig(id);
        HashMap<String, Integer> keyMap = config != null ? config.keyMap : null;
        if (keyMap == null) {
            ToastUtils.showToast(StringIds.copy_config_error);
            return false;
        }
        // Find the first free slot
        int saveId;
        saveId = -1;
        // "Free" means absent from the adapter's list as of the last refresh and empty in the
        // store, so a slot whose delete is still queued is not reused. Example: listed ids 0, 1, 3
        // give slot 2.
        for (int i = 1; i <= 10; i++) {
            boolean contains = false;
            for (HandleConfig c : adapter.getConfigs()) {
                if (c.getId() == i) {
                    contains = true;
                    break;
                }
            }
            if (!contains && HandleConfigStore.getInstance().isConfigEmpty(i)) {
                saveId = i;
                break;
            }
        }
        // All ten slots are taken, either listed or still holding data.
        if (saveId == -1) {
            ToastUtils.showToast(StringIds.copy_config_error_full);
            return false;
        }
        adapter.addConfig(new HandleConfig(false, saveId));
        HandleConfigStore.getInstance().saveConfig(saveId, keyMap);
        LogUtils.logInfo(TAG, "保存手柄映射:" + saveId);
        if (edit) {
            HandleKeyMapper.getInstance().editHandleMap(saveId, context);
        }
        return true;
    }

    /**
     * Needs the anchor root from showAtAnchor to still exist, or nothing is shown. On confirm, the
     * row leaves the adapter at once, before the store deletion runs.
     */
    private void showDeleteConfirm(final int id, final int position) {
        if (anchorRef != null) {
            View anchor = anchorRef.get();
            if (anchor != null) {
                DialogUtils.showDialog(anchor, StringIds.delete_config_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeConfig(position);
                        deleteHandleMap(id);
                    }
                }, null);
            }
        }
    }

    /**
     * Queues the store deletion on TaskExecutor. Until it runs, the slot may still hold data,
     * which saveHandleMap treats as occupied.
     */
    private void deleteHandleMap(final int id) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HandleConfigStore.getInstance().deleteConfig(id);
                LogUtils.logInfo(TAG, "删除手柄映射:" + id);
            }
        });
    }

}

/*
 * Shows a centred popup listing archives from OperateManager's archive listener, and lets the user
 * read, overwrite or delete an archive after a confirm dialog. The constructor builds the window
 * first, then wires the list and adapter. showAtAnchor sizes and shows the popup, loads the list,
 * dismisses the menu and registers itself as the state callback. Every archive action is handed
 * back to the archive listener, and dismissal also hides the menu.
 */
package com.norvinor.library.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.listener.SimpleCallback;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.ScreenUtils;
import com.norvinor.library.adapter.ArchiveAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing archives from the archive listener. While shown it is the registered
 * SimpleCallback, so reset refreshes the list. Dismissal clears that registration.
 */
public class ArchivePopupWindow extends PopupWindow implements View.OnClickListener, SimpleCallback {

    private ImageView closeButton;
    private ListView listView;
    private ArchiveAdapter archiveAdapter;
    private View contentView;
    /**
     * Root view of the anchor, held weakly. It serves as the dialogs' parent, and the confirm
     * methods return silently while it is unset or collected.
     */
    private WeakReference<View> anchorRef;

    /**
     * Does nothing without an archive listener. A null archive list becomes an empty one so the
     * list's empty view shows.
     */
    private void reloadArchives() {
        if (OperateManager.getArchiveListener() == null) {
            return;
        }
        List<ArchiveBean> archives = OperateManager.getArchiveListener().getArchives();
        // The adapter is null only before initViews, which the constructor runs.
        if (archiveAdapter != null) {
            archiveAdapter.setArchives(archives == null ? new ArrayList<ArchiveBean>() : archives);
        }
    }

    /**
     * The two checks are independent. Insert asks the archive listener to refresh but does not
     * reload the list here; the list changes when reset is called.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btn_close) {
            dismiss();
        }
        if (view.getId() == ViewIds.btn_insert && OperateManager.getArchiveListener() != null) {
            OperateManager.getArchiveListener().onRefresh();
        }
    }

    /**
     * Uses contentView, so it can only run after initWindow.
     */
    private void initViews() {
        closeButton = (ImageView) contentView.findViewById(ViewIds.btn_close);
        closeButton.setOnClickListener(this);
        contentView.findViewById(ViewIds.btn_insert).setOnClickListener(this);
        listView = (ListView) contentView.findViewById(ViewIds.listView);
        listView.setEmptyView(contentView.findViewById(ViewIds.emptyView));
        archiveAdapter = new ArchiveAdapter();
        listView.setAdapter(archiveAdapter);
        // Row actions do not act directly; each one goes through a confirm dialog first.
        archiveAdapter.setActionCallback(new ArchiveAdapter.ArchiveActionCallback() {
            @Override
            public void onDelete(int archiveId, int position) {
                showDeleteConfirm(archiveId, position);
            }

            @Override
            public void onRead(int archiveId, int position) {
                showReadConfirm(archiveId);
            }

            @Override
            public void onCover(int archiveId, int position) {
                showCoverConfirm(archiveId);
            }
        });
    }

    public ArchivePopupWindow(Context context) {
        super(context);
        // initWindow must run first because it inflates the content view that initViews searches.
        initWindow(context);
        initViews();
    }

    private void initWindow(Context context) {
        contentView = View.inflate(context, LayoutRes.pop_archive_list, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so touches outside the popup can
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal path, so reset calls stop reaching this popup once it closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (OperateManager.getMenuListener() != null) {
                    OperateManager.getMenuListener().hideMenu();
                }
                OperateManager.setStateCallback(null);
            }
        });
    }

    /**
     * Read dismisses the popup before calling onRead, so the state callback is already cleared
     * when the listener acts.
     */
    private void showReadConfirm(final int archiveId) {
        if (anchorRef == null) {
            return;
        }
        View anchor = anchorRef.get();
        if (anchor == null) {
            return;
        }
        DialogUtils.showDialog(anchor, StringIds.read_archive_tip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (OperateManager.getArchiveListener() != null) {
                    OperateManager.getArchiveListener().onRead(archiveId);
                }
            }
        }, null);
    }

    /**
     * 居中显示
     *
     * @param anchor {@link View}
     */
    public void showAtAnchor(View anchor) {
        anchorRef = new WeakReference<>(anchor.getRootView());
        // Width is 80% of the anchor in both orientations. Height is 80% in landscape and 60% in
        // portrait, so a 1000 by 2000 portrait anchor gives 800 by 1200. An anchor not yet laid
        // out measures 0 and yields a zero-size popup.
        if (ScreenUtils.isLandscape()) {
            setWidth((int) (anchor.getWidth() * 0.8f));
            setHeight((int) (anchor.getHeight() * 0.8f));
        } else {
            setWidth((int) (anchor.getWidth() * 0.8f));
            setHeight((int) (anchor.getHeight() * 0.6f));
        }
        // Shown first, then filled, then announced to the menu listener, and only then
        // registered for updates.
        super.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        reloadArchives();
        if (OperateManager.getMenuListener() != null) {
            OperateManager.getMenuListener().dismissMenu();
        }
        OperateManager.setStateCallback(this);
    }

    /**
     * Overwriting leaves the popup open and the local list unchanged. Any refresh depends on reset
     * being called.
     */
    private void showCoverConfirm(final int archiveId) {
        if (anchorRef == null) {
            return;
        }
        View anchor = anchorRef.get();
        if (anchor == null) {
            return;
        }
        DialogUtils.showDialog(anchor, StringIds.cover_archive_tip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OperateManager.getArchiveListener() != null) {
                    OperateManager.getArchiveListener().onCover(archiveId);
                }
            }
        }, null);
    }

    /**
     * The row is removed from the adapter first, at the position captured when it was bound. The
     * listener is then given the archive id.
     */
    private void showDeleteConfirm(final int archiveId, final int position) {
        if (anchorRef == null) {
            return;
        }
        View anchor = anchorRef.get();
        if (anchor == null) {
            return;
        }
        DialogUtils.showDialog(anchor, StringIds.delete_archive_tip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                archiveAdapter.removeArchive(position);
                if (OperateManager.getArchiveListener() != null) {
                    OperateManager.getArchiveListener().onRemove(archiveId);
                }
            }
        }, null);
    }

    /**
     * Reached through the state callback set in showAtAnchor; it rereads the archives from the
     * listener.
     */
    @Override
    public void reset() {
        reloadArchives();
    }
}

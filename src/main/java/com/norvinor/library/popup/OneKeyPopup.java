/*
 * Edits up to four one-key buttons (C1 to C4), each holding a list of press, release or send
 * operations for an on-screen control. showAt sizes and centres the window, rebuilds the working
 * set buttonSet from a deep copy of the stored one-key buttons plus four new ones, then checks the
 * first radio so C1 is loaded into the input view. Radio changes hand the matching bean to
 * inputView, grid taps append operations to it, and the advanced checkbox switches both the grid's
 * action list and the input view's mode. Save merges active beans into OperateManager's operate
 * buttons. dismiss is a no-op, so only hidePopup closes the window.
 */
package com.norvinor.library.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.App;
import com.norvinor.library.OperateManager;
import com.norvinor.library.adapter.OneKeyAdapter;
import com.norvinor.library.bean.Action;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.Direction;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;
import com.norvinor.library.ui.view.OneKeyInputView;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.FileUtils;
import com.norvinor.library.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一键操作的编辑界面
 */
public class OneKeyPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Inflated layout that every child view is looked up from; inflateContent must run before
     * initViews.
     */
    private View rootView;
    /**
     * Working copy of the one-key buttons being edited, filled only in showAt, so lookups by type
     * need showAt to have run first.
     */
    private LinkedHashSet<OneKeyOperateButtonBean> buttonSet;

    private RadioButton firstRadio;
    private CheckBox advancedCheckBox;
    private RadioGroup buttonGroup;
    private ImageView closeButton;

    private Button saveButton;
    private OneKeyAdapter actionAdapter;
    private GridView gridView;
    private OneKeyInputView inputView;
    /**
     * Root view of the anchor passed to showAt, held weakly; used for default button positions and
     * as the host of the action dialog, and null until the first showAt.
     */
    private WeakReference<View> anchorRef;

    public OneKeyPopup(Context context) {
        super(context);
        inflateContent(context);
        initViews();
    }

    private void initViews() {
        closeButton = rootView.findViewById(ViewIds.btn_close);
        closeButton.setOnClickListener(this);

        saveButton = rootView.findViewById(ViewIds.btn_save);
        saveButton.setOnClickListener(this);

        buttonGroup = rootView.findViewById(ViewIds.rg);
        // Maps each of the four radio ids to its one-key type; any other id is ignored.
        buttonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ViewIds.rb_c1) {
                    showButtonConfig(OneKeyOperateButtonBean.C1);
                } else if (checkedId == ViewIds.rb_c2) {
                    showButtonConfig(OneKeyOperateButtonBean.C2);
                } else if (checkedId == ViewIds.rb_c3) {
                    showButtonConfig(OneKeyOperateButtonBean.C3);
                } else if (checkedId == ViewIds.rb_c4) {
                    showButtonConfig(OneKeyOperateButtonBean.C4);
                }
            }
        });
        // Checked in showAt so the C1 configuration is shown each time the popup opens.
        firstRadio = rootView.findViewById(ViewIds.rb_c1);
        gridView = rootView.findViewById(ViewIds.btn_contain_layout);
        actionAdapter = new OneKeyAdapter();
        gridView.setAdapter(actionAdapter);
        // Grid items are plain strings: direction names, burst button ids, or "SEND" in advanced
        // mode.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) actionAdapter.getItem(position);
                onActionSelected(item);
            }
        });
        inputView = rootView.findViewById(ViewIds.input_view);
        advancedCheckBox = rootView.findViewById(ViewIds.cb_advanced_mode);
        // isPressed separates a user tap from the programmatic setChecked in showButtonConfig;
        // both refresh the action list, but only a tap pushes the mode into the input view.
        advancedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAdvancedMode(isChecked, buttonView.isPressed());
            }
        });
        rootView.findViewById(ViewIds.btn_clean).setOnClickListener(this);
        rootView.findViewById(ViewIds.btn_delete).setOnClickListener(this);
        // The action list is built once here, using the screen orientation at construction time.
        loadActionList();
    }

    private void createDefaultButtons() {
        // Deep copy so edits leave OperateManager's set untouched until saveButtons.
        buttonSet = FileUtils.deepCopy(OperateManager.getInstance().getOneKeyButtons());
        int itemSize = ScreenUtils.dpToPx(BurstOperateButtonBean.DEFAULT_SIZE_DP);
        View anchor;
        int startX;
        int startY;
        // With no anchor (or a cleared reference) the 2x2 block starts one item size from the
        // top-left; otherwise it sits near the right edge, vertically centred, e.g. anchor
        // 1920x1080 with itemSize 100 gives C1..C4 at (1720,440), (1820,440), (1720,540),
        // (1820,540).
        if (anchorRef == null || (anchor = anchorRef.get()) == null) {
            startX = startY = itemSize;
        } else {
            startX = anchor.getWidth() - itemSize * 2;
            startY = anchor.getHeight() / 2 - itemSize;
        }
        // 创建默认4个自定义按钮
        Set<BaseOperateButtonBean> list = OperateManager.getInstance().getOperateButtons();
        // -1 marks "no alpha found"; otherwise the new buttons copy the alpha of whichever operate
        // button the set iterates first.
        float alpha = -1.0f;
        Iterator<BaseOperateButtonBean> it;
        if (list != null && (it = list.iterator()).hasNext()) {
            alpha = it.next().getAlpha();
        }
        // Each new button starts with an empty operation list.
        OneKeyOperateButtonBean one = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C1, startX, startY, new ArrayList<OneKeyOperate>());
        if (alpha != -1.0f) {
            one.setAlpha(alpha);
        }
        buttonSet.add(one);
        OneKeyOperateButtonBean two = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C2, startX + itemSize, startY, new ArrayList<OneKeyOperate>());
        if (alpha != -1.0f) {
            two.setAlpha(alpha);
        }
        buttonSet.add(two);
        OneKeyOperateButtonBean three = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C3, startX, startY + itemSize, new ArrayList<OneKeyOperate>());
        if (alpha != -1.0f) {
            three.setAlpha(alpha);
        }
        buttonSet.add(three);
        OneKeyOperateButtonBean four = OneKeyOperateButtonBean.create(OneKeyOperateButtonBean.C4, startX + itemSize, startY + itemSize, new ArrayList<OneKeyOperate>());
        if (alpha != -1.0f) {
            four.setAlpha(alpha);
        }
        buttonSet.add(four);
    }

    /**
     * Active beans are removed before being added because Set.add keeps an existing equal element,
     * so this forces the edited instance into the set; inactive beans are removed.
     */
    private void saveButtons() {
        Set<BaseOperateButtonBean> appliedButtons = OperateManager.getInstance().getOperateButtons();
        for (BaseOperateButtonBean operateBean : buttonSet) {
            if (!(operateBean instanceof OneKeyOperateButtonBean)) {
                continue;
            }
            if (((OneKeyOperateButtonBean) operateBean).isActive()) {
                appliedButtons.remove(operateBean);
                appliedButtons.add(operateBean);
            } else {
                appliedButtons.remove(operateBean);
            }
        }
        OperateManager.getInstance().notifyConfigChanged();
    }

    // 只能通过 hidePopup() 关闭
    @Override
    @Deprecated
    public void dismiss() {
    }

    /**
     * Close discards edits, save applies them first; clean and delete only change the input view's
     * operations.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_close) {
            hidePopup();
        } else if (v.getId() == ViewIds.btn_save) {
            saveButtons();
            hidePopup();
        } else if (v.getId() == ViewIds.btn_clean) {
            if (inputView != null) {
                inputView.clearOperates();
            }
        } else if (v.getId() == ViewIds.btn_delete) {
            if (inputView != null) {
                inputView.removeSelectedOperate();
            }
        }
    }

    private void inflateContent(Context context) {
        rootView = View.inflate(context, LayoutRes.pop_one_key, null);
        setContentView(rootView);
        // Size defaults, replaced by showAt according to orientation.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Does nothing when no bean has this type; the setChecked below fires the checkbox listener
     * with isPressed false, so only the action list follows the bean's mode.
     */
    private void showButtonConfig(int type) {
        if (inputView == null) {
            return;
        }
        OneKeyOperateButtonBean bean = findButtonByType(type);
        if (bean == null) {
            return;
        }
        inputView.setButtonBean(bean);
        advancedCheckBox.setChecked(bean.isAdvancedMode());
    }

    /**
     * Actions are every direction name except the centre, followed by the ids of burst buttons in
     * the backup set for the current orientation; if the copy is null the adapter keeps its
     * previous items.
     */
    private void loadActionList() {
        boolean isLandscape = ScreenUtils.isLandscape();
        HashSet<BaseOperateButtonBean> buttons = OperateManager.getInstance().getBackupButtons(isLandscape);
        buttons = FileUtils.deepCopy(buttons);
        if (buttons == null) {
            return;
        }
        List<String> actions = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            if (direction == Direction.DIRECTION_CENTER) {
                continue;
            }
            actions.add(direction.name());
        }
        for (BaseOperateButtonBean button : buttons) {
            if (button instanceof BurstOperateButtonBean) {
                actions.add(button.getId());
            }
        }
        actionAdapter.setItems(actions);
    }

    /**
     * Calls PopupWindow's own dismiss, bypassing the empty override.
     */
    private void hidePopup() {
        super.dismiss();
    }

    /**
     * Edits the adapter's list in place: "SEND" is appended once when entering advanced mode and
     * removed when leaving.
     */
    private void setAdvancedMode(boolean isAdvanced, boolean isButtonPressed) {
        if (actionAdapter != null) {
            List<String> actions = actionAdapter.getItems();
            if (actions == null) {
                return;
            }
            if (isAdvanced) {
                if (!actions.contains("SEND")) {
                    actions.add("SEND");
                }
            } else {
                actions.remove("SEND");
            }
            actionAdapter.notifyDataSetChanged();
        }
        if (inputView != null && isButtonPressed) {
            inputView.setAdvancedMode(isAdvanced);
        }
    }

    /**
     * "SEND" is always added directly; in advanced mode any other action asks for press or
     * release, in normal mode it is added as DOWN.
     */
    private void onActionSelected(final String item) {
        if (inputView == null || advancedCheckBox == null) {
            return;
        }
        if (item.equals("SEND")) {
            inputView.addOperate(new OneKeyOperate(Action.SEND, item));
        } else {
            if (advancedCheckBox.isChecked()) {
                showActionDialog(item);
            } else {
                // 普通模式下即按下又抬起状态
                inputView.addOperate(new OneKeyOperate(Action.DOWN, item));
            }
        }
    }

    /**
     * Nothing happens before showAt has set anchorRef; the dialog's confirm button adds a DOWN
     * operation and its cancel button an UP one, each after the dialog closes.
     */
    private void showActionDialog(final String action) {
        WeakReference<View> anchorRef = this.anchorRef;
        if (anchorRef != null) {
            DialogUtils.showDialog(anchorRef.get(), App.getContext().getString(StringIds.one_key_choose_action), App.getContext().getString(StringIds.one_key_action_down), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputView.addOperate(new OneKeyOperate(Action.DOWN, action));
                }
            }, App.getContext().getString(StringIds.one_key_action_up), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputView.addOperate(new OneKeyOperate(Action.UP, action));
                }
            });
        }
    }

    /**
     * Landscape anchor 1920x1080 gives 1536x972; portrait width 1080 gives 972 with height left at
     * WRAP_CONTENT.
     */
    public void showAt(View view) {
        anchorRef = new WeakReference<>(view.getRootView());
        if (ScreenUtils.isLandscape()) {
            setWidth((int) (view.getWidth() * 0.8f));
            setHeight((int) (view.getHeight() * 0.9f));
        } else {
            // 竖屏
            setWidth((int) (view.getWidth() * 0.9f));
        }
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // Buttons are built after the window is shown and anchorRef is set, so the anchor's size
        // is used for their positions.
        createDefaultButtons();
        firstRadio.setChecked(true);
    }

    /**
     * Returns the first bean of that type in insertion order, or null.
     */
    private OneKeyOperateButtonBean findButtonByType(int type) {
        for (OneKeyOperateButtonBean bean : buttonSet) {
            if (type == bean.getOneKeyType()) {
                return bean;
            }
        }
        return null;
    }
}

/*
 * Lets the user pick which burst buttons each of the four comb buttons triggers, then stores the
 * active comb buttons among OperateManager's operate buttons. showAt builds a working set from a
 * deep copy of the stored comb buttons, adds four new ones centred on the screen, and checks the
 * first radio button. The radio group decides which comb button the grid of burst buttons edits.
 * Tapping a grid item flips its check state and adds its burst button to, or removes it from, that
 * comb button's set. Save merges the working set into the operate buttons and notifies
 * OperateManager.
 */
package com.norvinor.library.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvinor.LayoutRes;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.adapter.CheatOptionAdapter;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.CheckOperateButtonBean;
import com.norvinor.library.bean.CombOperateButtonBean;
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
 * Editor for four comb buttons, types 1001 to 1004. Each holds a set of burst buttons. Edits go to
 * a deep copy and reach OperateManager only when save is pressed.
 */
public class CombButtonPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private RadioButton defaultRadio;
    private Button saveButton;
    /**
     * The working set used by findCombBean, updateBurstBean and saveCombBeans. It is null until
     * the first showAt and is rebuilt on every showAt.
     */
    private LinkedHashSet<CombOperateButtonBean> combBeans;

    private WeakReference<View> parentViewRef;

    private RadioGroup rg;
    private GridView gv;
    private CheatOptionAdapter buttonAdapter;
    private ImageView close;

    public CombButtonPopup(Context context) {
        super(context);
        initWindow(context);
        initViews();
    }

    private void loadCombBeans() {
        combBeans = FileUtils.deepCopy(OperateManager.getInstance().getCombButtons());
        // The new buttons form a 2x2 grid of cells, each base pixels wide, centred on the parent
        // view. With base 100 and a 1080x1920 parent, centerLeft is 440 and centerTop is 860,
        // which puts F1 at (440,860), F2 at (540,860), F3 at (440,960) and F4 at (540,960).
        // Without a parent view both fall back to base.
        int base = ScreenUtils.dpToPx(CombOperateButtonBean.DEFAULT_SIZE_DP);
        int centerLeft = base;
        int centerTop = base;
        WeakReference<View> viewRef = parentViewRef;
        if (viewRef != null) {
            View parent = viewRef.get();
            if (parent != null) {
                centerTop = (parent.getHeight() / 2) - base;
                centerLeft = (parent.getWidth() / 2) - base;
            }
        }
        Set<BaseOperateButtonBean> all = OperateManager.getInstance().getOperateButtons();
        // Takes the alpha of the first operate button in the set's iteration order. The value -1
        // means there are no buttons, and the new comb buttons then keep their default alpha.
        float lastAlpha = -1;
        if (all != null) {
            Iterator<BaseOperateButtonBean> iterator = all.iterator();
            if (iterator.hasNext()) {
                BaseOperateButtonBean bean = iterator.next();
                lastAlpha = bean.getAlpha();
            }
        }

        // Four comb buttons (F1-F4) laid out in a 2x2 grid around the screen center
        CombOperateButtonBean f1Bean = CombOperateButtonBean.create(CombOperateButtonBean.F1, centerLeft, centerTop, new LinkedHashSet<BurstOperateButtonBean>());
        if (lastAlpha != -1) {
            f1Bean.setAlpha(lastAlpha);
        }
        // Stored comb buttons were copied in first, so in iteration order they come before the
        // four added here.
        combBeans.add(f1Bean);
        CombOperateButtonBean f2Bean = CombOperateButtonBean.create(CombOperateButtonBean.F2, centerLeft + base, centerTop, new LinkedHashSet<BurstOperateButtonBean>());
        if (lastAlpha != -1) {
            f2Bean.setAlpha(lastAlpha);
        }
        combBeans.add(f2Bean);
        CombOperateButtonBean f3Bean = CombOperateButtonBean.create(CombOperateButtonBean.F3, centerLeft, centerTop + base, new LinkedHashSet<BurstOperateButtonBean>());
        if (lastAlpha != -1) {
            f3Bean.setAlpha(lastAlpha);
        }
        combBeans.add(f3Bean);
        CombOperateButtonBean f4Bean = CombOperateButtonBean.create(CombOperateButtonBean.F4, centerLeft + base, centerTop + base, new LinkedHashSet<BurstOperateButtonBean>());
        if (lastAlpha != -1) {
            f4Bean.setAlpha(lastAlpha);
        }
        combBeans.add(f4Bean);
    }

    private void saveCombBeans() {
        Set<BaseOperateButtonBean> all = OperateManager.getInstance().getOperateButtons();
        for (BaseOperateButtonBean bob : combBeans) {
            if (bob instanceof CombOperateButtonBean) {
                CombOperateButtonBean cbob = (CombOperateButtonBean) bob;
                if (cbob.isActive()) {
                    // The element is removed before it is added because Set.add keeps an equal
                    // element that is already present. Removing first lets the edited copy replace
                    // it. Inactive comb buttons are only removed.
                    all.remove(bob);
                    all.add(bob);
                } else {
                    all.remove(bob);
                }
            }
        }
        // Listeners are notified only after every comb button has been merged into the set.
        OperateManager.getInstance().notifyConfigChanged();

    }

    @Override
    public void onClick(View v) {
        // Closing drops the working set, so unsaved edits never reach OperateManager.
        if (v.getId() == ViewIds.btn_close) {
            dismiss();
        } else if (v.getId() == ViewIds.btn_save) {
            saveCombBeans();
            dismiss();
        }
    }

    private void initViews() {
        close = contentView.findViewById(ViewIds.btn_close);
        close.setOnClickListener(this);
        saveButton = contentView.findViewById(ViewIds.btn_save);
        saveButton.setOnClickListener(this);
        rg = contentView.findViewById(ViewIds.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one comb type, and the grid's check marks are redrawn from
                // that comb button's burst set.
                if (checkedId == ViewIds.rb_f1) {
                    selectCombType(CombOperateButtonBean.F1);
                } else if (checkedId == ViewIds.rb_f2) {
                    selectCombType(CombOperateButtonBean.F2);
                } else if (checkedId == ViewIds.rb_f3) {
                    selectCombType(CombOperateButtonBean.F3);
                } else if (checkedId == ViewIds.rb_f4) {
                    selectCombType(CombOperateButtonBean.F4);
                }
            }
        });
        defaultRadio = contentView.findViewById(ViewIds.rb_f1);
        gv = contentView.findViewById(ViewIds.btn_contain_layout);
        buttonAdapter = new CheatOptionAdapter();
        gv.setAdapter(buttonAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckOperateButtonBean checkBean = (CheckOperateButtonBean) buttonAdapter.getItem(position);
                // checked is read before the toggle, so it already holds the new state that the
                // next line applies and updateBurstBean receives.
                boolean checked = !checkBean.isChecked();
                checkBean.setChecked(!checkBean.isChecked());
                view.invalidate();
                BurstOperateButtonBean burstBean = checkBean.toBurstBean();
                int checkedId = rg.getCheckedRadioButtonId();
                if (checkedId == ViewIds.rb_f1) {
                    updateBurstBean(CombOperateButtonBean.F1, checked, burstBean);
                } else if (checkedId == ViewIds.rb_f2) {
                    updateBurstBean(CombOperateButtonBean.F2, checked, burstBean);
                } else if (checkedId == ViewIds.rb_f3) {
                    updateBurstBean(CombOperateButtonBean.F3, checked, burstBean);
                } else if (checkedId == ViewIds.rb_f4) {
                    updateBurstBean(CombOperateButtonBean.F4, checked, burstBean);
                }
            }
        });
        // Runs only once, from the constructor, so the grid lists the backup burst buttons as they
        // were when the popup was built, not at each showAt.
        loadCheckItems();
    }

    private void initWindow(Context context) {
        contentView = View.inflate(context, LayoutRes.pop_comb_btn, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void loadCheckItems() {
        // This is a copy, so toggling check state never touches OperateManager's beans. Only
        // burst buttons become check items.
        HashSet<BaseOperateButtonBean> all = FileUtils.deepCopy(OperateManager.getInstance().getBackupButtons(true));
        // On a null copy the adapter keeps the buttons it started with.
        if (all == null) {
            return;
        }
        List<CheckOperateButtonBean> cobbs = new ArrayList<>();
        for (BaseOperateButtonBean bob : all) {
            if (bob instanceof BurstOperateButtonBean) {
                BurstOperateButtonBean bbob = (BurstOperateButtonBean) bob;
                CheckOperateButtonBean cobs = bbob.toCheckBean();
                cobbs.add(cobs);
            }
        }
        buttonAdapter.setButtons(cobbs);
    }

    private void selectCombType(int combType) {
        // If no comb button of that type is in the working set, every grid item is unchecked.
        CombOperateButtonBean cbob = findCombBean(combType);
        if (cbob == null) {
            setCheckedItems(null);
        } else {
            setCheckedItems(cbob.getBurstOperateButtonBeans());
        }
    }

    private void updateBurstBean(int combType, boolean checked, BurstOperateButtonBean burstBean) {
        CombOperateButtonBean cbob = findCombBean(combType);
        if (cbob != null) {
            if (checked) {
                cbob.getBurstOperateButtonBeans().add(burstBean);
            } else {
                cbob.getBurstOperateButtonBeans().remove(burstBean);
            }
        }
    }

    private void setCheckedItems(LinkedHashSet<BurstOperateButtonBean> hs) {
        List<CheckOperateButtonBean> cobbs = buttonAdapter.getButtons();
        for (CheckOperateButtonBean cobb : cobbs) {
            // An item is checked when the comb button's burst set contains it under that set's
            // equality test. A null set leaves every item unchecked.
            boolean checked = hs != null && hs.contains(cobb);
            cobb.setChecked(checked);
        }
        buttonAdapter.notifyDataSetChanged();
    }

    public void showAt(View view) {
        parentViewRef = new WeakReference<>(view.getRootView());
        if (ScreenUtils.isLandscape()) {
            // In landscape the popup is 80 percent of the anchor in both directions. In portrait
            // it is 90 percent of the width and 50 percent of the height, so a 1080x1920 anchor
            // gives 972x960.
            setWidth((int) (view.getWidth() * 0.8F));
            setHeight((int) (view.getHeight() * 0.8F));
        } else {
            setWidth((int) (view.getWidth() * 0.9F));
            setHeight((int) (view.getHeight() * 0.5F));
        }
        showAtLocation(view, Gravity.CENTER, 0, 0);
        loadCombBeans();
        // This runs after loadCombBeans, so any selectCombType call triggered by this check reads
        // the new working set.
        defaultRadio.setChecked(true);
    }

    /**
     * Returns the first match in iteration order, so a copied comb button of a type is found
     * before one added in loadCombBeans. Returns null if no comb button has that type.
     */
    private CombOperateButtonBean findCombBean(int combType) {
        for (CombOperateButtonBean bean : combBeans) {
            if (combType == bean.getCombType()) {
                return bean;
            }
        }
        return null;
    }

}

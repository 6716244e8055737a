/*
 * Builds one bottom-menu button, a vertical icon over a label, for a single Menu value. initView
 * picks the icon and label. Sound and shake get an on icon, an off icon and a manager toggle
 * listener. On click, the button changes state through OperateManager first and then notifies the
 * MenuListener if one is set.
 */
package com.norvinor.library.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.DrawableIds;
import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.listener.MenuListener;
import com.norvinor.library.listener.OnToggleListener;

@SuppressLint("ViewConstructor")
public class BottomActionBtn extends LinearLayout implements View.OnClickListener {


    private ImageView iconView;
    private TextView labelView;

    /**
     * Index 0 holds the icon for the on state and index 1 the icon for the off state. Only sound
     * and shake fill index 1, and every other menu always shows index 0.
     */
    private int[] resIds = new int[2];
    private String labelText;
    private Menu menu;

    public BottomActionBtn(Context context, Menu menu) {
        super(context);
        this.menu = menu;
        initView();
    }

    @Override
    public void onClick(View v) {
        // The menu listener may be null, so every branch still does its own state change before
        // any notification.
        MenuListener menuListener = OperateManager.getMenuListener();
        switch (menu){
            // Exit only notifies the listener, with true, and does not change the mode.
            case BOTTOM_EXIT:
                if (menuListener != null) {
                    menuListener.showMenu(this, menu, true);
                }
                break;
            case BOTTOM_OPERATE:
                // With the operate menu configured, only the button-layout list opens and showMenu
                // is not called. Otherwise the bar switches to mode 1 (collapsed) before the
                // listener is told.
                if (OperateManager.hasOperateMenu()) {
                    OperateManager.getInstance().showOperateConfigPopup();
                } else {
                    OperateManager.getInstance().switchMode(1);
                    if (menuListener != null){
                        menuListener.showMenu(BottomActionBtn.this,menu,true);
                    }
                }
                break;
            case BOTTOM_HANDLE:

                // Mirrors OPERATE: with the handle menu configured, only showHandleMapPopup runs and
                // the listener is not notified.
                if (OperateManager.hasHandleMenu()) {
                    OperateManager.getInstance().showHandleMapPopup();
                } else {
                    OperateManager.getInstance().switchMode(1);
                    if (menuListener != null){
                        menuListener.showMenu(BottomActionBtn.this,menu,true);
                    }
                }
                break;
            case BOTTOM_SOUND:
                // The state is read back after the toggle, so both the icon and the listener's
                // third argument carry the new value; for example, sound on becomes false and the
                // off icon is shown.
                OperateManager.toggleSound();
                updateState(OperateManager.isSoundEnabled());
                if (menuListener != null){
                    menuListener.showMenu(BottomActionBtn.this,menu,OperateManager.isSoundEnabled());
                }
                break;
            case BOTTOM_SHAKE:
                OperateManager.toggleShake();
                updateState(OperateManager.isShakeEnabled());
                if (menuListener != null){
                    menuListener.showMenu(BottomActionBtn.this,menu,OperateManager.isShakeEnabled());
                }
                break;
            default:
                // Menus without their own case here, such as setting, reload and BIOS, collapse
                // the bar to mode 1 and then notify the listener with true.
                OperateManager.getInstance().switchMode(1);
                if (menuListener != null){
                    menuListener.showMenu(BottomActionBtn.this,menu,true);
                }
                break;
        }
    }

    private void initView() {
        inflate(getContext(), LayoutRes.operate_bottom_action_btn, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = (ImageView) findViewById(ViewIds.iv);
        labelView = (TextView) findViewById(ViewIds.tv);
        // Starts as true so that single-icon menus fall through to resIds[0] in updateState.
        boolean state = true;
        switch (menu){
            case BOTTOM_EXIT:
                resIds[0] = DrawableIds.menu_exit;
                labelText = getResources().getString(StringIds.menu_exit);
            break;
            case BOTTOM_SETTING:
                resIds[0] = DrawableIds.menu_setting;
                labelText = getResources().getString(StringIds.menu_setting);
            break;
            case BOTTOM_OPERATE:
                resIds[0] = DrawableIds.menu_operate;
                labelText = getResources().getString(StringIds.menu_operate);
            break;
            case BOTTOM_HANDLE:
                resIds[0] = DrawableIds.menu_handle_map;
                labelText = getResources().getString(StringIds.handle_map);
            break;
            case BOTTOM_RELOAD:
                resIds[0] = DrawableIds.menu_reload;
                labelText = getResources().getString(StringIds.menu_reload);
            break;
            case BOTTOM_BIOS:
                resIds[0] = DrawableIds.menu_bios;
                labelText = getResources().getString(StringIds.menu_bios);
            break;
            case BOTTOM_SOUND:
                resIds[0] = DrawableIds.menu_sound_open;
                resIds[1] = DrawableIds.menu_sound_close;
                labelText = getResources().getString(StringIds.menu_sound);
                // Keeps the icon in step when the sound state is toggled from somewhere other than
                // this button.
                OperateManager.setSoundListener(new OnToggleListener() {
                    @Override
                    public void onToggle(boolean on) {
                        updateState(on);
                    }
                });
                state = OperateManager.isSoundEnabled();
            break;
            case BOTTOM_SHAKE:
                resIds[0] = DrawableIds.menu_shake_open;
                resIds[1] = DrawableIds.menu_shake_close;
                labelText = getResources().getString(StringIds.menu_shake);
                // Like the sound listener, this keeps the icon in step when shake is toggled from
                // somewhere other than this button.
                OperateManager.setShakeListener(new OnToggleListener() {
                    @Override
                    public void onToggle(boolean on) {
                        updateState(on);
                    }
                });
                state = OperateManager.isShakeEnabled();
            break;
        }

        // Runs after the switch, so a toggle button starts out showing the manager's current
        // state.
        updateState(state);
        setOnClickListener(this);
    }

    /**
     * Chooses the icon by state, then sets the label again; the label is the same in both states.
     */
    private void updateState(boolean isOn){
        int resId = isOn ? resIds[0]:resIds[1];
        iconView.setImageResource(resId);
        labelView.setText(labelText);
    }
}

/*
 * Controls the operate layout: find a button by string id, clear or update buttons, swap the
 * rocker by type, open the save-config dialog and return the current rocker view.
 */
package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.OperateButton;

/**
 * 操作布局控制
 */
public interface OperateLayoutController {
    /**
     * Buttons are looked up by their id.
     */
    OperateButton findOperateButton(String id);

    void clearButtons();

    void updateButton(BaseOperateButtonBean buttonBean);

    void replaceRocker(int rockerType);

    void showSaveConfigDialog();

    BaseOperateRocker getCurrentRockerView();
}

package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.ui.view.BaseOperateRocker;
import com.norvinor.library.ui.view.OperateButton;

/**
 * 操作布局控制
 */
public interface OperateLayoutController {
    /**
     * Buttons are looked up by their name.
     */
    OperateButton findOperateButton(String name);

    void clearButtons();

    void addButton(BaseOperateButtonBean data);

    void removeButton(int state);

    void hideButtons();

    /**
     * Returns the rocker view the layout is currently using.
     */
    BaseOperateRocker getCurrentRockerView();
}

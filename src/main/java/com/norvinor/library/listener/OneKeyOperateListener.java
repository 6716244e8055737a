/*
 * Callbacks for operate actions on a view, each with an enable flag: one for click buttons passed
 * as varargs, one for a list of OneKeyOperate entries, and a cancel counterpart for click buttons.
 */
package com.norvinor.library.listener;

import android.view.View;

import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.OneKeyOperate;

import java.util.List;

/**
 * 一键操作监听者
 */
public interface OneKeyOperateListener {

    /**
     * 操作
     *
     * @param view    View
     * @param enable  是否使能
     * @param buttons 操作按钮列表
     */
    void onClickOperate(View view, boolean enable, ClickOperateButtonBean... buttons);

    void onOneKeyOperate(View view, boolean enable, List<OneKeyOperate> oneKeyOperateList);

    void onClickOperateCancel(View view, boolean enable, ClickOperateButtonBean... buttons);

}

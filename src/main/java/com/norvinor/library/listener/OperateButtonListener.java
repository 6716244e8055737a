/*
 * Lets a button listener be told of changes and asked for its current BaseOperateButtonBean.
 */
package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;

/**
 * 操作按键监听
 */
public interface OperateButtonListener {

    void onButtonChanged();

    /**
     * 获取OperateButtonBean
     *
     * @return OperateButtonBean
     */
    BaseOperateButtonBean getOperateButtonBean();

}

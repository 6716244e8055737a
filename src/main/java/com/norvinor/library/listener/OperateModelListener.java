package com.norvinor.library.listener;

import com.norvinor.library.bean.OperateModel;

/**
 * 操作模式监听者
 */
public interface OperateModelListener {

    /**
     * 当操作模式改变
     *
     * @param model 新的操作模式
     */
    void onModelChanged(OperateModel model);
}

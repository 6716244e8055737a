package com.norvinor.library.listener;

import android.view.View;

/**
 * 提供View的提供者
 */
public interface ViewProvider {

    /**
     * Get View
     *
     * @return View
     */
    View getView();

}

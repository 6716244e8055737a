/*
 * Contract for an archive list: refresh it, supply its entries, and read, cover or remove an
 * archive by id.
 */
package com.norvinor.library.listener;

import com.norvinor.library.bean.ArchiveBean;

import java.util.List;

/**
 * 存档处理监听者
 */
public interface ArchiveActionListener {

    void onRefresh();

    void onRemove(int id);

    /**
     * 获取存档列表
     */
    List<ArchiveBean> getArchives();

    void onRead(int id);

    void onCover(int id);

}

package com.jalleto.sand.core.web.listener;

/**
 * 刷新数据
 */
public interface SandRefreshListener {
    /**
     * 刷新数据
     */
    void refresh();
}

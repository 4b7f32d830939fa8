package com.jalleto.sand.core.web.listener;

/**
 * 上下文初始前执行
 * <p>
 * 加载Spring容器之前执行
 * </p>
 */
public interface SandPreStartListener {
    /**
     * 加载Spring容器前执行
     */
    void init();
}

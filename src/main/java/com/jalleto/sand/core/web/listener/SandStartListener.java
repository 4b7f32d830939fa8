package com.jalleto.sand.core.web.listener;

/**
 * 监听系统初始化任务
 * <p>
 * 继承该接口的类在系统启动时被加载，可用于执行系统启动时的业务逻辑
 * </p>
 */
public interface SandStartListener {
    /**
     * 启动业务逻辑
     */
    void start();
}

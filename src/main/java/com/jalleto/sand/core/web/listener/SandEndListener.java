/*
 * Contract whose implementations SandContextLoader finds by scanning, instantiates and registers
 * as end listeners.
 */
package com.jalleto.sand.core.web.listener;

/**
 * 系统结束监听
 */
public interface SandEndListener {
    void destroy();
}

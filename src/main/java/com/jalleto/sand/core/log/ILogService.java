package com.jalleto.sand.core.log;

/**
 * <p>
 * ILogService
 * </p>
 */

public interface ILogService {
    /**
     * ip holds the client address and remote port, joined with ':'.
     */
    void saveLog(String ip, LogEntity logEntity);
}

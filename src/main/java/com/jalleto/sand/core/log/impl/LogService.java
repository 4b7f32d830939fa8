/*
 * Persists operation log entries according to the "log" value in the system/default configuration
 * group. With "file" the entry is written to the "sand" logger. With "table" it is inserted
 * through LogMapper, and any other value drops the entry.
 */
package com.jalleto.sand.core.log.impl;

import com.jalleto.sand.core.log.ILogService;
import com.jalleto.sand.core.log.LogEntity;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.core.web.listener.SandStartListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 访问日志 服务实现类
 */
@Service
public class LogService implements ILogService, SandStartListener {

    /**
     * Optional, so it may be null when no mapper bean exists; it is used only by the "table"
     * branch.
     */
    @Autowired(required = false)
    LogMapper logMapper;

    public static Logger logger = LoggerFactory.getLogger("sand");

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Async
    public void saveLog(String ip, LogEntity logEntity) {
        String type = SandContext.getValueFromGroup("system", "default", "log");
        if ("file".equals(type)) {
            logger.info("访问IP: {} 操作人: {} 操作名称: {} 结果: {}", ip, logEntity.getOperator(), logEntity.getBusinessName(), logEntity.getContent());
        } else if ("table".equals(type)) {
            // The table branch stores a fixed content string instead of the captured result.
            logEntity.setContent("调用成功");
            logMapper.insert(logEntity);
        }
    }

    /**
     * Start-up hook with no work to do.
     */
    @Override
    public void start() {

    }
}

/*
 * Pre-start listener, placed first by ListenerOrder(1), that copies the Http/Filter/Exclude
 * configuration value into the jalleto.auth.token.anon-url application property before the Spring
 * container is built.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.web.SandContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shiro框架安全配置类
 * <p>
 * 添加Shiro配置到Spring容器中
 * </p>
 */
@ListenerOrder(1)// 优先执行
public class ShiroConfigPreListener implements SandPreStartListener {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    @Override
    public void init() {
        // 设置shiro过滤白名单
        String anonUrl = SandContext.getValueFromGroup("Http", "Filter", "Exclude");
        logger.info("设置系统白名单");
        SandContext.getInstance().addApplicationProperties("jalleto.auth.token.anon-url", anonUrl);
    }
}

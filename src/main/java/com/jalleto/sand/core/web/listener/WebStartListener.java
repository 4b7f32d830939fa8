/*
 * Connects two startup paths to SandContext. The servlet container's initialization callback
 * stores the ServletContext and publishes the configured system name as its name attribute.
 * Spring's ready event stores the application context and then calls SandContext.start(), and
 * servlet context shutdown calls SandContext.destroy().
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.config.ConfigContainer;
import com.jalleto.sand.core.web.SandContext;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

/**
 * WEB上下文加载监听类
 * <p>
 * 应用启动过程中加载
 * </p>
 */
@WebListener
@Service
public class WebStartListener implements ApplicationListener<ApplicationReadyEvent>, ServletContextListener {
    private static Logger logger = LoggerFactory.getLogger(WebStartListener.class);
    private static boolean run = false;

    /**
     * Spring容器初始化后
     * <p>
     * 将Spring上下文加到相关环境中
     * 启动所有系统初始化任务
     * </p>
     *
     * @param applicationReadyEvent
     */
    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        if (!run) {
            // 获取Spring容器
            ConfigurableApplicationContext applicationContext = applicationReadyEvent.getApplicationContext();
            // 值加载到上下文中
            logger.info("装载Spring上下文");
            SandContext.getInstance().setApplicationContext(applicationContext);
            // 启动Web相关的线程任务
            SandContext.start();
            // Set only after start returns, so if start throws, the flag stays false and a later
            // ready event tries again.
            run = true;
        }
    }

    private static boolean init = false;

    /**
     * WEB通用环境初始化
     * <p>
     * 获取WEB上下文并加入到系统环境中
     * 添加应用名称到WEB上下文中
     * </p>
     *
     * @param sce
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        if (!init) {
            SandContext.getInstance().setServletContext(sce.getServletContext());
            // 获取应用名称
            ConfigContainer configContainer = ConfigContainer.getInstance();
            String appName = configContainer.getValueFromGroup("system", "default", "name");
            logger.info("应用名称：{}", appName);
            SandContext.getInstance().getServletContext().setAttribute("name", appName);
            init = true;
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Unlike the two startup paths, this call is not guarded by a flag.
        SandContext.destroy();
    }
}

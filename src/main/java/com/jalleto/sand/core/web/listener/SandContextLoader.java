/*
 * Runs when Spring Boot has prepared the environment, before the application context exists. It
 * stores the environment in the shared SandContext, fixes the base package and scans that package
 * for pre-start, start and end listener types, ordering each group by ListenerOrder. Pre-start
 * listeners are created and run at once, start listeners are registered as classes and end
 * listeners as instances.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.web.SandContext;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 系统上下文初始化加载类
 * <p>
 * 应用启动过程中加载
 * </p>
 */
public class SandContextLoader implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent applicationEnvironmentPreparedEvent) {
        // 初始化应用环境
        ConfigurableEnvironment configurableEnvironment = applicationEnvironmentPreparedEvent.getEnvironment();
        SandContext.getInstance().setEnvironment(configurableEnvironment);
        logger.info("系统初始化应用上下文");
        // 初始化基础包路径
        Object basePackage = Optional.ofNullable(SandContext.getInstance().getApplicationProperty("jalleto.base.package")).orElse("com.jalleto.sand");
        SandContext.BASE_PACKAGE = basePackage.toString();
        // 扫描并初始化环境参数
        Reflections reflections = new Reflections(SandContext.BASE_PACKAGE );
        Set<Class<? extends SandPreStartListener>> sandPreStartListeners = reflections.getSubTypesOf(SandPreStartListener.class);
        Set<Class<? extends SandStartListener>> sandStartListeners = reflections.getSubTypesOf(SandStartListener.class);
        Set<Class<? extends SandEndListener>> sandEndListeners = reflections.getSubTypesOf(SandEndListener.class);
        // 排序
        Comparator<Class<? extends Object>> comparator = (one, two) -> {
            ListenerOrder oneOrder = one.getAnnotation(ListenerOrder.class);
            int oneValue = oneOrder != null ? oneOrder.value() : 999;
            ListenerOrder twoOrder = two.getAnnotation(ListenerOrder.class);
            int twoValue = twoOrder != null ? twoOrder.value() : 999;
            return Integer.compare(oneValue, twoValue);
        };
        List<Class<? extends SandPreStartListener>> preStartListeners = sandPreStartListeners.stream().sorted(comparator).collect(Collectors.toList());
        List<Class<? extends SandStartListener>> startListeners = sandStartListeners.stream().sorted(comparator).collect(Collectors.toList());
        List<Class<? extends SandEndListener>> endListeners = sandEndListeners.stream().sorted(comparator).collect(Collectors.toList());
        // 实例化类并加入上下文中，无法实例化的类（抽象类、无公共无参构造）记录后跳过，其余照常加载
        for (Class<? extends SandPreStartListener> sandPreStartListener : preStartListeners) {
            try {
                // Each pre-start listener's init runs before the next class is created, in sorted
                // order. Only the two instantiation exceptions are caught, so an exception thrown
                // by init stops the remaining listeners and propagates out of this handler.
                SandPreStartListener instance = sandPreStartListener.newInstance();
                instance.init();
                SandContext.getInstance().addPreSandStartListener(instance);
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("无法实例化监听器 " + sandPreStartListener.getName(), e);
            }
        }
        for (Class<? extends SandStartListener> sandStartListener : startListeners) {
            // Start listeners are registered as classes; no instance is created here.
            SandContext.getInstance().addSandStartListener(sandStartListener);
        }
        for (Class<? extends SandEndListener> sandEndListener : endListeners) {
            try {
                SandContext.getInstance().addSandEndListener(sandEndListener.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("无法实例化监听器 " + sandEndListener.getName(), e);
            }
        }
    }
}

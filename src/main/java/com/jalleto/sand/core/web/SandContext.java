/*
 * Holds the process-wide framework state: one lazily created instance carrying the servlet
 * context, the Spring ApplicationContext, the Environment and the parsed ConfigContainer, plus
 * static flags and listener lists. Pre-start listeners use it to add property entries and active
 * profiles to the Environment, and they set the static flags that other code reads. start() later
 * looks up each registered start-listener class as a Spring bean and runs it, and destroy() runs
 * the end listeners. The static bean and config helpers forward to the instance, so the matching
 * setter must have run before they are used.
 */
package com.jalleto.sand.core.web;

import cn.hutool.core.util.ReflectUtil;

import com.jalleto.sand.core.config.ConfigContainer;
import com.jalleto.sand.core.config.Group;
import com.jalleto.sand.core.config.Module;
import com.jalleto.sand.core.web.listener.SandEndListener;
import com.jalleto.sand.core.web.listener.SandPreStartListener;
import com.jalleto.sand.core.web.listener.SandStartListener;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.boot.env.OriginTrackedMapPropertySource;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;

/**
 * <b>功能说明：</b>核心上下文即框架环境<br>
 */
public class SandContext {

    /**
     * Pre-start listener instances in the order they were added; the list is static, so every
     * caller shares it.
     */
    private static List<SandPreStartListener> sandPreStartListeners = new ArrayList<>();

    /**
     * Start listeners are stored as classes, not instances, and are turned into Spring beans only
     * when start() runs.
     */
    private static List<Class<? extends SandStartListener>> sandStartListeners = new ArrayList<>();

    /**
     * End listener instances, which destroy() runs in the order they were added.
     */
    private static List<SandEndListener> sandEndListeners = new ArrayList<>();

    private static Logger logger = LoggerFactory.getLogger(SandContext.class);
    /**
     * 代码基本路径
     */
    public static String BASE_PACKAGE;

    /**
     * Defaults to true; while it stays true, ProfilePreListener activates the runOnJar profile.
     */
    public static boolean isRunOnJar = true;

    /**
     * ProfilePreListener sets this to false only when the config value auth is exactly "false";
     * any other value leaves it true.
     */
    public static boolean isAuth = true;
    /**
     * Shiro主类（即适用于session又使用于token）
     */
    public static String authType = "token";
    /**
     * 日志输入设置，是DB还是file
     */
    public static String logType = "file";
    /**
     * 是否使用数据库存放系统配置信息
     */
    public static boolean useDB = false;

    /**
     * 获取servletContext中的值
     */
    private ServletContext servletContext;

    /**
     * 实例
     */
    private ApplicationContext applicationContext;

    /**
     * 环境
     */
    private Environment environment;
    /**
     * 配置
     */
    private ConfigContainer configContainer;
    /**
     * 核心容器
     */
    static volatile SandContext sandContext;


    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards; every static helper below reaches its state through here.
     */
    public static synchronized SandContext getInstance() {
        if (sandContext == null) {
            synchronized (SandContext.class) {
                if (sandContext == null) {
                    sandContext = new SandContext();
                }
            }
        }

        return sandContext;
    }


    /**
     * 数据源名称与数据库类型的对应关系
     */
    public static Map<String, String> databaseMap = new HashMap<>();

    /**
     * 应用上下文
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Must be set before any static bean helper is called, since those read this field directly.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 环境变量
     */
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Must be set before getApplicationProperty, addApplicationProperties, addActiveProfile or
     * ConfigPreListener.init run; the property and profile writers also cast it to
     * ConfigurableEnvironment.
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * 系统配置
     */
    public ConfigContainer getConfigContainer() {
        return configContainer;
    }

    /**
     * ConfigPreListener calls this once per parsed config file, so the config helpers read the
     * container from its last call.
     */
    public void setConfigContainer(ConfigContainer configContainer) {
        this.configContainer = configContainer;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * 添加启动监听
     */
    public void addSandStartListener(Class<? extends SandStartListener> sandStartListener) {
        sandStartListeners.add(sandStartListener);
    }

    /**
     * 添加启动前监听
     */
    public void addPreSandStartListener(SandPreStartListener sandPreStartListener) {
        sandPreStartListeners.add(sandPreStartListener);
    }

    /**
     * 添加结束监听
     */
    public void addSandEndListener(SandEndListener sandEndListener) {
        sandEndListeners.add(sandEndListener);
    }

    /**
     * 获取当前application.yml的属性值
     */
    public String getApplicationProperty(String key) {
        // Returns null when no property source defines the key.
        return this.getEnvironment().getProperty(key);
    }

    /**
     * 添加设置属性
     */
    public void addApplicationProperties(String key, String value) {
        MutablePropertySources sources = ((ConfigurableEnvironment) this.getEnvironment()).getPropertySources();
        // Property sources are listed in precedence order, so this picks the origin-tracked source
        // that is searched first among them.
        OriginTrackedMapPropertySource originTrackedMapPropertySource =
                (OriginTrackedMapPropertySource) sources.stream().filter(propertySource -> propertySource
                        instanceof OriginTrackedMapPropertySource).findFirst().orElse(null);

        if (originTrackedMapPropertySource != null) {
            // The existing entries are copied into a new map and the key is put into the copy, so
            // an existing key is overwritten: a source holding {a=1} given ("b","2") becomes {a=1,
            // b=2}.
            Map<String, Object> map = Maps.newHashMap(originTrackedMapPropertySource.getSource());
            map.put(key, value);
            // The copy replaces the private field named source by reflection, which keeps the same
            // source object in its place in the list.
            ReflectUtil.setFieldValue(originTrackedMapPropertySource, "source", map);
        } else {
            // With no origin-tracked source present, a new one named _self_config is created;
            // later calls find it as the first origin-tracked source and add to it.
            Map<String, String> source = new HashMap<>();
            source.put(key, value);
            originTrackedMapPropertySource = new OriginTrackedMapPropertySource("_self_config", source);
            // Added last, it has the lowest precedence, so any other source that defines the same
            // key wins over it.
            sources.addLast(originTrackedMapPropertySource);
        }
    }

    /**
     * 添加激活的Profile(有时候有写bean是仅仅在某些特征属性下才激活的例如jdbc的选择)
     */
    public void addActiveProfile(String profile) {
        ((ConfigurableEnvironment) this.getEnvironment()).addActiveProfile(profile);
    }


    /**
     * 加载环境相关的bean
     */
    public static void start() {
        // Visits the start-listener classes in the order they were registered.
        sandStartListeners.stream().forEach(clazz -> {
            try {
                // Lookup by type throws NoSuchBeanDefinitionException when no bean of that class
                // exists; the empty catch below skips that class silently, while any other
                // exception is logged and the loop goes on to the next class.
                SandStartListener sandStartListener = SandContext.getBean(clazz);
                if (sandStartListener != null) {
                    sandStartListener.start();
                }
            } catch (NoSuchBeanDefinitionException e) {

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

        });
    }

    /**
     * 销毁
     */
    public static void destroy() {
        // Exceptions from a listener's destroy are not caught here, so one that throws stops the
        // listeners registered after it from running.
        sandEndListeners.stream().forEach(SandEndListener::destroy);
    }


    /**
     * 以下是对spring Application的封装
     *
     * @param name
     * @return
     */
    public static Object getBean(String name) {
        // The bean helpers call the stored ApplicationContext directly, so before
        // setApplicationContext has run they fail with a NullPointerException.
        return getInstance().applicationContext.getBean(name);
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        return getInstance().applicationContext.getBean(name, requiredType);
    }

    /**
     * The args go to Spring as explicit arguments for creating the bean instance.
     */
    public static Object getBean(String name, Object... args) {
        return getInstance().applicationContext.getBean(name, args);
    }

    public static <T> T getBean(Class<T> clazz) {
        return getInstance().applicationContext.getBean(clazz);
    }

    public static <T> T getBean(Class<T> requiredType, Object... args) {
        return getInstance().applicationContext.getBean(requiredType, args);
    }

    public static boolean containsBean(String name) {
        return getInstance().applicationContext.containsBean(name);
    }

    public static boolean isSingleton(String name) {
        return getInstance().applicationContext.isSingleton(name);
    }

    public static boolean isPrototype(String name) {
        return getInstance().applicationContext.isPrototype(name);
    }

    public static boolean isTypeMatch(String name, ResolvableType typeToMatch) {
        return getInstance().applicationContext.isTypeMatch(name, typeToMatch);
    }

    public static boolean isTypeMatch(String name, Class<?> typeToMatch) {
        return getInstance().applicationContext.isTypeMatch(name, typeToMatch);
    }

    public static Class<?> getType(String name) {
        return getInstance().applicationContext.getType(name);
    }

    public static String[] getAliases(String name) {
        return getInstance().applicationContext.getAliases(name);
    }

    /**
     * 以下是对ConfigContainer的封装
     *
     * @param moduleName
     * @param groupName
     * @param key
     * @return
     */
    public static String getValueFromGroup(String moduleName, String groupName, String key) {
        // The config helpers read the ConfigContainer that ConfigPreListener sets, so they work
        // only after that listener's init.
        return getInstance().configContainer.getValueFromGroup(moduleName, groupName, key);
    }

    public static String getValueFromGroup(String moduleName, String groupName, String key, String defaultValue) {
        return getInstance().configContainer.getValueFromGroup(moduleName, groupName, key, defaultValue);
    }


    public static Group getGroup(String moduleName, String groupName) {
        return getInstance().configContainer.getGroup(moduleName, groupName);
    }

    /**
     * WebConfigurer checks this result for null and then uses its default CORS mapping.
     */
    public static Module getModule(String name) {
        return getInstance().configContainer.getModule(name);
    }
}

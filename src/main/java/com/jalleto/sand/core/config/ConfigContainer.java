/*
 * Holds the whole application configuration as one process-wide tree of modules, each holding
 * named groups of key-value settings. The loader fills it through addModule, and readers go
 * module, then group, then key. A missing module or group falls back to an empty object, so a
 * lookup ends in the caller's default rather than a null pointer.
 */
package com.jalleto.sand.core.config;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置容器
 *
 */
public class ConfigContainer {
    private static ConfigContainer configContainer;

    /**
     * 获取到唯一的ConfigContainer对象实例
     *
     * @return
     */
    public synchronized static ConfigContainer getInstance() {
        if (configContainer != null) {
            return configContainer;
        }
        synchronized (ConfigContainer.class) {
            if (configContainer == null) {
                configContainer = new ConfigContainer();
            }
        }
        return configContainer;
    }

    private ConcurrentHashMap<String, Module> modules = new ConcurrentHashMap<>();

    private ConfigContainer() {
        modules = new ConcurrentHashMap<>();
    }

    /**
     * 获取所有的模块配置信息
     *
     * @return
     */
    public ConcurrentHashMap<String, Module> getModules() {
        return modules;
    }

    /**
     * 添加指定模块配置信息
     *
     * @param module
     */
    protected void addModule(Module module) {
        // A module with the same name replaces the earlier one, so a repeated load keeps the last.
        this.modules.put(module.getName(), module);
    }

    /**
     * 根据key获取指定模块配置信息
     *
     * @param name
     * @return
     */
    public Module getModule(String name) {
        if (modules.containsKey(name)) {
            return modules.get(name);
        }
        // An unknown name yields a fresh empty module that is not stored, so it never holds a
        // group.
        return new Module();
    }

    /**
     * 根据模块key和组key获取指定组配置信息
     *
     * @param moduleName
     * @param groupName
     * @return
     */
    public Group getGroup(String moduleName, String groupName) {
        Module module = Optional.ofNullable(getModule(moduleName)).orElse(new Module());
        return module.getGroups(groupName);
    }

    /**
     * 根据模块key以及组key获取指定属性的key-value值
     *
     * @param moduleName
     * @param groupName
     * @param key
     * @return
     */
    public String getValueFromGroup(String moduleName, String groupName, String key) {
        return getValueFromGroup(moduleName, groupName, key, null);
    }

    /**
     * 根据模块key、组key以及配置文件设置的默认值获取指定属性的key-value值
     *
     * @param moduleName
     * @param groupName
     * @param key
     * @param defaultValue
     * @return
     */
    public String getValueFromGroup(String moduleName, String groupName, String key, String defaultValue) {
        Optional<Group> group = Optional.ofNullable(getGroup(moduleName, groupName));
        // Example: for an unknown group, getGroups returns null, the empty Group stands in, and
        // defaultValue (null in the three-argument form) comes back.
        return group.orElse(new Group()).getProperty(key, defaultValue);
    }
}

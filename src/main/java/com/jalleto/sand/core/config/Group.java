package com.jalleto.sand.core.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 多个key-value值的集合
 *
 */
public class Group implements Property {
    public Group() {
    }

    public Group(String name) {
        this();
        this.name = name;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so addProperty, getProperty and
     * containsProperty throw NullPointerException on null.
     */
    private ConcurrentHashMap<String, Object> configValue = new ConcurrentHashMap<>();
    /**
     * The name is left out of JSON. Module stores the group under this name.
     */
    @JsonIgnore
    private String name;

    /**
     * 对此容器添加key-value值
     *
     * @param key
     * @param value
     */
    public void addProperty(String key, Object value) {
        configValue.put(key, value);
    }

    /**
     * 取配置文件中指定参数的值
     *
     * @param key 参数的键
     * @return 不存在返回null，否则返回参数值.toString()
     */
    public String getProperty(String key) {
        if (this.containsProperty(key)) {
            // Any stored object comes back as its toString(), e.g. an Integer 8080 becomes "8080".
            return this.configValue.get(key).toString();
        }
        return null;
    }

    /**
     * 取配置文件中指定参数的值
     *
     * @param key          参数的键
     * @param defaultValue 该参数的默认值
     * @return 不存在返回参数的默认值，否则返回参数值.toString()
     */
    public String getProperty(String key, String defaultValue) {
        if (this.containsProperty(key)) {
            return this.configValue.get(key).toString();
        }
        return defaultValue;
    }

    /**
     * 取配置文件中指定参数的值
     *
     * @param key        参数的键
     * @param targetType 目标类型
     * @param <T>        目标类型
     * @return 不存在返回null，否则返回目标类型的参数值
     */
    public <T> T getProperty(String key, Class<T> targetType) {
        if (this.containsProperty(key)) {
            // The stored value is cast, not converted. Values loaded from XML are Strings, so
            // asking for Integer.class on them throws ClassCastException.
            return targetType.cast(this.configValue.get(key));
        }
        return null;
    }

    /**
     * 取配置文件中指定参数的值
     *
     * @param key          参数的键
     * @param targetType   目标类型
     * @param <T>          目标类型
     * @param defaultValue 该参数的默认值
     * @return 不存在返回参数的默认值，否则返回目标类型的参数值
     */
    public <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
        if (this.containsProperty(key)) {
            return targetType.cast(this.configValue.get(key));
        }
        return defaultValue;
    }

    /**
     * 判断某一个key-value值是否存在
     *
     * @param key
     * @return
     */
    public boolean containsProperty(String key) {
        return this.configValue.containsKey(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConcurrentHashMap<String, Object> getConfigValue() {
        return configValue;
    }

    public void setConfigValue(ConcurrentHashMap<String, Object> configValue) {
        // Replaces the whole map. Passing null makes every later lookup throw.
        this.configValue = configValue;
    }
}

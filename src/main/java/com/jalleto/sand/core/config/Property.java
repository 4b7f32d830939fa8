package com.jalleto.sand.core.config;

/**
 * 配置文件参数取值
 *
 */
public interface Property {
    /**
     * 取配置文件中指定参数的值
     *
     * @param key 参数的键
     * @return 不存在返回null，否则返回参数值.toString()
     */
    String getProperty(String key);

    /**
     * 取配置文件中指定参数的值
     *
     * @param key          参数的键
     * @param defaultValue 该参数的默认值
     * @return 不存在返回参数的默认值，否则返回参数值.toString()
     */
    String getProperty(String key, String defaultValue);

    /**
     * 取配置文件中指定参数的值
     *
     * @param key        参数的键
     * @param targetType 目标类型
     * @param <T>        目标类型
     * @return 不存在返回null，否则返回目标类型的参数值
     */
    <T> T getProperty(String key, Class<T> targetType);

    /**
     * 取配置文件中指定参数的值
     *
     * @param key          参数的键
     * @param targetType   目标类型
     * @param <T>          目标类型
     * @param defaultValue 该参数的默认值
     * @return 不存在返回参数的默认值，否则返回目标类型的参数值
     */
    <T> T getProperty(String key, Class<T> targetType, T defaultValue);

    /**
     * 判断关键字是否存在
     *
     * @param key 参数的键
     * @return 存在返回true，不存在返回false
     */
    boolean containsProperty(String key);
}

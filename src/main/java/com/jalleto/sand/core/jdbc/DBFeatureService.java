package com.jalleto.sand.core.jdbc;

import com.alibaba.druid.wall.WallConfig;

/**
 * One implementation per DBType constant. It maps driver class names to a type, builds JDBC URLs
 * and checks SQL. Some implementations throw from isValidateSQL instead of answering.
 */
public interface DBFeatureService {
    /**
     * 获取该数据库对应的JDBC驱动名称
     *
     * @return
     */
    String getDriverClass();

    /**
     * 获取JDBC数据库连接URL
     *
     * @param ip       ip地址
     * @param port     端口
     * @param database 数据库
     * @return JDBC连接URL
     */
    String getURL(String ip, String port, String database);

    /**
     * 返回数据库类型
     *
     * @return
     */
    String getType();

    /**
     * 判断DB类型是否支持
     *
     * @param driverClass
     * @return
     */
    boolean isSupport(String driverClass);

    /**
     * 判断SQL是否有效
     *
     * @param sql
     * @return
     */
    boolean isValidateSQL(String sql);

    /**
     * 判断SQL是否有效
     *
     * @param sql    sql
     * @param config 自定义拦截
     * @return
     */
    boolean isValidateSQL(String sql, WallConfig config);

}

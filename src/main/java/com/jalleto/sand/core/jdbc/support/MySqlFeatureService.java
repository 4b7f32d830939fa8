/*
 * Supplies MySQL specifics used through DBType.mysql. It holds two accepted driver class names,
 * the first being the default, and a JDBC URL template. SQL checks are delegated to Druid's
 * WallUtils MySQL wall filter, either with default rules or with a caller-supplied WallConfig.
 */
package com.jalleto.sand.core.jdbc.support;

import com.alibaba.druid.wall.WallConfig;
import com.alibaba.druid.wall.WallUtils;
import com.jalleto.sand.core.jdbc.DBFeatureService;
import com.google.common.collect.Sets;

/**
 * @description MySQL数据库特性服务类
 */
public class MySqlFeatureService implements DBFeatureService {
    /**
     * 驱动类型
     */
    private String[] driverClass = {"com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver"};
    private static final String url_format = "jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf8&serverTimezone=UTC&allowMultiQueries=true";

    /**
     * 获取MySQL默认驱动名称
     * @return
     */
    @Override
    public String getDriverClass() {
        // The first array entry is the default; the second name is only recognised by isSupport.
        return this.driverClass[0];
    }

    @Override
    public String getType() {
        // Equals the DBType constant name, so it can be passed back to DBType.getServiceByType.
        return "mysql";
    }

    /**
     * 判断是否支持给定MySQL类型
     * @param driverClass
     * @return
     */
    @Override
    public boolean isSupport(String driverClass) {
        // A fresh set is built on each call; matching is exact and case-sensitive, and null never
        // matches.
        return Sets.newHashSet(this.driverClass).contains(driverClass);
    }

    /**
     * 获取MySQL连接URL
     * @param ip 数据库ip
     * @param port 数据库端口
     * @param database 数据库名
     * @return
     */
    @Override
    public String getURL(String ip, String port, String database) {
        // Arguments are not escaped, and a null argument is formatted as the text "null".
        return String.format(url_format, ip, port, database);
    }

    /**
     * 检查SQL是否有效
     *
     * @param sql
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql) {
        // Uses Druid's built-in MySQL wall rules without any custom config.
        return WallUtils.isValidateMySql(sql);
    }

    /**
     * @param sql    sql
     * @param config 自定义拦截
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql, WallConfig config) {
        // Only an uninitialised config is pointed at the MySQL rule directory, mutating the
        // caller's object; an initialised one keeps its own rules.
        if (!config.isInited()) {
            config.setDir("META-INF/druid/wall/mysql");
        }
        return WallUtils.isValidateMySql(sql, config);
    }

}

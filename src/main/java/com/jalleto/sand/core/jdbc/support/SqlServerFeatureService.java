/*
 * SQL Server support for DBType.sqlserver. It recognises one driver class and formats URLs with
 * the database passed as a connection property. SQL validation is delegated to Druid's SQL Server
 * wall checker, with default or caller-configured rules.
 */
package com.jalleto.sand.core.jdbc.support;

import com.alibaba.druid.wall.WallConfig;
import com.alibaba.druid.wall.WallUtils;
import com.jalleto.sand.core.jdbc.DBFeatureService;
import com.google.common.collect.Sets;

/**
 * @description sqlserver数据库特性服务类
 */
public class SqlServerFeatureService implements DBFeatureService {
    /**
     * 驱动类型
     */
    private String[] driverClass = {"com.microsoft.sqlserver.jdbc.SQLServerDriver"};
    private static final String url_format = "jdbc:sqlserver://%s:%s;DatabaseName=%s";

    /**
     * 获取sqlserver默认驱动名称
     * @return
     */
    @Override
    public String getDriverClass() {
        // The sole accepted driver name doubles as the default.
        return this.driverClass[0];
    }

    @Override
    public String getType() {
        // Kept equal to the DBType constant so lookups by name succeed.
        return "sqlserver";
    }

    /**
     * 判断是否支持给定sqlserver类型
     * @param driverClass
     * @return
     */
    @Override
    public boolean isSupport(String driverClass) {
        // Only the exact SQLServerDriver class name matches, case-sensitively; null yields false.
        return Sets.newHashSet(this.driverClass).contains(driverClass);
    }

    /**
     * 获取sqlserver连接URL
     * @param ip 数据库ip
     * @param port 数据库端口
     * @param database 数据库名
     * @return
     */
    @Override
    public String getURL(String ip, String port, String database) {
        // All three values are substituted without checks, so a null prints as "null".
        return String.format(url_format, ip, port, database);
    }

    /**
     * 检查SQL是否有效
     * @param sql
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql) {
        // Applies Druid's default SQL Server wall rules.
        return WallUtils.isValidateSqlServer(sql);
    }

    /**
     * @param sql    sql
     * @param config 自定义拦截
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql, WallConfig config) {
        // Directs a not-yet-initialised config to the sqlserver rule directory, changing the
        // caller's object; an initialised one keeps its settings.
        if (!config.isInited()) {
            config.setDir("META-INF/druid/wall/sqlserver");
        }
        return WallUtils.isValidateSqlServer(sql, config);
    }

}

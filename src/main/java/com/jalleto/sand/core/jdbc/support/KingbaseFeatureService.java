package com.jalleto.sand.core.jdbc.support;

import com.alibaba.druid.wall.WallConfig;
import com.jalleto.sand.core.jdbc.DBFeatureService;
import com.google.common.collect.Sets;

/**
 * @description 人大金仓数据库特性服务类
 */
public class KingbaseFeatureService implements DBFeatureService {
    /**
     * 驱动类型
     */
    private String[] driverClass = {"com.kingbase8.Driver"};
    private static final String url_format = "jdbc:kingbase8://%s:%s/%s";

    /**
     * 获取Kingbase默认驱动名称
     * @return
     */
    @Override
    public String getDriverClass() {
        return this.driverClass[0];
    }

    @Override
    public String getType() {
        return "kingbase";
    }

    /**
     * 判断是否支持给定Kingbase类型
     * @param driverClass
     * @return
     */
    @Override
    public boolean isSupport(String driverClass) {
        // Exact, case-sensitive match; getDBType can still select kingbase even though SQL checks
        // are unavailable.
        return Sets.newHashSet(this.driverClass).contains(driverClass);
    }

    /**
     * 获取Kingbase连接URL
     * @param ip 数据库ip
     * @param port 数据库端口
     * @param database 数据库名
     * @return
     */
    @Override
    public String getURL(String ip, String port, String database) {
        return String.format(url_format, ip, port, database);
    }

    /**
     * 不支持SQL检查，直接抛出异常
     *
     * @param sql
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql) {
        // Throws rather than returning false, so callers must not treat this as a plain check.
        throw new RuntimeException("不支持该类型的SQL检查");
    }

    /**
     * 不支持SQL检查，直接抛出异常
     * @param sql    sql
     * @param config 自定义拦截
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql, WallConfig config) {
        throw new RuntimeException("不支持该类型的SQL检查");
    }

}

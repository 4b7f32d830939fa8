package com.jalleto.sand.core.jdbc.support;

import com.alibaba.druid.wall.WallConfig;
import com.alibaba.druid.wall.WallUtils;
import com.jalleto.sand.core.jdbc.DBFeatureService;
import com.google.common.collect.Sets;

/**
 * @description DB2数据库特性服务类
 */
public class Db2FeatureService implements DBFeatureService {
    /**
     * 驱动类型
     */
    private String[] driverClass = {"com.ibm.db2.jcc.DB2Driver"};
    private static final String url_format = "jdbc:db2://%s:%s/%s";

    /**
     * 获取DB2默认驱动名称
     * @return
     */
    @Override
    public String getDriverClass() {
        // The first entry is the default driver.
        return this.driverClass[0];
    }

    @Override
    public String getType() {
        return "db2";
    }

    /**
     * 判断是否支持给定DB类型
     * @param driverClass
     * @return
     */
    @Override
    public boolean isSupport(String driverClass) {
        // Exact, case-sensitive match; null gives false.
        return Sets.newHashSet(this.driverClass).contains(driverClass);
    }

    /**
     * 获取DB2连接URL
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
     * 检查SQL是否有效
     * @param sql
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql) {
        return WallUtils.isValidateDB2(sql);
    }

    /**
     * @param sql    sql
     * @param config 自定义拦截
     * @return
     */
    @Override
    public boolean isValidateSQL(String sql, WallConfig config) {
        // Only an uninitialised config gets the DB2 rule directory; an initialised one is used as
        // it is.
        if (!config.isInited()) {
            config.setDir("META-INF/druid/wall/db2");
        }
        return WallUtils.isValidateDB2(sql, config);
    }

}

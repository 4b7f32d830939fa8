/*
 * Binds each supported database name to one DBFeatureService instance, created with the enum
 * constant and shared by every caller. Services are found either by constant name or by asking
 * each service whether it accepts a JDBC driver class.
 */
package com.jalleto.sand.core.jdbc;

import com.jalleto.sand.core.jdbc.support.Db2FeatureService;
import com.jalleto.sand.core.jdbc.support.KingbaseFeatureService;
import com.jalleto.sand.core.jdbc.support.MySqlFeatureService;
import com.jalleto.sand.core.jdbc.support.OracleFeatureService;
import com.jalleto.sand.core.jdbc.support.PostgresqlFeatureService;
import com.jalleto.sand.core.jdbc.support.SqlServerFeatureService;
import com.jalleto.sand.core.jdbc.support.SqliteFeatureService;

public enum DBType {
    oracle(new OracleFeatureService()),
    postgresql(new PostgresqlFeatureService()),
    mysql(new MySqlFeatureService()),
    sqlserver(new SqlServerFeatureService()),
    db2(new Db2FeatureService()),
    sqlite(new SqliteFeatureService()),
    kingbase(new KingbaseFeatureService());

    private DBFeatureService featureService;

    DBType(DBFeatureService dbFeatureService) {
        this.featureService = dbFeatureService;
    }

    /**
     * 获取对应数据库服务
     * @param name
     * @return
     */
    public static DBFeatureService getServiceByType(String name) {
        // Enum.valueOf is exact and case-sensitive: "mysql" works, while "MySQL" or an unknown
        // name throws IllegalArgumentException and null throws NullPointerException.
        return valueOf(name).featureService;
    }

    /**
     * 获取服务
     * @return
     */
    public DBFeatureService getFeatureService(){
        return this.featureService;
    }
    /**
     * 获取数据库类型
     * @param driverClass
     * @return
     */
    public static DBType getDBType(String driverClass) {
        // Constants are tried in declaration order and the first accepting service wins; e.g.
        // "com.mysql.jdbc.Driver" returns mysql.
        for (DBType dbType : DBType.values()) {
            if (dbType.featureService.isSupport(driverClass)) {
                return dbType;
            }
        }
        // No service recognised the driver class, so callers must handle a null result.
        return null;
    }
}

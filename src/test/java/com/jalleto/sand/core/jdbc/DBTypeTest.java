/*
 * Checks DBType's two lookups and the SQL validation of each database's feature service. getDBType
 * maps a driver class name to a type, and getServiceByType maps a type name to a service whose
 * getURL builds that database's JDBC URL from host, port and database name.
 */
package com.jalleto.sand.core.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DBTypeTest {

    @Test
    void driverClassSelectsTheTypeAndItsUrl() {
        assertThat(DBType.getDBType("com.mysql.jdbc.Driver")).isEqualTo(DBType.mysql);
        assertThat(DBType.getDBType("org.postgresql.Driver")).isEqualTo(DBType.postgresql);
        assertThat(DBType.getDBType("org.sqlite.JDBC")).isEqualTo(DBType.sqlite);
        // A driver with no matching type gives null rather than an exception.
        assertThat(DBType.getDBType("org.h2.Driver")).isNull();
        assertThat(DBType.getServiceByType("postgresql").getURL("localhost", "5432", "sand"))
                .isEqualTo("jdbc:postgresql://localhost:5432/sand");
        assertThat(DBType.getServiceByType("sqlserver").getURL("db", "1433", "sand"))
                .isEqualTo("jdbc:sqlserver://db:1433;DatabaseName=sand");
        // For sqlite the first argument is the file path, and the empty port and name leave no
        // trace in the URL.
        assertThat(DBType.getServiceByType("sqlite").getURL("/data/app.db", "", "")).isEqualTo("jdbc:sqlite:/data/app.db");
    }

    @Test
    void sqlCheckPassesAPlainQueryAndFailsAnInjectedOne() {
        for (String type : new String[]{"mysql", "postgresql", "oracle", "sqlserver", "db2"}) {
            DBFeatureService service = DBType.getServiceByType(type);
            assertThat(service.isValidateSQL("select id, name from users where id = 1")).as(type).isTrue();
            // Adding an or 1 = 1 condition must make every listed type reject the query.
            assertThat(service.isValidateSQL("select id from users where id = 1 or 1 = 1")).as(type).isFalse();
        }
    }

    @Test
    void sqliteAndKingbaseRefuseTheSqlCheck() {
        // These two services throw on a validation call instead of returning true or false.
        assertThrows(RuntimeException.class, () -> DBType.sqlite.getFeatureService().isValidateSQL("select 1"));
        assertThrows(RuntimeException.class, () -> DBType.kingbase.getFeatureService().isValidateSQL("select 1"));
    }
}

/*
 * When the system/default db value is "true", turns the DataSource module of the framework config
 * into Spring properties for a dynamic data source with Druid pools. Each group supplies one named
 * data source: its URL, driver, credentials, optional encodings and pool sizes are written under
 * spring.datasource.dynamic.datasource.<name>, and its DBType name is recorded in
 * SandContext.databaseMap. Both branches append auto-configuration class names to
 * AutoconfigureExcludeListener.exclude, and these take effect only when that listener's init runs
 * afterwards.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.config.ConfigContainer;
import com.jalleto.sand.core.config.Group;
import com.jalleto.sand.core.config.Module;
import com.jalleto.sand.core.jdbc.DBType;
import com.jalleto.sand.core.web.SandContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ListenerOrder(1)
public class DataBasePreListener implements SandPreStartListener {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * %s takes the group name: the group "order" gives
     * spring.datasource.dynamic.datasource.order.url.
     */
    private static String url_key = "spring.datasource.dynamic.datasource.%s.url";
    private static String username_key = "spring.datasource.dynamic.datasource.%s.username";
    private static String password_key = "spring.datasource.dynamic.datasource.%s.password";
    private static String class_key = "spring.datasource.dynamic.datasource.%s.driver-class-name";

    private static String client_encoding_key = "spring.datasource.dynamic.datasource.%s.druid.connection-properties.clientEncoding";
    private static String server_encoding_key = "spring.datasource.dynamic.datasource.%s.druid.connection-properties.serverEncoding";

    @Override
    public void init() {
        // Only the exact string "true" turns on database mode; a missing value or "TRUE" does not.
        boolean useDB = "true".equals(SandContext.getValueFromGroup("system", "default", "db"));
        if (useDB) {
            // In database mode only Druid's own auto-configuration is excluded; the plain and
            // dynamic data source auto-configurations stay on.
            AutoconfigureExcludeListener.exclude.add("com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure");
            ConfigContainer configContainer = ConfigContainer.getInstance();

            Module module = configContainer.getModule("DataSource");
            boolean primary = false;

            // Groups are read straight from the DataSource module, so that module must be
            // configured whenever db is "true".
            for (Group group : module.getGroups().values()) {
                String name = group.getName();

                logger.info("开始加载{}数据源配置", name);

                // Written once, on the first group; the primary name is the literal default,
                // whatever that group is called.
                if (!primary) {
                    //设置默认的主数据源
                    SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.primary", "default");
                    primary = true;
                }


                String clientEncoding = group.getProperty("clientEncoding");
                String serverEncoding = group.getProperty("serverEncoding");
                // The encodings are written only when both are set; one on its own is ignored.
                boolean shouldEncode = group.getProperty("clientEncoding") != null && group.getProperty("serverEncoding") != null;

                if (shouldEncode) {
                    SandContext.getInstance().addApplicationProperties(String.format(client_encoding_key, name), clientEncoding);
                    SandContext.getInstance().addApplicationProperties(String.format(server_encoding_key, name), serverEncoding);
                }
                DBType dbType = DBType.getDBType(group.getProperty("driverClass"));
                // Maps the group name to the enum constant name of the DBType matched from the
                // driver class.
                SandContext.databaseMap.put(name,dbType.name());
                SandContext.getInstance().addApplicationProperties(String.format(url_key, name), group.getProperty("url"));
                SandContext.getInstance().addApplicationProperties(String.format(class_key, name), group.getProperty("driverClass"));
                SandContext.getInstance().addApplicationProperties(String.format(username_key, name), group.getProperty("userName"));
                SandContext.getInstance().addApplicationProperties(String.format(password_key, name), group.getProperty("password"));

                // Per-source Druid pool settings, keyed by the group name like the keys above.
                SandContext.getInstance().addApplicationProperties(String.format("spring.datasource.dynamic.datasource.%s.druid.initial-size", name), group.getProperty("poolSize"));
                SandContext.getInstance().addApplicationProperties(String.format("spring.datasource.dynamic.datasource.%s.druid.max-active", name), group.getProperty("maxPoolSize"));
                SandContext.getInstance().addApplicationProperties(String.format("spring.datasource.dynamic.datasource.%s.druid.min-idle", name), group.getProperty("minPoolSize"));
                SandContext.getInstance().addApplicationProperties(String.format("spring.datasource.dynamic.datasource.%s.druid.validation-query", name), group.getProperty("test-Connect-Sql"));

                // These shared Druid keys are rewritten for every group, so with several groups
                // the last group's values remain.
                SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.druid.initial-size", group.getProperty("poolSize"));
                SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.druid.max-active", group.getProperty("maxPoolSize"));
                SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.druid.min-idle", group.getProperty("minPoolSize"));
                SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.druid.validation-query", group.getProperty("test-Connect-Sql"));
                SandContext.getInstance().addApplicationProperties("spring.datasource.dynamic.druid.wall.multiStatementAllow", "true");

                // The monitoring servlet and web-stat filter settings are fixed values, the same
                // for every group.
                SandContext.getInstance().addApplicationProperties("spring.datasource.druid.stat-view-servlet.loginUsername", "sysadmin");
                SandContext.getInstance().addApplicationProperties("spring.datasource.druid.stat-view-servlet.loginPassword", "<PASSWORD>");
                SandContext.getInstance().addApplicationProperties("spring.datasource.druid.stat-view-servlet.allow", "127.0.0.1");
                SandContext.getInstance().addApplicationProperties("spring.datasource.druid.web-stat-filter.sessionStatEnable", "false");

            }

        } else {
            // Without a database, all three data source auto-configurations are excluded.
            AutoconfigureExcludeListener.exclude.add("org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration");
            AutoconfigureExcludeListener.exclude.add("com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DynamicDataSourceAutoConfiguration");
            AutoconfigureExcludeListener.exclude.add("com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure");
        }

    }
}

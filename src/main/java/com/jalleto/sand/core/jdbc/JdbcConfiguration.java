/*
 * Spring configuration that is active only under the "db" profile and is ordered before the
 * dynamic-datasource Druid auto-configuration. It registers three beans: a JdbcTemplate over the
 * context's DataSource, a MyBatis-Plus interceptor carrying pagination, and a
 * DynamicDataSourceCreator. The creator is a MyDynamicDataSourceCreator seeded with the global
 * Druid and Hikari settings taken from the bound DynamicDataSourceProperties.
 */
package com.jalleto.sand.core.jdbc;

import com.baomidou.dynamic.datasource.DynamicDataSourceCreator;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DynamicDataSourceProperties;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.druid.DruidDynamicDataSourceConfiguration;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 配置JDBC工具
 */
@Configuration
@Profile("db")
@AutoConfigureBefore(value = DruidDynamicDataSourceConfiguration.class)
public class JdbcConfiguration {
    /**
     * Bound dynamic-datasource settings; read only by dynamicDataSourceCreator to copy its global
     * pool configs.
     */
    @Autowired
    private DynamicDataSourceProperties properties;

    /**
     * 初始化JDBCTemplate对象
     *
     * @param dataSource
     * @return
     */
    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        // Wraps whatever DataSource bean Spring injects; each template call borrows a connection
        // from that source.
        return new JdbcTemplate(dataSource);
    }

    /**
     * 配置Mybatis插件
     * 主要是配置分页助手
     * @return
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // 添加分页助手拦截器
        MybatisPlusInterceptor mybatisPlusInterceptor = new MybatisPlusInterceptor();
        // Built with no arguments, so no database type is fixed for pagination here.
        mybatisPlusInterceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return mybatisPlusInterceptor;
    }

    /**
     * 使用自定义的DynamicDataSourceCreator创建数据源
     *
     * @return
     */
    @Bean
    @ConditionalOnMissingBean
    public DynamicDataSourceCreator dynamicDataSourceCreator() {
        // Reached only if the context holds no other DynamicDataSourceCreator bean, because
        // @ConditionalOnMissingBean on this method allows no second one.
        DynamicDataSourceCreator dynamicDataSourceCreator = new MyDynamicDataSourceCreator();
        // Hands the global Druid and Hikari settings from the bound properties to the creator
        // before it is returned as a bean.
        dynamicDataSourceCreator.setDruidGlobalConfig(properties.getDruid());
        dynamicDataSourceCreator.setHikariGlobalConfig(properties.getHikari());
        return dynamicDataSourceCreator;
    }
}

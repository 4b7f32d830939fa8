package com.jalleto.sand.core.jdbc;

import com.baomidou.dynamic.datasource.DynamicDataSourceCreator;

/**
 * 框架的数据源创建器，JdbcConfiguration以它创建动态数据源
 */
public class MyDynamicDataSourceCreator extends DynamicDataSourceCreator {
}

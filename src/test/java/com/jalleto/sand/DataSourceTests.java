/*
 * Starts the whole application on a random port with the db-test profile and runs the schema
 * script at startup. It then checks three things against the database: each configured group
 * becomes a routed data source, an annotated sample call writes an operation-log row, and a
 * WebSocket "init" delivers a user's stored messages and then removes them. The two later tests
 * clear their table first, so they do not rely on rows left by other tests.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.sample.WebSocketClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * db = true with two SQLite data sources and log = table (config-db.xml); the schema applied at start.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, args = {"--spring.profiles.active=db-test",
        "--spring.sql.init.mode=always", "--spring.sql.init.schema-locations=classpath:schema/sand.sql"})
class DataSourceTests {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DataSource dataSource;

    @LocalServerPort
    private int port;

    @Test
    void eachGroupBecomesADataSourceAndJdbcTemplateQueriesThePrimary() throws Exception {
        // databaseMap maps each group name to its database type, and both groups must be present
        // as sqlite.
        assertThat(SandContext.databaseMap).containsEntry("default", "sqlite").containsEntry("second", "sqlite");
        // The injected DataSource is the dynamic routing one, which keeps one entry for each group
        // name.
        Map<String, DataSource> sources = ((DynamicRoutingDataSource) dataSource).getCurrentDataSources();
        assertThat(sources).containsKeys("default", "second");
        // The count only has to succeed; that proves the schema script created sand_log on the
        // primary source.
        assertThat(jdbcTemplate.queryForObject("select count(*) from sand_log", Integer.class)).isNotNull();
        try (java.sql.Connection connection = jdbcTemplate.getDataSource().getConnection()) {
            // The primary source is the "default" group, whose URL ends with sand-default.db.
            assertThat(connection.getMetaData().getURL()).endsWith("sand-default.db");
        }
    }

    @Test
    void operationLogAddsARowToTheLogTable() throws Exception {
        jdbcTemplate.update("delete from sand_log");
        rest.getForObject("/sample/save?order=T1", String.class);
        Map<String, Object> row = null;
        // The row can appear after the HTTP call returns, so the test polls up to 50 times every
        // 100 ms, about five seconds, before it asserts.
        for (int i = 0; i < 50 && row == null; i++) {
            Thread.sleep(100);
            row = jdbcTemplate.queryForList("select * from sand_log").stream().findFirst().orElse(null);
        }
        assertThat(row).containsEntry("operator", "admin").containsEntry("business_name", "保存订单")
                .containsEntry("content", "调用成功");
        assertThat(row.get("operation_date")).isNotNull();
    }

    @Test
    void initSendsTheUsersStoredMessagesAsOneArrayAndDeletesThem() throws Exception {
        jdbcTemplate.update("delete from sand_work_message");
        jdbcTemplate.update("insert into sand_work_message (id, receiver, message) values (?, ?, ?)", "1", "alice", "{\"title\":\"审批\",\"n\":1}");
        jdbcTemplate.update("insert into sand_work_message (id, receiver, message) values (?, ?, ?)", "2", "alice", "{\"title\":\"通知\",\"n\":2}");
        jdbcTemplate.update("insert into sand_work_message (id, receiver, message) values (?, ?, ?)", "3", "bob", "{\"title\":\"bob\"}");

        WebSocketClient alice = WebSocketClient.connect(port, "alice");
        alice.session.getBasicRemote().sendText("init");
        // poll waits up to five seconds for the first reply. That reply is one JSON array holding
        // both messages stored for the connecting user, and it must not hold the other receiver's
        // row.
        List<Map> received = com.alibaba.fastjson.JSON.parseArray(alice.messages.poll(5, TimeUnit.SECONDS), Map.class);
        assertThat(received).extracting(m -> m.get("title")).containsExactlyInAnyOrder("审批", "通知");
        // The deletion can come after the reply, so the remaining count for this receiver is
        // polled in the same way.
        for (int i = 0; i < 50 && jdbcTemplate.queryForObject("select count(*) from sand_work_message where receiver = 'alice'", Integer.class) > 0; i++) {
            Thread.sleep(100);
        }
        assertThat(jdbcTemplate.queryForList("select receiver from sand_work_message", String.class)).containsExactly("bob");

        alice.session.getBasicRemote().sendText("init");
        // The stored rows are gone, so a second init sends nothing within one second.
        assertThat(alice.messages.poll(1, TimeUnit.SECONDS)).isNull();
        alice.session.close();
    }
}

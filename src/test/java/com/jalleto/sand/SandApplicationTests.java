/*
 * Starts the application with its shipped config and no profile argument, and checks what a
 * default deployment gets. It covers startup listener order and active profiles, captcha
 * generation and caching, and the plain /app/security answer. It also covers errors answered with
 * status 200 plus a code, cleaning of script content from request values, the generated admin when
 * auth is off, default CORS preflight headers, the operation log on the sand logger, and the
 * method lock. The lock tests call SampleService directly and coordinate with it through its
 * static latches entered and release, so those latches are replaced before each use.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.jalleto.sand.core.kaptcha.CaptchaService;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.core.web.listener.AutoconfigureExcludeListener;
import com.jalleto.sand.core.web.listener.ConfigPreListener;
import com.jalleto.sand.core.web.listener.SandPreStartListener;
import com.jalleto.sand.sample.LockChecks;
import com.jalleto.sand.sample.SampleService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The shipped config.xml and application.yml, the service started as from the jar.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SandApplicationTests {

    static {
        // lets the JDK's HttpURLConnection send the Origin header of a CORS preflight
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private Environment environment;

    @Autowired
    private org.springframework.context.ApplicationContext context;

    @Autowired
    private CaptchaService captchaService;

    @Autowired
    private SampleService sampleService;

    private ResponseEntity<Map> get(String path, MediaType accept) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(accept));
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    }

    @Test
    void startReadsConfigRunsListenersInOrderAndStartsStartListeners() {
        // Read by reflection because the list is a private static field of SandContext; the config
        // listener must come first and the autoconfigure exclusion listener last.
        List<SandPreStartListener> preStart = (List<SandPreStartListener>) ReflectionTestUtils.getField(SandContext.class, "sandPreStartListeners");
        assertThat(preStart.get(0)).isInstanceOf(ConfigPreListener.class);
        assertThat(preStart.get(preStart.size() - 1)).isInstanceOf(AutoconfigureExcludeListener.class);
        assertThat(environment.getActiveProfiles()).contains("token", "ehcache", "runOnJar");
        assertThat(SandContext.getValueFromGroup("system", "default", "name")).isEqualTo("sand");
        // The system name from the config is also placed in the servlet context as an attribute.
        assertThat(SandContext.getInstance().getServletContext().getAttribute("name")).isEqualTo("sand");
        // Exactly one recorded start means the start listener ran once for this application
        // context.
        assertThat(SampleService.STARTS.get()).isEqualTo(1);
        // db = false: no data source at all
        assertThat(context.getBeanNamesForType(javax.sql.DataSource.class)).isEmpty();
    }

    @Test
    void captchaIsCachedUnderItsKeyUntilDisabled() {
        Map<String, String> captcha = rest.postForObject("/captcha", null, Map.class);
        // The decoded captcha begins with the PNG signature bytes, so the image is sent as PNG.
        assertThat(java.util.Base64.getDecoder().decode(captcha.get("captcha"))).startsWith(0x89, 'P', 'N', 'G');
        String code = captchaService.getCacheToken(captcha.get("key"));
        assertThat(code).hasSize(5);
        captchaService.disableCaptcha(captcha.get("key"));
        assertThat(captchaService.getCacheToken(captcha.get("key"))).isNull();
    }

    @Test
    void securityConfigIsPlainWhileResponseEncryptIsFalse() {
        // With response-encrypt false, c is false and a holds an empty string instead of an
        // encrypted key.
        assertThat(rest.getForObject("/app/security", Map.class)).containsEntry("c", false).containsEntry("a", "");
    }

    @Test
    void errorsAnswer200WithTheirCodeAsJsonAndAsTheErrorView() {
        ResponseEntity<Map> notFound = get("/no/such/path", MediaType.APPLICATION_JSON);
        // An unknown path still gets HTTP 200; the failure shows only in the JSON body's success
        // flag and code.
        assertThat(notFound.getStatusCodeValue()).isEqualTo(200);
        assertThat(notFound.getBody()).containsEntry("success", false).containsEntry("code", "2018040907");

        assertThat(get("/sample/fail", MediaType.APPLICATION_JSON).getBody())
                .containsEntry("code", "9000").containsEntry("msg", "业务失败");

        // The same failure, asked for as HTML, renders the error view, which must show the code
        // and the message.
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        String page = rest.exchange("/sample/fail", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertThat(page).contains("9000").contains("业务失败");
    }

    @Test
    void xssIsStrippedFromParametersHeadersAndCookiesAndOrdinaryValuesPass() {
        // A JWT-shaped value whose dots, dashes and underscores must pass the cleaning unchanged,
        // both as the token parameter and, below, as a header.
        String jwt = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJhbGljZSJ9.Kx-_9q";
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.set("X-Note", "<img src=x onerror=alert(1)>");
        headers.add(HttpHeaders.COOKIE, "note=<script>alert(1)</script>ok");
        // The template expands and encodes the uri variables, so the script tag reaches the server
        // as an encoded parameter.
        Map body = rest.exchange("/sample/echo?name={name}&token={token}", HttpMethod.GET, new HttpEntity<>(headers), Map.class,
                "<script>alert(1)</script>张三", jwt).getBody();
        // Script tags are removed with their content from the parameter and the cookie, leaving
        // only the surrounding text; the token parameter comes back unchanged under authorization.
        assertThat(body).containsEntry("name", "张三").containsEntry("cookie", "ok").containsEntry("authorization", jwt);
        // The img tag is kept but its event attribute is removed.
        assertThat((String) body.get("note")).doesNotContain("onerror").startsWith("<img src=x");
        // The echoed query string is HTML-escaped, so its ampersand comes back as an entity.
        assertThat((String) body.get("query")).contains("&amp;token=");

        // Without any markup, the same JWT value in a header passes unchanged.
        headers.set("X-Note", jwt);
        assertThat(rest.exchange("/sample/echo", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody()).containsEntry("note", jwt);
    }

    @Test
    void withAuthOffEveryRequestPassesAsAGeneratedAdminAndAnyLoginPasses() {
        // With auth off, a request without credentials passes as an admin flagged as super admin.
        assertThat(get("/sample/me", MediaType.APPLICATION_JSON).getBody())
                .containsEntry("user", "admin").containsEntry("superAdmin", true);
        assertThat(get("/sample/login?name=someone&password=any", MediaType.APPLICATION_JSON).getBody())
                .containsEntry("user", "someone");
    }

    @Test
    void corsPreflightOfAnAnonymousUrlGetsTheDefaultsWithoutACorsModule() {
        HttpHeaders headers = new HttpHeaders();
        headers.setOrigin("http://other.example");
        headers.setAccessControlRequestMethod(HttpMethod.POST);
        ResponseEntity<String> response = rest.exchange("/captcha", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        assertThat(response.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
        assertThat(response.getHeaders().getAccessControlAllowMethods()).contains(HttpMethod.POST, HttpMethod.HEAD);
        assertThat(response.getHeaders().getAccessControlExposeHeaders()).contains("Authorization", "response-hash");
    }

    @Test
    void operationLogWritesOneLineOnTheSandLoggerForResultAndForFailure() throws Exception {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        ((Logger) LoggerFactory.getLogger("sand")).addAppender(appender);

        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Forwarded-For", "10.1.2.3, 10.0.0.1");
        rest.exchange("/sample/save?order=A1", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        rest.exchange("/sample/remove?order=B2", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        // Waits up to five seconds (50 rounds of 100 ms) for both lines, since they may arrive
        // after the responses have returned.
        for (int i = 0; i < 50 && appender.list.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertThat(appender.list).hasSize(2);
        String saved = appender.list.stream().map(ILoggingEvent::getFormattedMessage).filter(m -> m.contains("保存订单")).findFirst().get();
        // The first X-Forwarded-For address is logged as the client address, and the operator is
        // the generated admin.
        assertThat(saved).contains("10.1.2.3:").contains("操作人: admin").contains("saved A1");
        String removed = appender.list.stream().map(ILoggingEvent::getFormattedMessage).filter(m -> m.contains("删除订单")).findFirst().get();
        // The failing remove call also writes one line of its own, so failure and result are each
        // logged once.
        assertThat(removed).contains("订单不存在: B2");
    }

    @Test
    void identicalLockedCallIsRefusedWhileTheFirstRunsAndPassesAfterIt() throws Exception {
        // The empty check means nothing extra is inspected while the lock is held; RedisTests
        // passes one that reads the key from Redis.
        LockChecks.identicalCallIsRefusedWhileTheFirstRuns(sampleService, "O1", () -> { });
    }

    @Test
    void expiredLockIsTakenOver() throws Exception {
        // entered signals that the first call is inside the locked method, and release keeps it
        // there until counted down.
        SampleService.entered = new CountDownLatch(1);
        SampleService.release = new CountDownLatch(1);
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> {
            try {
                return sampleService.submitShort("E1");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        assertThat(SampleService.entered.await(10, TimeUnit.SECONDS)).isTrue();
        // After 1.5 seconds, submitShort's lock must have expired while its holder is still
        // blocked, so the lock's lifetime has to be shorter than this wait.
        Thread.sleep(1500);
        // Keeps the first call's latch, then swaps in an open one so the second call returns
        // without blocking.
        CountDownLatch held = SampleService.release;
        SampleService.release = new CountDownLatch(0);
        assertThat(sampleService.submitShort("E1")).isEqualTo("submitted E1");
        // The first call is released only after the second has finished, so the second cannot have
        // waited for it: it took over the expired lock.
        held.countDown();
        assertThat(first.get(10, TimeUnit.SECONDS)).isEqualTo("submitted E1");
    }
}

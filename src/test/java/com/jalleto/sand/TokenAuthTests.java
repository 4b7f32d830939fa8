/*
 * Runs the secure profile with a token head that holds no space, and checks the token filter chain
 * from outside. It covers whitelisted paths and the three places a token may come from. It checks
 * how uncached, expired, unknown-user and disabled tokens are refused, the preflight answer on a
 * protected path, the login realm's password checks, and the WebSocket rule of one connection per
 * user. login caches the header value under itself, which the filter needs before it accepts a
 * token. Every refusal is HTTP 200 with the failure code and message that assertDenied checks.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.jwt.JWT;

import com.jalleto.sand.core.socket.WebSocketServer;
import com.jalleto.sand.core.token.TokenService;
import com.jalleto.sand.sample.SampleLoginListener;
import com.jalleto.sand.sample.WebSocketClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * auth = true (config-secure.xml): the token filter chain. A cookie value can hold no space, so the token head
 * here is one without ("Bearer " would do for the header and the parameter alone).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        args = {"--spring.profiles.active=secure", "--jalleto.auth.token.head=jalleto:"})
class TokenAuthTests {

    static {
        // Lets HttpURLConnection send the Origin header that the preflight test needs.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private CacheManager cacheManager;

    @LocalServerPort
    private int port;

    // The signing secret, used to build an already expired token that the service itself would not
    // issue.
    @Value("${jalleto.auth.token.secret}")
    private String secret;

    /** what an application's login code does: the token goes into the cache under its header value */
    private String login(String username) {
        // The head is prepended so the cache key is exactly the Authorization header value the
        // filter reads.
        String header = tokenService.getTokenHead() + tokenService.generateToken(username);
        cacheManager.getCache("jalleto.sand.security").put(header, header);
        return header;
    }

    // Asks for JSON so refusals come back as a map; the trailing arguments fill the placeholders
    // in the path.
    private Map get(String path, HttpHeaders headers, Object... uriVariables) {
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class, uriVariables).getBody();
    }

    private Map withAuthorization(String path, String header) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", header);
        return get(path, headers);
    }

    private static void assertDenied(Map body) {
        assertThat(body).containsEntry("success", false).containsEntry("code", "2018020801")
                .containsEntry("msg", "权限验证失败，无权访问");
    }

    @Test
    void whitelistedUrlsNeedNoTokenAndOthersAreDenied() {
        assertThat(rest.postForObject("/captcha", null, Map.class)).containsKey("key");
        assertThat(rest.getForObject("/app/security", Map.class)).containsEntry("c", false);
        // Double-brace initialisation sets Accept on an anonymous HttpHeaders subclass, with no
        // Authorization header.
        ResponseEntity<Map> denied = rest.exchange("/sample/echo", HttpMethod.GET, new HttpEntity<>(new HttpHeaders() {{
            setAccept(List.of(MediaType.APPLICATION_JSON));
        }}), Map.class);
        // Denial is not an HTTP error: the status is 200 and the refusal is in the body.
        assertThat(denied.getStatusCodeValue()).isEqualTo(200);
        assertDenied(denied.getBody());
    }

    @Test
    void cachedTokenPassesFromHeaderCookieOrParameterAndCallsTheLoginListener() {
        String header = login("alice");
        // The counter is static and keeps earlier counts, so it is read as a baseline.
        int logins = SampleLoginListener.LOGINS.get();
        assertThat(withAuthorization("/sample/me", header)).containsEntry("user", "alice")
                .containsEntry("user-role", true).containsEntry("superAdmin", false);
        // A valid token on an unknown path passes the filter and then gets the not-found code, not
        // the denied one.
        assertThat(withAuthorization("/no/such/path", header)).containsEntry("code", "2018040907");

        HttpHeaders cookie = new HttpHeaders();
        // The cookie named jalleto carries the whole header value, which is why the head here must
        // hold no space.
        cookie.add(HttpHeaders.COOKIE, "jalleto=" + header);
        assertThat(get("/sample/me", cookie)).containsEntry("user", "alice");
        // Three listener calls so far, one each for the two header requests and the cookie
        // request, so the listener runs on every authenticated request, even one to an unknown
        // path.
        assertThat(SampleLoginListener.LOGINS.get()).isEqualTo(logins + 3);
        assertThat(get("/sample/me?token={token}", new HttpHeaders(), header)).containsEntry("user", "alice");
        // The token query parameter is the third source, and it raises the count by one more.
        assertThat(SampleLoginListener.LOGINS.get()).isEqualTo(logins + 4);
    }

    @Test
    void tokenNotCachedExpiredOrForAnUnknownUserIsDenied() {
        // Correctly signed but never cached, so refused.
        assertDenied(withAuthorization("/sample/me", tokenService.getTokenHead() + tokenService.generateToken("alice")));

        // Signed with the configured secret but carrying an expiry one minute in the past and then
        // cached, so only the expiry can cause the refusal.
        String expired = tokenService.getTokenHead() + JWT.create().setSubject("alice")
                .setExpiresAt(new Date(System.currentTimeMillis() - 60000)).setKey(secret.getBytes(StandardCharsets.UTF_8)).sign();
        cacheManager.getCache("jalleto.sand.security").put(expired, expired);
        assertDenied(withAuthorization("/sample/me", expired));
        // an expired token is dropped from the cache
        assertThat(tokenService.getCacheToken(expired)).isNull();

        // The token is valid and cached, but its user is one the realm does not know, so it is
        // refused.
        assertDenied(withAuthorization("/sample/me", login("mallory")));

        String header = login("bob");
        // Disabling drops the cached entry, so a token that would pass is refused.
        tokenService.disableToken(header);
        assertDenied(withAuthorization("/sample/me", header));
    }

    @Test
    void preflightOfAProtectedUrlIsAnsweredByTheTokenFilter() {
        HttpHeaders headers = new HttpHeaders();
        headers.setOrigin("http://other.example");
        headers.setAccessControlRequestMethod(HttpMethod.PUT);
        ResponseEntity<String> response = rest.exchange("/sample/echo", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        // Although no token is sent, the preflight on a protected path gets 200 with an open
        // origin and the wider method list.
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        assertThat(response.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
        assertThat(response.getHeaders().getAccessControlAllowMethods()).contains(HttpMethod.PUT, HttpMethod.DELETE, HttpMethod.PATCH);
    }

    @Test
    void loginRealmChecksThePasswordPlainOrBase64AndGivesTheUsersRoles() {
        assertThat(get("/sample/login?name=admin&password=admin123", new HttpHeaders()))
                .containsEntry("user", "admin").containsEntry("superAdmin", true);
        // A password prefixed with {SAND} is read as the Base64 of the plain password.
        String encoded = "{SAND}" + Base64.getEncoder().encodeToString("alice123".getBytes(StandardCharsets.UTF_8));
        assertThat(get("/sample/login?name=alice&password={password}", new HttpHeaders(), encoded))
                .containsEntry("user", "alice").containsEntry("user-role", true);
        // A wrong password and an unknown user get the same code and message.
        for (String query : new String[]{"name=alice&password=wrong", "name=nobody&password=alice123"}) {
            assertThat(get("/sample/login?" + query, new HttpHeaders()))
                    .containsEntry("success", false).containsEntry("code", "2018020801").containsEntry("msg", "用户名或者密码错误");
        }
    }

    @Test
    void webSocketWithoutTokenAndASecondConnectionOfTheSameUserTakesOver() throws Exception {
        WebSocketClient first = WebSocketClient.connect(port, "alice");
        // The server may register the session after connect returns, so this waits up to five
        // seconds for the user's entry.
        for (int i = 0; i < 50 && !WebSocketServer.webSocketSet.containsKey("alice"); i++) {
            Thread.sleep(100);
        }
        assertThat(WebSocketServer.webSocketSet).containsKey("alice");
        WebSocketServer firstServer = WebSocketServer.webSocketSet.get("alice");

        WebSocketClient second = WebSocketClient.connect(port, "alice");
        // The first client gets a logout message naming the new connection's address and is then
        // closed, while the second stays open.
        assertThat(first.messages.poll(5, TimeUnit.SECONDS)).isEqualTo("{logout:'127.0.0.1'}");
        assertThat(first.closed.await(5, TimeUnit.SECONDS)).isTrue();
        assertThat(second.session.isOpen()).isTrue();
        // Waits until the map holds the second connection's server object in place of the first.
        for (int i = 0; i < 50 && WebSocketServer.webSocketSet.get("alice") == firstServer; i++) {
            Thread.sleep(100);
        }
        assertThat(WebSocketServer.webSocketSet.get("alice")).isNotNull().isNotSameAs(firstServer);

        second.session.close();
        // Closing the remaining connection removes the user's entry from the map.
        for (int i = 0; i < 50 && WebSocketServer.webSocketSet.containsKey("alice"); i++) {
            Thread.sleep(100);
        }
        assertThat(WebSocketServer.webSocketSet).doesNotContainKey("alice");
    }
}

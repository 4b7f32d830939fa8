/*
 * Drives the encrypt profile from the client side. Before each test, learnTheKey fetches
 * /app/security and decrypts the AES key it carries, using the public key from the security group;
 * every helper below then uses that key. Requests go out as Base64 AES ciphertext with a
 * request-hash header holding the SHA-256 hex of the plain JSON. Answers come back the same way
 * and are checked against their response-hash header before parsing. aes, decrypt and
 * postEncrypted all read aesKey, so they only work after learnTheKey has run.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalleto.sand.core.web.SandContext;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * response-encrypt = true with an RSA key pair (config-encrypt.xml), as a client of the protocol sees it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, args = "--spring.profiles.active=encrypt")
class EncryptedProtocolTests {

    @Autowired
    private TestRestTemplate rest;

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Set anew before each test; its UTF-8 bytes are used directly as the AES key, so its length
     * must be a valid AES key size (16 here).
     */
    private String aesKey;

    @BeforeEach
    void learnTheKey() throws Exception {
        Map security = rest.getForObject("/app/security", Map.class);
        // c must be true under this profile, and a then holds the AES key as Base64 RSA
        // ciphertext.
        assertThat(security).containsEntry("c", true);
        Cipher rsa = Cipher.getInstance("RSA");
        // The key is decrypted with the public key read from the local config's security group,
        // which works because the server encrypted it with the matching private key.
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(SandContext.getValueFromGroup("security", "default", "public-key")))));
        aesKey = new String(rsa.doFinal(Base64.getDecoder().decode((String) security.get("a"))), StandardCharsets.UTF_8);
    }

    /**
     * One cipher serves both directions: encrypt mode returns Base64 text and decrypt mode returns
     * UTF-8 text. Callers therefore pass plain bytes to encrypt and already Base64-decoded bytes
     * to decrypt.
     */
    private String aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] result = cipher.doFinal(data);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(result) : new String(result, StandardCharsets.UTF_8);
    }

    private static String sha256(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * After decrypting, the response-hash header must equal the SHA-256 of the decrypted text. A
     * body that decrypts but differs from what the server hashed fails here, before it is parsed.
     */
    private Map decrypt(ResponseEntity<String> response) throws Exception {
        String json = aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(response.getBody()));
        assertThat(response.getHeaders().getFirst("response-hash")).isEqualTo(sha256(json));
        return mapper.readValue(json, Map.class);
    }

    private ResponseEntity<String> postEncrypted(String json, String hash) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.set("request-hash", hash);
        return rest.exchange("/sample/body", HttpMethod.POST, new HttpEntity<>(aes(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8)), headers), String.class);
    }

    @Test
    void securityHandsTheSixteenCharacterKeyEncryptedWithThePrivateKey() {
        assertThat(aesKey).hasSize(16);
    }

    @Test
    void jsonAnswersAreEncryptedAndHashedExceptTheExemptOnes() throws Exception {
        ResponseEntity<String> echo = rest.getForEntity("/sample/echo?name=张三", String.class);
        // Base64 ciphertext holds no brace, so a plain JSON body coming back unencrypted would
        // fail this check.
        assertThat(echo.getBody()).doesNotContain("{");
        assertThat(decrypt(echo)).containsEntry("name", "张三");

        // These two paths answer as plain JSON and are read with no decryption, unlike the echo
        // above.
        assertThat(rest.getForObject("/sample/plain", Map.class)).containsEntry("plain", true);
        assertThat(rest.getForObject("/sample/download", Map.class)).containsEntry("file", "report.txt");
    }

    @Test
    void encryptedRequestIsReadAsParametersAndBodyAndAWrongHashIsRefused() throws Exception {
        String json = "{\"name\":\"alice\",\"address\":{\"city\":\"杭州\"}}";
        // The decrypted JSON reaches the handler both as parameters (the nested city comes back at
        // the top level) and as the request body, which is echoed back under body.
        Map answer = decrypt(postEncrypted(json, sha256(json)));
        assertThat(answer).containsEntry("name", "alice").containsEntry("city", "杭州");
        assertThat((Map) answer.get("body")).containsEntry("name", "alice");

        // Same body sent with the hash of another text: the answer is still encrypted and hashed,
        // but holds a failure object with this code instead of the echo.
        assertThat(decrypt(postEncrypted(json, sha256("{}"))))
                .containsEntry("success", false).containsEntry("code", "2019010403").containsEntry("msg", "请求参数与期望的不一致");
    }
}

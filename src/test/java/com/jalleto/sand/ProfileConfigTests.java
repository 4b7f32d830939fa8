/*
 * Runs the application under the custom profile and checks what that profile's config changes. It
 * compares a value that profile overrides with one left from the default config, then exercises
 * the upload filter's type and size checks, serving from the upload folder, and the CORS module's
 * preflight answers. The upload helper posts multipart data and turns either a JSON failure object
 * or a plain-text success into a map, so both can be asserted the same way.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalleto.sand.core.web.SandContext;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Started with --spring.profiles.active=custom: config-custom.xml replaces the modules it names.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, args = "--spring.profiles.active=custom")
class ProfileConfigTests {

    static {
        // Lets the JDK's HttpURLConnection send the Origin header of the preflight test; it sits
        // in a static block so it is set before any connection opens.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void profileConfigReplacesTheModulesItNamesAndKeepsTheOthers() {
        // Include carries the custom value while the system name still comes from the default
        // config, so only the modules the profile config names are replaced.
        assertThat(SandContext.getValueFromGroup("Http", "FileUpload", "Include")).isEqualTo("png, txt");
        assertThat(SandContext.getValueFromGroup("system", "default", "name")).isEqualTo("sand");
    }

    private Map upload(String name, byte[] content) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // Overriding getFilename makes the part go out with a filename; without one the part
        // carries no filename.
        body.add("file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setAccept(java.util.List.of(MediaType.APPLICATION_JSON));
        ResponseEntity<String> response = rest.exchange("/sample/upload", HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
        // A successful upload answers plain text, which is wrapped under body; an answer starting
        // with a brace is a JSON failure object.
        return response.getBody().startsWith("{") ? com.alibaba.fastjson.JSON.parseObject(response.getBody(), Map.class)
                : Map.of("body", response.getBody());
    }

    @Test
    void uploadChecksTheTypeAgainstIncludeAndTheSizeAgainstMaxSize() {
        assertThat(upload("notes.txt", "plain text".getBytes())).containsEntry("body", "received notes.txt");
        // a PDF by its content, whatever its name says
        assertThat(upload("notes.txt", "%PDF-1.4\n%âãÏÓ\n1 0 obj".getBytes()))
                .containsEntry("success", false).containsEntry("code", "2019080210");
        // A name whose extension is outside Include is refused with the same code as the PDF
        // content above.
        assertThat(upload("data.bin", new byte[]{1, 2, 3})).containsEntry("code", "2019080210");
        // An allowed name with 4096 bytes is refused, which holds only while the configured
        // MaxSize is below that size.
        assertThat(upload("big.txt", new byte[4096])).containsEntry("success", false);
    }

    @Test
    void fileInTheUploadFolderIsServedUnderFile() throws Exception {
        // TempDir is an absolute path without a trailing slash
        java.nio.file.Files.createDirectories(java.nio.file.Paths.get("/tmp/sand-upload"));
        // The file is written directly under /tmp/sand-upload, so the profile's upload folder must
        // point there for /file/served.txt to find it.
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/sand-upload/served.txt"), "served".getBytes());
        assertThat(rest.getForObject("/file/served.txt", String.class)).isEqualTo("served");
    }

    @Test
    void corsPreflightGetsTheHeadersOfTheCorsModule() {
        HttpHeaders headers = new HttpHeaders();
        headers.setOrigin("http://allowed.example");
        headers.setAccessControlRequestMethod(HttpMethod.PUT);
        ResponseEntity<String> allowed = rest.exchange("/sample/echo", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        // An origin from the module's list is echoed back, and the methods and exposed headers
        // come out exactly as that module lists them.
        assertThat(allowed.getHeaders().getAccessControlAllowOrigin()).isEqualTo("http://allowed.example");
        assertThat(allowed.getHeaders().getAccessControlAllowMethods()).containsExactly(HttpMethod.GET, HttpMethod.PUT);
        assertThat(allowed.getHeaders().getAccessControlExposeHeaders()).containsExactly("X-Sample");

        // Reusing the same headers with only the origin changed isolates the origin check; an
        // unlisted origin gets 403.
        headers.setOrigin("http://other.example");
        ResponseEntity<String> refused = rest.exchange("/sample/echo", HttpMethod.OPTIONS, new HttpEntity<>(headers), String.class);
        assertThat(refused.getStatusCodeValue()).isEqualTo(403);
    }
}

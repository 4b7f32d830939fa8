/*
 * Serves endpoints under /sample that each exercise one framework feature as a caller would meet
 * it. The endpoints cover request echoing, an encryption opt-out, a download marker, parameter and
 * body binding, a failing call with a code and a cause, and upload. Save, remove and hold delegate
 * to SampleService, whose @Log and @CacheLock annotations are applied there. me and login read and
 * set the Shiro subject, and login returns me's map once authentication succeeds.
 */
package com.jalleto.sand.sample;

import com.jalleto.sand.core.auth.IUser;
import com.jalleto.sand.core.exception.exception.SandException;
import com.jalleto.sand.core.file.Download;
import com.jalleto.sand.core.security.EncryptDisable;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * A caller's controller as an application writes it.
 */
@RestController
@RequestMapping("/sample")
public class SampleController {

    @Autowired
    private SampleService sampleService;

    @RequestMapping("/echo")
    public Map<String, Object> echo(@RequestParam(required = false) String name, HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        // getHeader gives null when the header is absent, so the map keeps the key with a null
        // value.
        map.put("note", request.getHeader("X-Note"));
        // getCookies returns null rather than an empty array when the request has no cookies;
        // otherwise only the first cookie's value is echoed.
        map.put("cookie", request.getCookies() == null ? null : request.getCookies()[0].getValue());
        map.put("query", request.getQueryString());
        map.put("authorization", request.getHeader("Authorization"));
        return map;
    }

    @EncryptDisable
    @RequestMapping("/plain")
    public Map<String, Object> plain() {
        return Map.of("plain", true);
    }

    @Download
    @RequestMapping("/download")
    public Map<String, Object> download() {
        return Map.of("file", "report.txt");
    }

    @RequestMapping("/body")
    public Map<String, Object> body(@RequestParam String name, @RequestParam("address.city") String city,
                                    @RequestBody Map<String, Object> body) {
        return Map.of("name", name, "city", city, "body", body);
    }

    @RequestMapping("/fail")
    public String fail() {
        // initCause returns Throwable, so the cast restores the SandException type for the throw;
        // the cause carries the underlying message.
        throw (SandException) new SandException("业务失败", "9000").initCause(new IllegalStateException("库存不足"));
    }

    @RequestMapping("/upload")
    public String upload(@RequestParam("file") MultipartFile file) {
        return "received " + file.getOriginalFilename();
    }

    @RequestMapping("/save")
    public String save(@RequestParam String order) {
        return sampleService.save(order);
    }

    @RequestMapping("/remove")
    public String remove(@RequestParam String order) {
        // The service method always throws IllegalStateException, so this endpoint never returns
        // normally.
        return sampleService.remove(order);
    }

    @RequestMapping("/me")
    public Map<String, Object> me() {
        Subject subject = SecurityUtils.getSubject();
        Map<String, Object> map = new HashMap<>();
        // The cast expects the principal to be an IUser; with no logged-in subject the principal
        // is null and getLoginName throws NullPointerException.
        map.put("user", ((IUser) subject.getPrincipal()).getLoginName());
        map.put("superAdmin", subject.hasRole("superAdmin"));
        map.put("user-role", subject.hasRole("user"));
        return map;
    }

    /** an application's login code */
    @RequestMapping("/login")
    public Map<String, Object> login(@RequestParam String name, @RequestParam String password) {
        // Shiro's login throws AuthenticationException for a bad name or password, so me() runs
        // only after a successful login.
        SecurityUtils.getSubject().login(new UsernamePasswordToken(name, password));
        return me();
    }

    @RequestMapping("/hold")
    public String hold(@RequestParam String order, @RequestParam long millis) throws InterruptedException {
        // The service sleeps for millis while holding its 30-second lock, so overlapping calls
        // with the same order meet a held lock.
        return sampleService.hold(order, millis);
    }
}

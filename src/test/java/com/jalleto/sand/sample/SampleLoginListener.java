/*
 * Counts each successful token login in a static counter that tests read directly.
 */
package com.jalleto.sand.sample;

import com.jalleto.sand.core.web.listener.SandLoginListener;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.springframework.stereotype.Component;

/**
 * An application's login listener: counts the successful token logins.
 */
@Component
public class SampleLoginListener implements SandLoginListener {

    /**
     * The counter is static, so it is shared by every instance and tests can read it without
     * fetching the bean; it is never reset here.
     */
    public static final AtomicInteger LOGINS = new AtomicInteger();

    @Override
    public void onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) {
        LOGINS.incrementAndGet();
    }
}

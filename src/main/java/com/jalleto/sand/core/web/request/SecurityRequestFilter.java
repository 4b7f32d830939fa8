/*
 * Wraps every request in SecurityRequestWrapper and passes the wrapper down the chain; the
 * response is left unchanged. OncePerRequestFilter makes sure a request is wrapped only once, even
 * when it is forwarded or dispatched again.
 */
package com.jalleto.sand.core.web.request;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 将每个请求包装为SecurityRequestWrapper：解密加密的请求，过滤参数、头部与Cookie中的XSS内容
 * <p>
 * 在字符编码过滤器之后、Shiro过滤器之前执行
 * </p>
 */
@Component
@Order(0)
public class SecurityRequestFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        filterChain.doFilter(new SecurityRequestWrapper(request), response);
    }
}

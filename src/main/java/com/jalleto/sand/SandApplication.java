/*
 * Starts the Spring Boot application with caching, asynchronous methods and AspectJ proxies turned
 * on, and registers servlet components annotated with @WebServlet, @WebFilter or @WebListener.
 * Because the proxy is exposed, a bean can reach its own proxy through AopContext, so calls it
 * makes to itself still get that advice.
 */
package com.jalleto.sand;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 应用启动类
 * <p>
 * 启动前由META-INF/spring.factories中的SandContextLoader读取config.xml并执行启动前监听
 * </p>
 */
@SpringBootApplication
@EnableCaching
@EnableAsync
@EnableAspectJAutoProxy(exposeProxy = true)
@ServletComponentScan
public class SandApplication {

    public static void main(String[] args) {
        SpringApplication.run(SandApplication.class, args);
    }
}

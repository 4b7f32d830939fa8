/*
 * Builds the Shiro security manager over every Realm bean, and the web filter chain that lets
 * listed paths through anonymously and sends every other path to TokenFilter. The filter factory
 * holds the manager, and the manager holds the realms. Authentication through the manager reaches
 * whichever realm supports the given kind of token.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.token.TokenService;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.Filter;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * Shiro安全配置
 * <p>
 * 白名单（jalleto.auth.token.anon-url，来自配置Http/Filter/Exclude）匿名访问，其余请求经过TokenFilter
 * </p>
 */
@Configuration
public class ShiroConfiguration {

    /**
     * 安全管理器，使用容器中的所有Realm（loginRealm、shiroJWTRealm）
     *
     * @param realms
     * @return
     */
    @Bean
    public DefaultWebSecurityManager securityManager(List<Realm> realms) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        // Shiro's inherited multi-realm path catches the exception from each realm and reports
        // only a general failure once all realms have been tried. This override keeps the realm's
        // own exception.
        securityManager.setAuthenticator(new ModularRealmAuthenticator() {
            @Override
            protected AuthenticationInfo doMultiRealmAuthentication(Collection<Realm> realms, AuthenticationToken token) {
                // 每种令牌只有一个Realm支持，由它单独认证，它的异常原样抛出
                List<Realm> supporting = realms.stream().filter(realm -> realm.supports(token)).collect(Collectors.toList());
                if (supporting.size() == 1) {
                    return doSingleRealmAuthentication(supporting.get(0), token);
                }
                // With no supporting realm, or with several, the inherited aggregate behaviour
                // applies unchanged. Shiro calls this method only when more than one realm is
                // configured.
                return super.doMultiRealmAuthentication(realms, token);
            }
        });
        // setRealms comes after setAuthenticator because the security manager then copies the
        // realms into the current ModularRealmAuthenticator. In the other order, the new
        // authenticator would have no realms.
        securityManager.setRealms(realms);
        return securityManager;
    }

    /**
     * Shiro过滤器链
     * <p>
     * 它是BeanPostProcessor，创建得早：TokenService延迟获取，以免失去缓存代理
     * </p>
     *
     * @param securityManager
     * @param tokenService
     * @param anonUrl         白名单，逗号分隔
     * @return
     */
    @Bean
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager, @Lazy TokenService tokenService,
                                              @Value("${jalleto.auth.token.anon-url:}") String anonUrl) {
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager);

        // TokenFilter不作为Bean，否则Spring Boot会将其注册到所有请求上
        TokenFilter tokenFilter = new TokenFilter();
        tokenFilter.setTokenService(tokenService);
        Map<String, Filter> filters = new LinkedHashMap<>();
        // The name "token" is the name the chain definitions below use to point at this filter.
        filters.put("token", tokenFilter);
        shiroFilterFactoryBean.setFilters(filters);

        Map<String, String> chain = new LinkedHashMap<>();
        // StringUtils.split skips empty tokens and returns an empty array for "", so the default
        // empty property adds no entries. "/login, /captcha" gives "/login" and "/captcha" after
        // trim.
        for (String url : StringUtils.split(anonUrl, ",")) {
            chain.put(url.trim(), "anon");
        }
        // Shiro uses the first pattern that matches, and LinkedHashMap keeps the order of
        // insertion. The catch-all therefore has to be added last, or it would hide the anonymous
        // paths.
        chain.put("/**", "token");
        shiroFilterFactoryBean.setFilterChainDefinitionMap(chain);
        return shiroFilterFactoryBean;
    }
}

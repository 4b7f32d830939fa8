/*
 * Shiro filter that authenticates each request by turning it into a token and logging the subject
 * in. At construction it scans the configured base package for SandLoginListener and
 * AuthenticationTokenListener implementations and sorts them by ListenerOrder. createToken asks
 * the token listeners in that order and takes the first non-null JWTToken, and after a successful
 * login every login listener is notified. OPTIONS requests get CORS headers and stop here, login
 * requests pass untouched, and any other request that neither logs in nor is permissive ends in a
 * PermissionException.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.exception.exception.PermissionException;
import com.jalleto.sand.core.token.TokenService;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.core.web.listener.AuthenticationTokenListener;
import com.jalleto.sand.core.web.listener.ListenerOrder;
import com.jalleto.sand.core.web.listener.SandLoginListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebServerApplicationContext;
import org.springframework.web.bind.annotation.RequestMethod;

public class TokenFilter extends AuthenticatingFilter {

	private static Logger log = LoggerFactory.getLogger(TokenFilter.class);

	private TokenService tokenService;

	private List<Class<? extends SandLoginListener>> loginListeners = new ArrayList<>();

	private List<Class<? extends AuthenticationTokenListener>> authenticationTokenListeners = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public TokenFilter() {
		// 获取扫描包名
		Object basePackage = Optional.ofNullable(SandContext.getInstance().getApplicationProperty("jalleto.base.package"))
				.orElse("com.jalleto.sand");
		SandContext.BASE_PACKAGE = basePackage.toString();
		Reflections reflections = new Reflections(SandContext.BASE_PACKAGE);

		// 按ListenerOrder排序，未标注的默认为999
		Set<Class<? extends SandLoginListener>> loginListenersSet = reflections.getSubTypesOf(SandLoginListener.class);
		// Lower ListenerOrder values sort first and an unannotated class counts as 999; e.g.
		// values 10, none and Integer.MAX_VALUE order as 10, 999, MAX_VALUE. Integer.compare gives
		// the right sign even with MAX_VALUE, where subtracting could overflow.
		Comparator<Class<?>> comparator = (one, two) -> {
			ListenerOrder listenerOrder = one.getAnnotation(ListenerOrder.class);
			int a = listenerOrder != null ? listenerOrder.value() : 999;
			ListenerOrder otherOrder = two.getAnnotation(ListenerOrder.class);
			int b = otherOrder != null ? otherOrder.value() : 999;
			return Integer.compare(a, b);
		};
		// Only classes are kept; instances are looked up through SandContext.getBean each time a
		// listener is used.
		loginListeners = loginListenersSet.stream().sorted(comparator).collect(Collectors.toList());

		Set<Class<? extends AuthenticationTokenListener>> authenticationTokenListenerSet = reflections.getSubTypesOf(AuthenticationTokenListener.class);
		comparator = (one, two) -> {
			ListenerOrder listenerOrder = one.getAnnotation(ListenerOrder.class);
			int a = listenerOrder != null ? listenerOrder.value() : 999;
			ListenerOrder otherOrder = two.getAnnotation(ListenerOrder.class);
			int b = otherOrder != null ? otherOrder.value() : 999;
			return Integer.compare(a, b);
		};
		authenticationTokenListeners = authenticationTokenListenerSet.stream().sorted(comparator).collect(Collectors.toList());
	}

	/**
	 * 返回true，说明认证通过
	 * <p>
	 * executeLogin()逻辑如下：
	 * 1、AuthenticationToken token = createToken(request, response);创建Token
	 * 2、用户登录：getSubject(request, response).login(token);
	 */
	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		// Login requests skip the token check entirely, so the login endpoint can be reached
		// without a token.
		if (this.isLoginRequest(request, response)) {
			return true;
		}

		// executeLogin calls createToken and throws IllegalStateException when it returns null,
		// which is logged as a missing token; any other error is logged too, and both leave
		// allowed false.
		boolean allowed = false;
		try {
			allowed = executeLogin(request, response);
		} catch (IllegalStateException e) { // not found any token
			log.error("没有发现token数据");
		} catch (Exception e) {
			log.error("权限验证时出现错误", e);
		}
		// A failed login still passes when the mapped value for this path marks it permissive.
		return allowed || super.isPermissive(mappedValue);
	}

	/**
	 * 请求授权失败时直接抛出异常
	 */
	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
		// Throwing means a denied request never continues down the chain and this filter writes no
		// response itself.
		throw new PermissionException("权限验证失败，无权访问");
	}

	/**
	 * 生成Token，如果返回的不为空，则将创建的Token登陆
	 *
	 * @param servletRequest
	 * @param servletResponse
	 * @return
	 */
	@Override
	protected AuthenticationToken createToken(ServletRequest servletRequest, ServletResponse servletResponse) {
		for (Class<? extends AuthenticationTokenListener> authenticationTokenListener : authenticationTokenListeners) {
			// Listeners are consulted only while the application context is active, so once it is
			// no longer active every request gets null and is treated as having no token.
			if (((AnnotationConfigServletWebServerApplicationContext) SandContext.getInstance().getApplicationContext()).isActive()) {
				JWTToken token = SandContext.getBean(authenticationTokenListener).createToken(servletRequest, servletResponse);
				if (token != null) {
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * {@link AuthenticatingFilter#executeLogin(ServletRequest, ServletResponse)}中调用login(token)，
	 * 当登陆成功后会调用该方法
	 */
	@Override
	protected boolean onLoginSuccess(AuthenticationToken authenticationToken, Subject subject, ServletRequest request, ServletResponse response) {
		// Runs every login listener in sort order, with the same active-context guard as
		// createToken; a listener that throws makes the whole login count as not allowed.
		loginListeners.forEach(loginListener -> {
			if (((AnnotationConfigServletWebServerApplicationContext) SandContext.getInstance().getApplicationContext()).isActive()) {
				SandContext.getBean(loginListener).onLoginSuccess(authenticationToken, subject, request, response);
			}
		});
		return true;
	}

	@Override
	protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
		// Returning false lets isAccessAllowed fall back to the permissive check and then to
		// onAccessDenied.
		return false;
	}

	@Override
	protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
		// 解决跨域CORS问题
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		// Preflight OPTIONS requests are answered here with status 200 and wildcard CORS headers;
		// returning false stops the chain, so no authentication runs for them.
		if (httpServletRequest.getMethod().equals(RequestMethod.OPTIONS.name())) {
			httpServletResponse.setHeader("Access-control-Allow-Origin", "*");
			httpServletResponse.setHeader("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,PATCH,OPTIONS,HEAD");
			httpServletResponse.setHeader("Access-Control-Allow-Headers", "*");
			httpServletResponse.setStatus(HttpServletResponse.SC_OK);
			return false;
		}
		// All other methods go through the normal Shiro flow, which calls isAccessAllowed and, on
		// refusal, onAccessDenied.
		return super.preHandle(request, response);
	}

	public void setTokenService(TokenService tokenService) {
		this.tokenService = tokenService;
	}

}

package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.helper.WebHelper;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.util.AntPathMatcher;

/**
 * ServletHttp请求监听
 */
@WebListener
public class ServletListener implements ServletRequestListener {
    @Override
    public void requestDestroyed(ServletRequestEvent servletRequestEvent) {
        HttpServletRequest request = (HttpServletRequest) servletRequestEvent.getServletRequest();
        AntPathMatcher matcher = new AntPathMatcher();
        if (matcher.match("/websocket/**",request.getServletPath())) {
            // getSession() creates a session when the request has none, so this removal can open a
            // new session.
            HttpSession session = request.getSession();
            session.removeAttribute("ClientIP");
        }
    }

    @Override
    public void requestInitialized(ServletRequestEvent sre) {
        HttpServletRequest request = (HttpServletRequest) sre.getServletRequest();
        AntPathMatcher matcher = new AntPathMatcher();
        if (matcher.match("/websocket/**",request.getServletPath())) {
            HttpSession session = request.getSession();
            session.setAttribute("ClientIP", WebHelper.getIpAddress(request));
        }
    }
}

/*
 * Finds the client address of a request and strips script content from strings. getIpAddress
 * checks the proxy headers in a fixed order before it falls back to the socket address. stripXSS
 * runs a fixed list of regular expressions over a value, one after another.
 */
package com.jalleto.sand.core.helper;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Web请求辅助类
 */
public class WebHelper {
    /**
     * 代理服务器转发客户端地址所用的头部，按顺序查找
     */
    private static final String[] IP_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP",
            "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR", "X-Real-IP"};

    /**
     * XSS过滤规则：script元素、javascript:与vbscript:协议、on...=事件处理（位于开头或空白、引号、斜杠之后）
     */
    private static final Pattern[] XSS_PATTERNS = {
            Pattern.compile("<script[^>]*>.*?</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
            Pattern.compile("</?script[^>]*>", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(javascript|vbscript)\\s*:", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(^|(?<=[\\s\"'/]))on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", Pattern.CASE_INSENSITIVE)
    };

    /**
     * 获取客户端IP地址，经过代理时取转发头中的第一个地址
     *
     * @param request
     * @return
     */
    public static String getIpAddress(HttpServletRequest request) {
        // The header order sets the priority: the first header that is neither blank nor "unknown"
        // (in any case) wins, and the headers after it are not read.
        for (String header : IP_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                // A chain such as "c1, p1, p2" gives "c1", and a single value comes back trimmed.
                return ip.split(",")[0].trim();
            }
        }
        // Reached only when no header gave a usable value.
        return request.getRemoteAddr();
    }

    /**
     * 去除值中的XSS内容
     *
     * @param value
     * @return
     */
    public static String stripXSS(String value) {
        if (value == null) {
            return null;
        }
        String result = value;
        // Each pattern works on the output of the one before it, so whole script blocks go first
        // and any lone tags go second. For example, <a onclick="x()"> becomes <a >.
        for (Pattern pattern : XSS_PATTERNS) {
            result = pattern.matcher(result).replaceAll("");
        }
        return result;
    }
}

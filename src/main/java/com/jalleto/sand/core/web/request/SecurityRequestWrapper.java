/*
 * Wraps an HTTP request so that parameter values, headers and cookies pass through XSS filtering
 * and the query string is HTML-escaped. Encrypted JSON POST bodies are decrypted once, checked
 * against a SHA-256 header and exposed as ordinary parameters. The constructor fixes the mode:
 * decryptParams sets isEncrypt and, when it is true, fills params and bytes. After that the
 * getters read params and getInputStream replays the plain body; otherwise they delegate to the
 * wrapped request. A token request parameter can stand in for a missing Authorization header.
 */
package com.jalleto.sand.core.web.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalleto.sand.core.exception.exception.WebException;
import com.jalleto.sand.core.helper.WebHelper;
import com.jalleto.sand.core.security.SecurityService;
import com.jalleto.sand.core.web.SandContext;
import com.google.common.collect.Iterators;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;

/**
 * XSS过滤请求包装器
 * <p>
 * 对含body数据的请求重构，解密后填充到request中
 * </p>
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper {
    /**
     * When false, filterParamString returns values unchanged; getQueryString escapes regardless.
     */
    private boolean filterXSS = true;

    /**
     * Used only in encrypted mode. It holds the original request parameters, overlaid by the names
     * parsed from the decrypted JSON, which win on a clash.
     */
    private Map<String, String[]> params = new HashMap<>();
    /**
     * Decrypted body as UTF-8, set only in encrypted mode. getInputStream replays it because
     * decryptParams has already read up the original stream.
     */
    private byte[] bytes;
    private String token;
    private boolean isEncrypt = false;

    public SecurityRequestWrapper(HttpServletRequest request) {
        this(request, true);
    }

    public SecurityRequestWrapper(HttpServletRequest request, boolean filterXSS) {
        super(request);
        this.filterXSS = filterXSS;
        init();
        // init must run first, since getParameterMap and getParameter depend on isEncrypt. The
        // token comes from getParameter, so it is already XSS-filtered when getHeader returns it.
        if (getParameterMap().containsKey("token") && super.getHeader("Authorization") == null) {
            token = getParameter("token");
        }
    }

    public void init() {
        try {
            decryptParams();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 对提交的参数解密并保存
     *
     * @throws IOException
     */
    private void decryptParams() throws IOException {
        boolean form = HttpMethod.POST.matches(super.getMethod());
        String responseEncrypt = SandContext.getValueFromGroup("security", "default", "response-encrypt", "false");
        // All four conditions must hold, for example a POST with Content-Type
        // application/json;charset=UTF-8 and a request-hash header while the setting is exactly
        // the string true. A missing setting counts as false, and any other request stays in
        // pass-through mode.
        isEncrypt = "true".equals(responseEncrypt) && form && super.getContentType() != null && super.getContentType().contains("application/json")
                && super.getHeader("request-hash") != null;

        if (isEncrypt) {
            params.putAll(getRequest().getParameterMap());
            SecurityService securityService = SandContext.getBean(SecurityService.class);
            // Reads the whole body, so the container stream cannot be read again; content is the
            // plain JSON text after decryption.
            String body = StreamUtils.copyToString(super.getInputStream(), StandardCharsets.UTF_8);
            String content = securityService.aesDecryptRequest(body);
            // A hash mismatch throws out of the constructor, as does an IOException, wrapped by init.
            if (!securityService.String2SHA256(content).equals(super.getHeader("request-hash"))) {
                throw new WebException("请求参数与期望的不一致");
            }
            // 序列化JSON参数
            MultiValueMap<String, String> decrypt = serialize(content);
            decrypt.forEach((name, values) -> {
                params.put(name, values.toArray(new String[values.size()]));
            });
            bytes = content.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * 将JSON中的数据序列化
     *
     * @param content JSON数据
     * @return 序列化数据
     */
    protected MultiValueMap<String, String> serialize(String content) {
        // Only text that starts with { and ends with }, or starts with [ and ends with ], is
        // parsed. Anything else, and any JSON that fails to parse, yields an empty map, because
        // the error is only printed.
        ObjectMapper objectMapper = new ObjectMapper();
        MultiValueMap<String, String> result = new LinkedMultiValueMap<>();
        if (content.startsWith("{") && content.endsWith("}")) {
            try {
                Map<String, Object> map = objectMapper.readValue(content, new TypeReference<Map<String, Object>>() {
                });
                serializeMap(result, map);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (content.startsWith("[") && content.endsWith("]")) {
            try {
                List<Object> list = objectMapper.readValue(content, new TypeReference<List<Object>>() {
                });
                serializeList(result, list, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 对Collection中的数据进行序列化
     *
     * @param result   序列化数据
     * @param formData 原数据
     */
    protected void serializeMap(MultiValueMap<String, String> result, Map<String, Object> formData) {
        // Null values are skipped, and simple values are stored by their string form. Keys of a
        // nested map are written both with the parent prefix and bare, so {"b":{"c":"x"}} yields
        // b.c=x and c=x among its entries.
        formData.forEach((name, values) -> {
            if (values != null) {
                if (BeanUtils.isSimpleProperty(values.getClass())) {
                    if (formData.containsKey("__parent_")) {
                        result.add(formData.get("__parent_") + "." + name, values.toString());
                    }
                    if (values != null) {
                        result.add(name, String.valueOf(values));
                    }
                } else if (values.getClass().isArray()) {
                    // 数组不处理
                } else if (values instanceof List) {
                    // A list value keeps the map key as its name, so {"ids":[1,2]} becomes ids=1
                    // and ids=2.
                    List<Object> list = (List<Object>) values;
                    serializeList(result, list, name);
                } else if (values instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) values;
                    // Marks the nested map with its key so the recursive call can build dotted
                    // names; this writes into the parsed map itself.
                    map.put("__parent_", name);
                    serializeMap(result, map);
                }
            }
        });
    }

    /**
     * 对List中的数据进行序列化
     *
     * @param result     序列化数据
     * @param list       原数据
     * @param parentName 父级键名
     */
    protected void serializeList(MultiValueMap<String, String> result, List<Object> list, String parentName) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object != null) {
                if ("".equals(parentName.trim())) {
                    parentName = i + "";
                }
                if (BeanUtils.isSimpleProperty(object.getClass())) {
                    result.add(parentName, object.toString());
                } else if (object.getClass().isArray()) {
                    // 数组不处理
                } else if (object instanceof List) {
                    // Nested lists are flattened under the same name, so {"ids":[[1],[2]]} also
                    // yields ids=1 and ids=2.
                    serializeList(result, (List<Object>) object, parentName);
                } else if (object instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    map.put("__parent_", parentName);
                    serializeMap(result, map);
                }
            }
        }
    }

    /**
     * 覆写输入流
     * <p>
     * 如果参数开启响应加密则使用解密后的参数
     * </p>
     *
     * @return 输入流
     * @throws IOException
     */
    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (!isEncrypt) {
            return super.getInputStream();
        }
        // Each call builds a fresh stream over the same decrypted bytes, so the body can be read
        // more than once.
        return new DelegatingServletInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * 覆写参数值
     * <p>
     * 对参数进行XSS过滤，如果参数开启响应加密则使用解密后的参数
     * </p>
     *
     * @param parameter 参数名称
     * @return 参数值
     */
    @Override
    public String[] getParameterValues(String parameter) {
        String[] values;
        if (!isEncrypt) {
            values = super.getParameterValues(parameter);
        } else {
            // In encrypted mode only names held in params exist. Values are filtered into a new
            // array, so params keeps its stored strings.
            if (!params.containsKey(parameter)) {
                return null;
            }
            values = params.get(parameter);
        }
        if (values == null) {
            return null;
        }
        int count = values.length;
        String[] encodedValues = new String[count];
        for (int i = 0; i < count; i++) {
            encodedValues[i] = filterParamString(values[i]);
        }
        return encodedValues;
    }

    /**
     * 覆写参数列表
     * <p>
     * 对参数进行XSS过滤，如果参数开启响应加密则使用解密后的参数
     * </p>
     *
     * @return 参数列表
     */
    @Override
    public Map getParameterMap() {
        Map<String, String[]> primary = params;
        if (!isEncrypt) {
            primary = super.getParameterMap();
        }
        Map<String, String[]> result = new HashMap<>(primary.size());
        for (Map.Entry<String, String[]> entry : primary.entrySet()) {
            result.put(entry.getKey(), filterEntryString(entry.getValue()));
        }
        return result;
    }

    /**
     * Writes the filtered strings back into the array it is given and returns that same array.
     */
    protected String[] filterEntryString(String[] rawValue) {
        for (int i = 0; i < rawValue.length; i++) {
            rawValue[i] = filterParamString(rawValue[i]);
        }
        return rawValue;
    }

    /**
     * 覆写获取请求所有参数名称
     * <p>
     * 如果参数开启响应加密则使用解密后的参数
     * </p>
     *
     * @return 参数名称
     */
    @Override
    public Enumeration<String> getParameterNames() {
        if (!isEncrypt) {
            return super.getParameterNames();
        }
        // Names come straight from the params keys and are not filtered.
        return Iterators.asEnumeration(params.keySet().iterator());
    }

    /**
     * 覆写获取请求中参数字符串
     * <p>
     * 对参数进行XSS过滤
     * </p>
     *
     * @return 参数字符串
     */
    @Override
    public String getQueryString() {
        // HTML-escapes the whole string instead of stripping it, so a=1&b=2 is returned as
        // a=1&amp;b=2. A null query string stays null.
        return StringEscapeUtils.escapeHtml4(super.getQueryString());
    }

    /**
     * 覆写获取请求参数值
     * <p>
     * 对参数进行XSS过滤，如果参数开启响应加密则使用解密后的参数
     * </p>
     *
     * @return 参数字符串
     */
    @Override
    public String getParameter(String parameter) {
        if (!isEncrypt) {
            return filterParamString(super.getParameter(parameter));
        }
        if (params.containsKey(parameter)) {
            // Returns only the first value of a multi-valued name; ids from {"ids":[1,2]} gives 1.
            return filterParamString(params.get(parameter)[0]);
        }
        return null;
    }

    @Override
    public String getHeader(String name) {
        String header = super.getHeader(name);
        // The token captured by the constructor takes the place of Authorization only when the
        // request sent no such header. Every other header is filtered like a parameter.
        if ("Authorization".equals(name) && token != null && header == null) {
            return token;
        }
        return filterParamString(header);
    }

    @Override
    public Cookie[] getCookies() {
        Cookie[] existingCookies =super.getCookies();
        if (existingCookies!=null){
            for (int i = 0; i < existingCookies.length; i++) {
                Cookie cookie = existingCookies[i];
                // Changes the returned Cookie objects in place, so a later call filters the
                // already filtered values again.
                cookie.setValue(filterParamString(cookie.getValue()));
            }
        }
        return existingCookies;
    }

    /**
     * key进行XSS过滤
     *
     * @param rawValue
     * @return
     */
    protected String filterParamString(String rawValue) {
        // null passes through, so callers can hand over absent parameters or headers directly.
        if (null == rawValue) {
            return null;
        }
        String tmpStr = rawValue;
        if (filterXSS) {
            tmpStr = WebHelper.stripXSS(rawValue);
        }
        return tmpStr;
    }
}

/*
 * Replaces JSON response bodies with AES ciphertext when response encryption is turned on.
 * supports decides for each controller method from configuration and annotations. beforeBodyWrite
 * then checks the content type and the path, hashes the serialized JSON, writes the ciphertext
 * itself and returns null, so no converter writes the body again.
 */
package com.jalleto.sand.core.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalleto.sand.core.exception.exception.WebException;
import com.jalleto.sand.core.file.Download;
import com.jalleto.sand.core.web.SandContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 响应加密
 * <p>
 * security/default的response-encrypt为true时，JSON响应体替换为其AES密文，头部response-hash为明文JSON的SHA-256；
 * SECURITY_URL（其响应携带密钥）、标注@EncryptDisable的方法、标注@Download的方法或Controller不加密
 * </p>
 */
@RestControllerAdvice
public class EncryptResponseBodyAdvice implements ResponseBodyAdvice<Object> {

	@Autowired
	private SecurityService securityService;

	@Autowired
	private ObjectMapper objectMapper;

	@Override
	public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
		// Only the exact string "true" turns encryption on. A missing value falls back to "false",
		// and "TRUE" also leaves it off. EncryptDisable counts only on the method, while Download
		// counts on the method or on its class.
		return "true".equals(SandContext.getValueFromGroup("security", "default", "response-encrypt", "false"))
				&& !returnType.hasMethodAnnotation(EncryptDisable.class)
				&& !returnType.hasMethodAnnotation(Download.class)
				&& !returnType.getContainingClass().isAnnotationPresent(Download.class);
	}

	@Override
	public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
								  Class<? extends HttpMessageConverter<?>> selectedConverterType,
								  ServerHttpRequest request, ServerHttpResponse response) {
		// A body whose chosen type is not compatible with application/json passes through
		// unchanged. The request path must equal SECURITY_URL exactly to be exempt.
		if (!MediaType.APPLICATION_JSON.isCompatibleWith(selectedContentType)
				|| SecurityController.SECURITY_URL.equals(request.getURI().getPath())) {
			return body;
		}
		try {
			String json = objectMapper.writeValueAsString(body);
			// The hash is taken over the same JSON string that is encrypted, so the decrypted text
			// hashes to the header value.
			response.getHeaders().set("response-hash", securityService.String2SHA256(json));
			// These headers are set before getBody is first called, because the response writes
			// out its headers when the body is first opened.
			response.getHeaders().setContentType(new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8));
			// 密文直接写出，返回null后不再由JSON转换器写出
			response.getBody().write(securityService.aesEncryptResponse(json).getBytes(StandardCharsets.UTF_8));
			return null;
		} catch (IOException e) {
			throw new WebException("响应写出错误");
		} catch (Exception e) {
			throw new WebException("加密数据错误");
		}
	}
}

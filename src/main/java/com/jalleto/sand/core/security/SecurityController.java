/*
 * Exposes GET /app/security, which returns the map built by SecurityService.getSecurityConfig, so
 * a client learns whether responses are encrypted and receives the AES key wrapped by RSA.
 */
package com.jalleto.sand.core.security;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@ApiIgnore
@RestController
@RequestMapping(value = "/app")
public class SecurityController {

	/**
	 * Full path of the endpoint below, the class-level /app mapping joined with /security, kept as
	 * a constant for other code.
	 */
	public static final String SECURITY_URL = "/app/security";

	@Autowired
	private SecurityService securityService;

	@RequestMapping(value = "/security", method = {RequestMethod.GET})
	public Map<String, Object> security() {
		return securityService.getSecurityConfig();
	}

}

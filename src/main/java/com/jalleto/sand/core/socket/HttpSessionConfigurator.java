/*
 * During the WebSocket handshake, copies the client address saved in the HTTP session into the
 * endpoint's user properties.
 */
package com.jalleto.sand.core.socket;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * 握手时将HttpSession中的客户端IP（ServletListener写入）交给WebSocket端点
 */
public class HttpSessionConfigurator extends ServerEndpointConfig.Configurator {

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		HttpSession session = (HttpSession) request.getHttpSession();
		// When no HTTP session exists, the property is never set, so an endpoint that reads
		// "ClientIP" gets null.
		if (session != null) {
			config.getUserProperties().put("ClientIP", session.getAttribute("ClientIP"));
		}
	}
}

/*
 * Builds the WebSocket beans only when the runOnJar profile is active, and hands the optional
 * message mapper to the server endpoint.
 */
package com.jalleto.sand.core.socket;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
@Profile("runOnJar")
public class WebSocketConfig {
	/**
	 * Optional so the context still starts without a data source; the endpoint then receives null
	 * and skips pending-message delivery.
	 */
	@Autowired(required = false)
	private MessageMapper messageMapper;

	/**
	 * <p>
	 * 详细描述: 创建websocket服务端，并注入消息的数据访问对象
	 * </p>
	 *
	 * @return WebSocketServer Spring Bean
	 */
	@Bean
	public WebSocketServer webSocketServer() {
		WebSocketServer webSocketServer = new WebSocketServer();
		webSocketServer.setMessageMapper(messageMapper);
		return webSocketServer;
	}

	/**
	 * <p>
	 * 详细描述: 注册使用@ServerEndpoint注解声明的websocket endpoint
	 * </p>
	 *
	 * @return ServerEndpointExporter Spring Bean
	 */
	@Bean
	public ServerEndpointExporter serverEndpointExporter() {
		// Exposed as the ServerEndpointExporter bean that publishes @ServerEndpoint classes.
		return new EndpointExporter();
	}

}

package com.jalleto.sand.core.socket;

import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 注册使用@ServerEndpoint注解声明的WebSocket端点
 */
public class EndpointExporter extends ServerEndpointExporter {
}

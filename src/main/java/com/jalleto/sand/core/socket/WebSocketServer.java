/*
 * Keeps one WebSocket connection per user name in a shared static map, so other code can look up a
 * user's connection and push text to it through sendMessage. A newer connection for the same user
 * displaces and closes the older one. On an init message, messages stored in the database for that
 * user are delivered as one JSON array and then removed.
 */
package com.jalleto.sand.core.socket;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ServerEndpoint(value = "/websocket/{user}", configurator = HttpSessionConfigurator.class)
public class WebSocketServer {
	private static Logger log = LoggerFactory.getLogger(WebSocketServer.class);
	// 线程安全的map，用于保存所有用户连接
	public static ConcurrentHashMap<String, WebSocketServer> webSocketSet = new ConcurrentHashMap<String, WebSocketServer>();

	// 与某个客户端的连接会话，需要通过它来给客户端发送数据
	private Session session;

	// 连接对应的用户
	private String user;

	/**
	 * Static and filled only through setMessageMapper, which WebSocketConfig calls when it builds
	 * its bean, so every instance reads the same value.
	 */
	@Autowired(required = false)
	private static MessageMapper messageMapper;

	public void setMessageMapper(MessageMapper messageMapper) {
		WebSocketServer.messageMapper = messageMapper;
	}

	/**
	 * 连接建立成功调用的方法
	 *
	 * @param session 可选的参数。session为与某个客户端的连接会话，需要通过它来给客户端发送数据
	 */
	@OnOpen
	public void onOpen(Session session, EndpointConfig conf, @PathParam("user") String user) {
		this.session = session;
		this.user = user;
		log.info(user + "用户连接成功");
		// If the user already has a connection, that connection is told the new client's address,
		// read from the ClientIP user property, and is then closed even if the send fails.
		WebSocketServer old = webSocketSet.get(user);
		if (old != null) {
			try {
				// 通知之前用户，以便于他处理
				old.sendMessage("{logout:'" + conf.getUserProperties().get("ClientIP") + "'}");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					old.session.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Registering after the old session is closed means the old onClose, whose remove only
		// matches its own instance, cannot drop this entry.
		webSocketSet.put(user, this);
	}

	/**
	 * 连接关闭调用的方法
	 */
	@OnClose
	public void onClose() {
		// 只移除仍指向本连接的记录，避免误删同一用户的新连接
		if (user != null) {
			webSocketSet.remove(user, this);
		}
		log.info(user + "用户连接断开");
	}

	/**
	 * 收到客户端消息后调用的方法
	 *
	 * @param message 客户端发送过来的消息
	 * @param session 可选的参数
	 */
	@OnMessage
	public void onMessage(String message, Session session) {
		log.info(user + "用户收到一条'" + message + "'消息");
		if ("init".equals(message) && messageMapper != null) {
			List<WorkMessage> workMessageList = messageMapper.selectList(new QueryWrapper<WorkMessage>().eq("receiver", this.user));
			if (workMessageList.size() > 0) {
				List<Map<String, Object>> list = new ArrayList<>();
				workMessageList.stream().forEach(workMessage -> {
					list.add(JSON.parseObject(workMessage.getMessage(), Map.class));
				});
				try {
					this.sendMessage(JSON.toJSONString(list));
					// Rows are deleted only after the send succeeds, so a failed send leaves them
					// for the next init.
					messageMapper.delete(new QueryWrapper<WorkMessage>().eq("receiver", this.user));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发生错误时调用
	 */
	@OnError
	public void onError(Session session, Throwable error) throws IOException {
		error.printStackTrace();
	}

	/**
	 * 这个方法与上面几个方法不一样。没有用注解，是根据自己需要添加的方法。
	 */
	public void sendMessage(String message) throws IOException {
		this.session.getBasicRemote().sendText(message);
	}

}

package com.jalleto.sand.sample;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

/**
 * A WebSocket client of /websocket/{user} that keeps what it receives.
 */
public class WebSocketClient extends Endpoint {

    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public final CountDownLatch closed = new CountDownLatch(1);
    public Session session;

    public static WebSocketClient connect(int port, String user) throws Exception {
        WebSocketClient client = new WebSocketClient();
        // connectToServer blocks until the handshake completes and onOpen has run, so the returned
        // session is already open.
        client.session = ContainerProvider.getWebSocketContainer().connectToServer(client,
                ClientEndpointConfig.Builder.create().build(), URI.create("ws://localhost:" + port + "/websocket/" + user));
        return client;
    }

    @Override
    public void onOpen(Session session, EndpointConfig config) {
        // The handler is registered on open; text messages arriving before this point would not be
        // queued.
        session.addMessageHandler(String.class, messages::add);
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
        // Counted down once on close, so tests can await it to confirm the server ended the
        // session.
        closed.countDown();
    }
}

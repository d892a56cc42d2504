package com.mitevia.jzsq.activity;

import android.util.Log;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.p2p.SignalingChannelInterface;
import com.intel.webrtc.p2p.WoogeenP2PException;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

/**
 * 对讲信令通道：PeerClient 的 SignalingChannelInterface，走 socket.io（websocket）。
 * Protocol with the signalling server:
 * - connect to the server URL with the query "token=<token>" (URL-encoded); the app's token is the JSON text
 *   {"name": SignalingUserName, "password": SignalingPassword}. The server checks it and answers with the
 *   event "server-authenticated" {uid}, the ID peers reach this client by; a refused token is answered by
 *   closing the connection.
 * - send: event "woogeen-message" {to: peerId, data: message text} with an ack; the server acks with no
 *   argument when the message was handed to the peer, or with an error text when the peer is not connected.
 * - receive: event "woogeen-message" {from: peerId, data: message text}.
 * - a dropped link (server gone, transport closed) is reported as onServerDisconnected; there is no
 *   reconnection.
 */
public class SocketSignalingChannel implements SignalingChannelInterface {
	private static final String TAG = "SocketSignalingChannel";
	private static final String EVENT_AUTHENTICATED = "server-authenticated";
	private static final String EVENT_MESSAGE = "woogeen-message";

	private final String serverUrl;
	private final List<SignalingChannelObserver> observers = new CopyOnWriteArrayList<SignalingChannelObserver>();
	private Socket socket;
	/** The connect callback, until the server has authenticated (or refused) this client. */
	private ActionCallback<String> connectCallback;
	/** Set by disconnect, so the link's close is not taken for a lost server. */
	private boolean closing = false;

	public SocketSignalingChannel(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	@Override
	public void addObserver(SignalingChannelObserver observer) {
		observers.add(observer);
	}

	/** Stops telling observer of what arrives. */
	public void removeObserver(SignalingChannelObserver observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized void connect(String token, ActionCallback<String> callback) {
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.transports = new String[] { WebSocket.NAME };
		try {
			options.query = "token=" + URLEncoder.encode(token, "UTF-8");
			socket = IO.socket(serverUrl, options);
		} catch (URISyntaxException e) {
			callback.onFailure(new WoogeenException("Invalid signaling server: " + serverUrl));
			return;
		} catch (java.io.UnsupportedEncodingException e) {
			callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		}
		connectCallback = callback;
		closing = false;
		final Socket current = socket;
		socket.on(EVENT_AUTHENTICATED, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ActionCallback<String> cb = takeConnectCallback();
				if (cb == null)
					return;
				try {
					String uid = ((JSONObject) args[0]).getString("uid");
					Log.d(TAG, "Authenticated as " + uid);
					cb.onSuccess(new JSONObject().put("uid", uid).toString());
				} catch (JSONException e) {
					cb.onFailure(new WoogeenException("Bad authentication answer."));
				}
			}
		});
		socket.on(EVENT_MESSAGE, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				try {
					JSONObject message = (JSONObject) args[0];
					String from = message.getString("from");
					String data = message.getString("data");
					for (SignalingChannelObserver observer : observers)
						observer.onMessage(from, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ActionCallback<String> cb = takeConnectCallback();
				current.close();
				if (cb != null)
					cb.onFailure(new WoogeenException("Cannot connect to the signaling server."));
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ActionCallback<String> cb = takeConnectCallback();
				if (cb != null) {
					// Closed before authentication: the server refused the token.
					cb.onFailure(new WoogeenException("The signaling server refused the connection."));
					return;
				}
				boolean lost;
				synchronized (SocketSignalingChannel.this) {
					lost = !closing && socket == current;
					if (lost)
						socket = null;
				}
				if (lost) {
					Log.d(TAG, "Signaling server disconnected: " + (args.length > 0 ? args[0] : ""));
					for (SignalingChannelObserver observer : observers)
						observer.onServerDisconnected();
				}
			}
		});
		socket.connect();
	}

	private synchronized ActionCallback<String> takeConnectCallback() {
		ActionCallback<String> cb = connectCallback;
		connectCallback = null;
		return cb;
	}

	@Override
	public void disconnect(ActionCallback<Void> callback) {
		Socket current;
		synchronized (this) {
			closing = true;
			current = socket;
			socket = null;
			connectCallback = null;
		}
		if (current != null)
			current.disconnect();
		if (callback != null)
			callback.onSuccess(null);
	}

	@Override
	public void sendMessage(String message, String peerId, final ActionCallback<Void> callback) {
		Socket current;
		synchronized (this) {
			current = socket;
		}
		if (current == null) {
			if (callback != null)
				callback.onFailure(new WoogeenP2PException("Not connected to the signaling server.",
						WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
			return;
		}
		JSONObject packet = new JSONObject();
		try {
			packet.put("to", peerId);
			packet.put("data", message);
		} catch (JSONException e) {
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		}
		current.emit(EVENT_MESSAGE, new Object[] { packet }, new Ack() {
			@Override
			public void call(Object... args) {
				if (callback == null)
					return;
				if (args.length > 0 && args[0] != null) {
					callback.onFailure(new WoogeenP2PException(String.valueOf(args[0]),
							WoogeenP2PException.Code.P2P_MESSAGING_TARGET_UNREACHABLE));
				} else {
					callback.onSuccess(null);
				}
			}
		});
	}
}

/*
 * Exchanges UDP text messages with a Wi-Fi device on port 43708, which serves as both the local
 * bound port and the destination port. sendSocketMessage resolves the device address on every send
 * from the IP saved by SharedUtil. receiveSocketMessage blocks in a loop and hands each datagram
 * to the Handler as a Message with what 3. closeSocket closes the socket, ends the loop and clears
 * the shared instance, so the next getInstance call builds a fresh one.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketManager {
	private static String tag = SocketManager.class.getSimpleName();
	private static SocketManager instance = null;
	private int socketPort = 43708;
	/** wifi设备的地址 */
	private InetAddress serverAddress;
	private Context context;
	private DatagramSocket socket;
	private Handler handler;
	/**
	 * 控制接收循环，closeSocket 时置为 false 以退出 receiveSocketMessage
	 */
	private volatile boolean isStart = true;

	public SocketManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		try {
			// Binding fails if the port is already taken; socket then stays null and later send or
			// receive does nothing.
			socket = new DatagramSocket(socketPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context and handler from the first call are kept; arguments passed in later calls are
	 * ignored until closeSocket clears the instance.
	 */
	public static SocketManager getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new SocketManager(context, handler);
		}
		return instance;
	}

	public void sendSocketMessage(String sendMessage) {
		try {
			// getBytes uses the platform default charset, the same charset new String uses on the
			// receive side.
			byte[] messageBytes = sendMessage.getBytes();
			serverAddress = InetAddress.getByName(SharedUtil.getSharedIP(context, ""));
			 DatagramPacket sentPacket = new DatagramPacket(messageBytes,
			 messageBytes.length, serverAddress, socketPort);

			Log.e(tag, "开启发送");
			Log.e(tag, "发送的地址为" + serverAddress.getHostAddress());
			// Reads the field once, so the null check and the send use the same socket even if
			// closeSocket clears the field in between.
			DatagramSocket currentSocket = socket;
			if (currentSocket == null) {
				Log.e(tag, "socket 不可用，未发送");
				return;
			}
			currentSocket.send(sentPacket);
			Log.e(tag, "发送的内容为" + sendMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void receiveSocketMessage() {
		while (isStart) {
			try {
				// Datagrams longer than 1024 bytes are cut to the size of the buffer.
				byte[] receive = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(receive, receive.length);

				Log.e(tag, "开启接受");
				DatagramSocket currentSocket = socket;
				if (currentSocket == null) {
					break;
				}
				// Blocks until a datagram arrives; closing the socket makes this call throw, and
				// the loop then ends on the null socket or the cleared flag.
				currentSocket.receive(receivePacket);
				String receiveMessage = new String(receivePacket.getData(), receivePacket.getOffset(),
						receivePacket.getLength());

				Log.e(tag, "接收的内容为" + receiveMessage);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = receiveMessage;
				// Called on the receiving thread; the Handler delivers the message to its own
				// looper thread for processing.
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void closeSocket() {
		if (socket != null && !socket.isClosed()) {
			socket.close();
		}
		if (socket != null) {
			socket = null;
		}
		if (instance != null) {
			instance = null;
		}
		isStart = false;
	}
}

/*
 * Runs one door-station intercom call on top of a PeerClient. setUpViewAndData reads the door's ID
 * and the flags from the intent, then connects to the signalling server. Progress is tracked by
 * the flags connected, invited, answered and answerSent, which are written from both the UI thread
 * and the callback threads. This lets the user press answer before or after the connection and the
 * door's invitation arrive, and answer() sends exactly once when both the press and the connection
 * exist. Callbacks that name a peer are filtered to destId, and those that touch the screen are
 * reposted to the UI thread. Every way out ends in finishCall, which the finished flag lets run
 * once.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.p2p.PeerClient;
import com.intel.webrtc.p2p.PeerClientConfiguration;
import com.intel.webrtc.p2p.SignalingChannelInterface;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.jpush.MyUmPushService;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

/**
 * 可视对讲：门口机呼叫的通话界面。显示门口机描述，接听 / 挂断；通话经 PeerClient 建立：
 * 用登录时保存的信令账号连接信令服务器，收到门口机邀请则接受，否则主动邀请门口机（destId）；
 * 接通后发布本地流（isJustAudio 时不发布），显示门口机的远端流；任一方挂断则结束并关闭界面。
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, PeerClient.PeerClientObserver {
	private static final String TAG = "VideoActivity";

	private TextView tvDescription, tvState;
	private View layRemoteVideo;
	private Button btnAnswer, btnHangUp;

	/**
	 * ID of the door station on the signalling server. Callbacks and raw messages from any other
	 * peer are ignored.
	 */
	private String destId;
	private String description;
	/**
	 * Only chooses the state text shown once connected, which is either a call-back or an incoming
	 * call.
	 */
	private boolean isBack;
	/**
	 * When true the call is receive-only, and onChatStarted publishes no local stream.
	 */
	private boolean isJustAudio;

	private SocketSignalingChannel signalingChannel;
	private PeerClient peerClient;
	private LocalStream localStream;
	private RemoteStream remoteStream;
	/** This client's ID on the signalling server. */
	private String selfId;

	/**
	 * Set in the connect success callback. Until then a press of answer is only recorded, and the
	 * callback sends it later.
	 */
	private volatile boolean connected = false;
	/** An invitation from the door arrived. */
	private volatile boolean invited = false;
	/** The user pressed answer. */
	private volatile boolean answered = false;
	/** The accept or invitation went out. */
	private boolean answerSent = false;
	/**
	 * Tested by finishCall and by each reposted callback, so events that arrive after the call
	 * ended change nothing.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_video_call);
		destId = getIntent().getStringExtra("destId");
		description = getIntent().getStringExtra("description");
		isBack = getIntent().getBooleanExtra("isback", false);
		isJustAudio = getIntent().getBooleanExtra("isJustAudio", false);

		tvDescription = (TextView) findViewById(R.id.tvVideoDescription);
		tvState = (TextView) findViewById(R.id.tvVideoState);
		layRemoteVideo = findViewById(R.id.layRemoteVideo);
		btnAnswer = (Button) findViewById(R.id.btnVideoAnswer);
		btnHangUp = (Button) findViewById(R.id.btnVideoHangUp);
		btnAnswer.setOnClickListener(this);
		btnHangUp.setOnClickListener(this);

		tvDescription.setText(description);
		tvState.setText("正在连接...");
		startSignaling();
	}

	/** Connects to the signalling server with the account the login stored. */
	private void startSignaling() {
		PeerClientConfiguration configuration = new PeerClientConfiguration();
		List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
		// SignalingIce is a comma-separated list of ICE URIs, and blank entries are skipped. For
		// example, "turn:a, ,stun:b" yields two servers, "turn:a" and "stun:b". Both servers share
		// the signalling username and password.
		if (!TextUtils.isEmpty(StaticBean.SignalingIce)) {
			for (String uri : StaticBean.SignalingIce.split(",")) {
				if (!TextUtils.isEmpty(uri.trim()))
					iceServers.add(new PeerConnection.IceServer(uri.trim(), StaticBean.SignalingUserName,
							StaticBean.SignalingPassword));
			}
		}
		configuration.setIceServers(iceServers);

		signalingChannel = new SocketSignalingChannel(StaticBean.SignalingServer);
		peerClient = new PeerClient(configuration, signalingChannel);
		peerClient.addObserver(this);
		// Sees every message after PeerClient: the door hanging up before the chat is set up
		// gives no onChatStopped, only its chat-closed.
		signalingChannel.addObserver(doorObserver);

		String token;
		// The login token is a JSON object holding name and password. If building it throws, the
		// bare username is sent instead.
		try {
			token = new JSONObject().put("name", StaticBean.SignalingUserName)
					.put("password", StaticBean.SignalingPassword).toString();
		} catch (JSONException e) {
			token = StaticBean.SignalingUserName;
		}
		peerClient.connect(token, new ActionCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The connect result is JSON whose uid becomes this client's ID and
							// later labels the local stream. If parsing fails, selfId keeps its
							// previous value.
							selfId = new JSONObject(result).getString("uid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						connected = true;
						if (finished)
							return;
						// This handles a press of answer that came before the connection finished.
						// In that case the deferred answer is sent now.
						if (answered) {
							answer();
						} else if (!invited) {
							tvState.setText(isBack ? "门口机回拨" : "门口机来电");
						}
					}
				});
			}

			@Override
			public void onFailure(WoogeenException e) {
				Log.e(TAG, "connect failed: " + e.getMessage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toastShort(VideoActivity.this, "连接对讲服务器失败");
						// Any connect failure ends the call and closes the screen.
						finishCall();
					}
				});
			}
		});
	}

	/**
	 * Raw signalling listener added next to PeerClient. It only records whether the door's
	 * invitation came and catches the door's chat-closed.
	 */
	private final SignalingChannelInterface.SignalingChannelObserver doorObserver =
			new SignalingChannelInterface.SignalingChannelObserver() {
		@Override
		public void onMessage(String peerId, String message) {
			// Messages from other peers are ignored. Messages that fail to parse or lack a type
			// are dropped.
			if (!TextUtils.equals(peerId, destId))
				return;
			String type;
			try {
				type = new JSONObject(message).getString("type");
			} catch (JSONException e) {
				return;
			}
			if ("chat-invitation".equals(type)) {
				// Written on the signalling thread and read on the UI thread. answer() uses this
				// flag to choose accept over invite.
				invited = true;
			} else if ("chat-closed".equals(type) && (invited || answered)) {
				// The door hung up (a chat-closed before its invitation only resets the session).
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						remoteEnded();
					}
				});
			}
		}

		@Override
		public void onServerDisconnected() {
			// Reported to the screen through PeerClient's onServerDisconnected.
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnVideoAnswer:
				// A second press does nothing, and the button is disabled as well.
				if (answered)
					return;
				answered = true;
				btnAnswer.setEnabled(false);
				tvState.setText("正在接通...");
				// When not yet connected, the connect success callback calls answer() instead.
				if (connected)
					answer();
				break;
			case R.id.btnVideoHangUp:
				hangUp();
				break;
		}
	}

	/** Accepts the door's invitation, or invites the door when none came (it called before we connected). */
	private void answer() {
		// Both the button and the connect and invite callbacks can reach this method. answerSent
		// makes only the first call send anything.
		if (answerSent)
			return;
		answerSent = true;
		ActionCallback<Void> callback = new ActionCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				Log.d(TAG, "answer sent to " + destId);
			}

			@Override
			public void onFailure(final WoogeenException e) {
				Log.e(TAG, "answer failed: " + e.getMessage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toastShort(VideoActivity.this, "门口机已离线");
						// Any failure to send is reported as the door being offline, and the call
						// ends.
						finishCall();
					}
				});
			}
		};
		// If the door rang while this client was connecting, invited is true and the invitation is
		// accepted. If no invitation was seen, this client invites the door instead.
		if (invited)
			peerClient.accept(destId, callback);
		else
			peerClient.invite(destId, callback);
	}

	/** The user hangs up: a ringing call is refused, a set-up one stopped. */
	private void hangUp() {
		// Nothing is sent when not connected or already finished, but the screen still closes.
		if (peerClient != null && connected && !finished) {
			// A ringing call that was never answered is denied. Every other case, including an
			// invitation sent by this client, is stopped.
			if (invited && !answered)
				peerClient.deny(destId, null);
			else
				peerClient.stop(destId, null);
		}
		finishCall();
	}

	private void remoteEnded() {
		if (finished)
			return;
		ToastUtil.toastShort(this, "对方已挂断");
		finishCall();
	}

	/** Leaves the signalling server and closes the screen. */
	private void finishCall() {
		if (finished)
			return;
		finished = true;
		if (tvState != null)
			tvState.setText("通话结束");
		// Both observers are removed before disconnecting, so callbacks raised by the disconnect
		// do not reach this screen.
		if (peerClient != null) {
			peerClient.removeObserver(this);
			signalingChannel.removeObserver(doorObserver);
			peerClient.disconnect(null);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		hangUp();
	}

	@Override
	protected void onDestroy() {
		// Covers the screen being destroyed without a hang-up. In that case hangUp still notifies
		// the door.
		if (!finished)
			hangUp();
		// Re-enables the keyguard through MyUmPushService's static lock, but only if that lock
		// exists.
		if (MyUmPushService.keyguardLock != null)
			MyUmPushService.keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	// PeerClient observer: called on its own threads.
	@Override
	public void onInvited(final String peerId) {
		if (!TextUtils.equals(peerId, destId))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished)
					return;
				// If the user pressed answer before the invitation arrived, the invitation is
				// accepted at once.
				if (answered)
					answer();
				else
					tvState.setText("门口机来电");
			}
		});
	}

	@Override
	public void onDenied(String peerId) {
		if (!TextUtils.equals(peerId, destId))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remoteEnded();
			}
		});
	}

	@Override
	public void onAccepted(String peerId) {
		if (!TextUtils.equals(peerId, destId))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!finished)
					tvState.setText("正在接通...");
			}
		});
	}

	@Override
	public void onChatStarted(final String peerId) {
		if (!TextUtils.equals(peerId, destId))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished)
					return;
				tvState.setText("通话中");
				// Publishing starts only once the chat is set up. A publish failure is only
				// logged, and the call goes on receive-only.
				if (!isJustAudio) {
					// The label is built from this client's uid, for example "camera-42".
					localStream = new CallStream("camera-" + selfId);
					peerClient.publish(localStream, peerId, new ActionCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							Log.d(TAG, "local stream published");
						}

						@Override
						public void onFailure(WoogeenException e) {
							Log.e(TAG, "publish failed: " + e.getMessage());
						}
					});
				}
			}
		});
	}

	@Override
	public void onChatStopped(String peerId) {
		if (!TextUtils.equals(peerId, destId))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remoteEnded();
			}
		});
	}

	@Override
	public void onServerDisconnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A disconnect after the call has ended, such as one caused by finishCall itself,
				// shows no toast.
				if (finished)
					return;
				ToastUtil.toastShort(VideoActivity.this, "对讲服务器已断开");
				finishCall();
			}
		});
	}

	@Override
	public void onStreamAdded(final RemoteStream stream) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished)
					return;
				// Kept so that onStreamRemoved hides the video area only when this same stream
				// goes away.
				remoteStream = stream;
				layRemoteVideo.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onStreamRemoved(final RemoteStream stream) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing any other stream leaves the video area as it is.
				if (stream == remoteStream) {
					remoteStream = null;
					layRemoteVideo.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onDataReceived(String peerID, String message) {
		Log.d(TAG, "data from " + peerID + ": " + message);
	}

	/** The local camera stream: one audio and one video track, labelled after this client. */
	static class CallStream extends LocalStream {
		CallStream(String label) {
			// Track labels derive from the stream label, for example "camera-42-audio" and
			// "camera-42-video".
			mediaStream = new MediaStream(label);
			mediaStream.audioTracks.add(new AudioTrack(label + "-audio"));
			mediaStream.videoTracks.add(new VideoTrack(label + "-video"));
		}
	}
}

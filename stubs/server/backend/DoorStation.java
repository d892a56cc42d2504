/*
 * Stand-in for a door station of the intercom (outside the app): a peer on the signalling server that calls
 * a resident and answers. It runs the same P2P client as the app (com.intel.webrtc.p2p.PeerClient over the
 * app's socket.io channel SocketSignalingChannel):
 * - call(doorId, userName) connects as doorId and invites userName; when the resident is not connected yet
 *   the invitation is lost, and the door waits for the resident to invite it;
 * - every invitation from the resident is accepted;
 * - once the chat is set up the door publishes its camera stream (one audio and one video track);
 * - hangUp() stops the chat (chat-closed to the resident), close() leaves the server.
 * What happens is recorded for tests: the events below, each set once it happened.
 */
package backend;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.p2p.PeerClient;
import com.intel.webrtc.p2p.PeerClientConfiguration;
import com.intel.webrtc.p2p.SignalingChannelInterface;
import com.mitevia.jzsq.activity.SocketSignalingChannel;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DoorStation implements PeerClient.PeerClientObserver {
    public final String doorId;
    private final SocketSignalingChannel channel;
    private final PeerClient client;
    private volatile String peerId;

    public volatile boolean invitationDelivered;
    public volatile boolean invited;
    public volatile boolean accepted;
    public volatile boolean denied;
    public volatile boolean chatStarted;
    public volatile boolean chatStopped;
    /** The resident sent chat-closed (hung up) after the call began. */
    public volatile boolean closedByPeer;
    public volatile boolean published;
    public volatile RemoteStream remoteStream;

    public DoorStation(String doorId) {
        this(doorId, SignalingServer.URL);
    }

    public DoorStation(String doorId, String serverUrl) {
        this.doorId = doorId;
        channel = new SocketSignalingChannel(serverUrl);
        client = new PeerClient(new PeerClientConfiguration(), channel);
        client.addObserver(this);
        channel.addObserver(new SignalingChannelInterface.SignalingChannelObserver() {
            @Override
            public void onMessage(String from, String message) {
                if (!from.equals(peerId)) {
                    return;
                }
                try {
                    if ("chat-closed".equals(new JSONObject(message).getString("type"))
                            && (accepted || chatStarted || invited)) {
                        closedByPeer = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServerDisconnected() {
                // Reported through PeerClient's onServerDisconnected below.
            }
        });
    }

    /** Connects as doorId and invites userName. */
    public static DoorStation call(String doorId, String userName) throws Exception {
        return call(doorId, userName, SignalingServer.URL);
    }

    public static DoorStation call(String doorId, String userName, String serverUrl) throws Exception {
        DoorStation door = new DoorStation(doorId, serverUrl);
        door.connect();
        door.invite(userName);
        return door;
    }

    /** Connects to the signalling server, waiting up to ten seconds. */
    public DoorStation connect() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final WoogeenException[] failure = new WoogeenException[1];
        String token = new JSONObject().put("name", doorId).put("password", "").toString();
        client.connect(token, new ActionCallback<String>() {
            @Override
            public void onSuccess(String result) {
                done.countDown();
            }

            @Override
            public void onFailure(WoogeenException e) {
                failure[0] = e;
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("door " + doorId + ": no answer from the signalling server");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return this;
    }

    /** Invites userName; the invitation is lost when the resident is not connected. */
    public void invite(String userName) {
        peerId = userName;
        client.invite(userName, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                invitationDelivered = true;
            }

            @Override
            public void onFailure(WoogeenException e) {
                System.out.println("[door " + doorId + "] invitation to " + userName + " lost: " + e.getMessage());
            }
        });
    }

    /** Stops the chat with the resident. */
    public void hangUp() {
        client.stop(peerId, null);
    }

    /** Leaves the signalling server. */
    public void close() {
        client.disconnect(null);
    }

    @Override
    public void onInvited(String from) {
        peerId = from;
        invited = true;
        client.accept(from, null);
    }

    @Override
    public void onDenied(String from) {
        denied = true;
    }

    @Override
    public void onAccepted(String from) {
        accepted = true;
    }

    @Override
    public void onChatStarted(String from) {
        chatStarted = true;
        client.publish(new DoorStream("door-" + doorId), from, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                published = true;
            }

            @Override
            public void onFailure(WoogeenException e) {
                System.out.println("[door " + doorId + "] publish failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onChatStopped(String from) {
        chatStopped = true;
    }

    @Override
    public void onServerDisconnected() {
        System.out.println("[door " + doorId + "] signalling server lost");
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {
        remoteStream = stream;
    }

    @Override
    public void onStreamRemoved(RemoteStream stream) {
        if (remoteStream == stream) {
            remoteStream = null;
        }
    }

    @Override
    public void onDataReceived(String from, String message) {
        System.out.println("[door " + doorId + "] data from " + from + ": " + message);
    }

    /** The door's camera: one audio and one video track. */
    static class DoorStream extends LocalStream {
        DoorStream(String label) {
            mediaStream = new MediaStream(label);
            mediaStream.audioTracks.add(new AudioTrack(label + "-audio"));
            mediaStream.videoTracks.add(new VideoTrack(label + "-video"));
        }
    }
}

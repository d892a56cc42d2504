/*
 * Stand-in for the Intel WebRTC SDK's PeerConnectionChannel (the SDK is not served here): the base of
 * P2PPeerConnectionChannel. It owns one media-engine PeerConnection, made on first use, runs every call on
 * it on peerConnectionThread (started on first use, quit on close), and hands the engine's callbacks on to
 * the subclass's on...s methods. ICE servers and the preferred video codec are shared by all channels.
 */
package com.intel.webrtc.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public abstract class PeerConnectionChannel implements PeerConnection.Observer, SdpObserver {
    private static final String TAG = "WooGeen-PeerConnectionChannel";

    private static final List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
    private static MediaCodec.VideoCodec videoCodec = MediaCodec.VideoCodec.VP8;
    private static PeerConnectionFactory factory;

    protected PeerConnection peerConnection;
    protected DataChannel localDataChannel;
    protected DataChannelObserver dataChannelObserver;
    /** Set up (not started) by the subclass; the calls on peerConnection run on it. */
    protected HandlerThread peerConnectionThread;
    /** Remote candidates held until a remote description is applied. */
    protected Vector<IceCandidate> queuedRemoteCandidates;
    protected boolean hasRemote = false;

    private Handler handler;
    private volatile boolean closed = false;
    private final Object threadLock = new Object();

    protected static void addIceServer(PeerConnection.IceServer iceServer) {
        synchronized (iceServers) {
            iceServers.add(iceServer);
        }
    }

    protected static void setVideoCodec(MediaCodec.VideoCodec codec) {
        videoCodec = codec;
    }

    private static synchronized PeerConnectionFactory getFactory() {
        if (factory == null)
            factory = new PeerConnectionFactory();
        return factory;
    }

    /** Runs a task on peerConnectionThread; nothing runs once the channel is closed. */
    private void post(Runnable task) {
        synchronized (threadLock) {
            if (closed)
                return;
            if (handler == null) {
                peerConnectionThread.start();
                handler = new Handler(peerConnectionThread.getLooper());
            }
            handler.post(task);
        }
    }

    /** On peerConnectionThread: makes the PeerConnection if there is none yet. */
    private boolean preparePeerConnection() {
        if (peerConnection == null && !closed) {
            List<PeerConnection.IceServer> servers;
            synchronized (iceServers) {
                servers = new ArrayList<PeerConnection.IceServer>(iceServers);
            }
            peerConnection = getFactory().createPeerConnection(servers, this);
        }
        return peerConnection != null;
    }

    protected void createDataChannel() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!preparePeerConnection())
                    return;
                localDataChannel = peerConnection.createDataChannel("message");
                localDataChannel.registerObserver(dataChannelObserver);
            }
        });
    }

    protected void createOffer() {
        post(new Runnable() {
            @Override
            public void run() {
                if (preparePeerConnection())
                    peerConnection.createOffer(PeerConnectionChannel.this);
            }
        });
    }

    protected void createAnswer() {
        post(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null)
                    peerConnection.createAnswer(PeerConnectionChannel.this);
            }
        });
    }

    protected void setLocalDescription(final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null)
                    peerConnection.setLocalDescription(PeerConnectionChannel.this, sdp);
            }
        });
    }

    protected void setRemoteDescription(final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (preparePeerConnection())
                    peerConnection.setRemoteDescription(PeerConnectionChannel.this, sdp);
            }
        });
    }

    protected void addCandidate(final IceCandidate candidate) {
        post(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !peerConnection.addIceCandidate(candidate)) {
                    Log.w(TAG, "Remote candidate refused: " + candidate.sdp);
                    onErrors();
                }
            }
        });
    }

    /** Hands the held remote candidates to the connection. */
    protected void drainRemoteCandidate() {
        List<IceCandidate> candidates;
        synchronized (queuedRemoteCandidates) {
            candidates = new ArrayList<IceCandidate>(queuedRemoteCandidates);
            queuedRemoteCandidates.clear();
        }
        for (IceCandidate candidate : candidates)
            addCandidate(candidate);
    }

    protected void publish(final LocalStream localStream) {
        post(new Runnable() {
            @Override
            public void run() {
                if (preparePeerConnection())
                    peerConnection.addStream(localStream.getMediaStream());
            }
        });
    }

    protected void unpublish(final LocalStream localStream) {
        post(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null)
                    peerConnection.removeStream(localStream.getMediaStream());
            }
        });
    }

    /** Answers through onPeerConnectionStatsReady: the stats, or null when there are none to get. */
    protected void getStats() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean asked = peerConnection != null && peerConnection.getStats(new StatsObserver() {
                    @Override
                    public void onComplete(StatsReport[] reports) {
                        onPeerConnectionStatsReady(new ConnectionStats(reports));
                    }
                }, null);
                if (!asked)
                    onPeerConnectionStatsReady(null);
            }
        });
    }

    /** Closes the PeerConnection (its ICE connection reports CLOSED) and ends peerConnectionThread. */
    public void close() {
        synchronized (threadLock) {
            if (closed)
                return;
            closed = true;
            if (handler == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        peerConnection.close();
                        peerConnection = null;
                    }
                }
            });
            peerConnectionThread.quitSafely();
        }
    }

    /** Puts the preferred video codec's payload type first on the m=video line. */
    private static String preferVideoCodec(String sdp) {
        String[] lines = sdp.split("\r\n");
        int videoLine = -1;
        String payloadType = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                if (lines[i].startsWith("m=video "))
                    videoLine = i;
                else if (videoLine != -1)
                    break;
            } else if (videoLine != -1 && lines[i].startsWith("a=rtpmap:")
                    && lines[i].contains(" " + videoCodec.name() + "/")) {
                payloadType = lines[i].substring("a=rtpmap:".length(), lines[i].indexOf(' '));
            }
        }
        if (payloadType == null)
            return sdp;
        String[] fields = lines[videoLine].split(" ");
        StringBuilder mLine = new StringBuilder(fields[0] + " " + fields[1] + " " + fields[2] + " " + payloadType);
        for (int i = 3; i < fields.length; i++) {
            if (!fields[i].equals(payloadType))
                mLine.append(' ').append(fields[i]);
        }
        lines[videoLine] = mLine.toString();
        StringBuilder result = new StringBuilder();
        for (String line : lines)
            result.append(line).append("\r\n");
        return result.toString();
    }

    // SdpObserver.
    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        onCreateSuccesss(new SessionDescription(sdp.type, preferVideoCodec(sdp.description)));
    }

    @Override
    public void onSetSuccess() {
        onSetSuccesss();
    }

    @Override
    public void onCreateFailure(String error) {
        Log.w(TAG, "Create SDP failed: " + error);
        onCreateFailures();
    }

    @Override
    public void onSetFailure(String error) {
        Log.w(TAG, "Set SDP failed: " + error);
        onSetFailures();
    }

    // PeerConnection.Observer.
    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        onSignalingChanges(newState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        onIceConnectionChanges(newState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        onIceConnectionReceivingChanges(receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        onIceGatheringChanges(newState);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        onIceCandidates(candidate);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        onAddStreams(mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        onRemoveStreams(mediaStream);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        onDataChannels(dataChannel);
    }

    @Override
    public void onRenegotiationNeeded() {
        onRenegotiationNeededs();
    }

    /** Hands a data channel's events on to the channel. */
    public class DataChannelObserver implements DataChannel.Observer {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
            onBufferedAmountChanges(previousAmount);
        }

        @Override
        public void onStateChange() {
            onStateChanges();
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            onDataChannelMessage(buffer);
        }
    }

    public abstract void onCreateSuccesss(SessionDescription sdp);

    public abstract void onSetSuccesss();

    public abstract void onCreateFailures();

    public abstract void onSetFailures();

    public abstract void onSignalingChanges(PeerConnection.SignalingState newState);

    public abstract void onIceConnectionChanges(PeerConnection.IceConnectionState newState);

    public abstract void onIceConnectionReceivingChanges(boolean receiving);

    public abstract void onIceGatheringChanges(PeerConnection.IceGatheringState newState);

    public abstract void onIceCandidates(IceCandidate candidate);

    public abstract void onAddStreams(MediaStream mediaStream);

    public abstract void onRemoveStreams(MediaStream mediaStream);

    public abstract void onDataChannels(DataChannel dataChannel);

    public abstract void onRenegotiationNeededs();

    /** A remote candidate the connection refused. */
    public abstract void onErrors();

    public abstract void onStateChanges();

    public abstract void onBufferedAmountChanges(long previousAmount);

    public abstract void onDataChannelMessage(DataChannel.Buffer buffer);

    public abstract void onPeerConnectionStatsReady(ConnectionStats stats);
}

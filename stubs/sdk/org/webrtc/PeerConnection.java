/*
 * Stand-in for the WebRTC media engine's PeerConnection (libjingle_peerconnection is not served here). There
 * is no media and no network under it; what it does is the signalling side of a connection:
 * - createOffer/createAnswer make a small text SDP (session ID and version from counters) with an audio, a
 *   video and, when there are data channels, an application section, listing the local streams' tracks
 *   ("a=msid:<stream label> <track ID>") and the data channels made here ("a=datachannel:<label>");
 * - setLocalDescription/setRemoteDescription move the signalling state as offer/answer does and report it;
 *   a remote description reports the remote streams it lists that are new (onAddStream) or gone
 *   (onRemoveStream), as the engine does from the SDP;
 * - after the first local description, candidates are gathered once: a host candidate, and one per ICE
 *   server (srflx for STUN, relay for TURN);
 * - once both descriptions and a remote candidate are in, the ICE connection goes CHECKING then CONNECTED,
 *   the data channels open and the remote side's data channels are reported (onDataChannel);
 * - close() reports the signalling and ICE states CLOSED and closes the data channels.
 * Observer callbacks run on the factory's signalling thread, in the order they were made.
 */
package org.webrtc;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    private static final String TAG = "PeerConnection";

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    /** Numbers sessions and candidates, so each connection's SDP and candidates are its own. */
    private static final AtomicLong counter = new AtomicLong();

    private final List<IceServer> iceServers;
    private final Observer observer;
    private final Executor signalingThread;
    private final long sessionId = counter.incrementAndGet();
    private long sdpVersion = 0;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean gathered = false;
    private int remoteCandidates = 0;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<String, MediaStream>();
    /** Data channels made here, and those the remote side made, by label. */
    private final List<DataChannel> dataChannels = new ArrayList<DataChannel>();
    private final Map<String, DataChannel> remoteDataChannels = new LinkedHashMap<String, DataChannel>();

    PeerConnection(List<IceServer> iceServers, Observer observer, Executor signalingThread) {
        this.iceServers = iceServers;
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    /** Runs a callback on the signalling thread; a callback that throws is logged and the thread goes on. */
    void post(final Runnable callback) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Observer callback failed", e);
                }
            }
        });
    }

    /**
     * The offer always carries audio and video sections, whether or not any local stream has
     * tracks; the real call also takes MediaConstraints, which can change which sections are
     * offered.
     */
    public synchronized void createOffer(final SdpObserver sdpObserver) {
        if (signalingState == SignalingState.CLOSED) {
            failCreate(sdpObserver, "The connection is closed.");
            return;
        }
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER,
                buildSdp(true, true, !dataChannels.isEmpty()));
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(offer);
            }
        });
    }

    /** Answers the remote offer with the same sections. */
    public synchronized void createAnswer(final SdpObserver sdpObserver) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            failCreate(sdpObserver, "No remote offer to answer in state " + signalingState + ".");
            return;
        }
        String offer = remoteDescription.description;
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER,
                buildSdp(offer.contains("\r\nm=audio "), offer.contains("\r\nm=video "),
                        offer.contains("\r\nm=application ")));
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(answer);
            }
        });
    }

    public synchronized void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = null;
        if (sdp.type == SessionDescription.Type.OFFER && (signalingState == SignalingState.STABLE
                || signalingState == SignalingState.HAVE_LOCAL_OFFER)) {
            next = SignalingState.HAVE_LOCAL_OFFER;
        } else if (sdp.type == SessionDescription.Type.ANSWER
                && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
            next = SignalingState.STABLE;
        }
        if (next == null) {
            failSet(sdpObserver, "Cannot set a local " + sdp.type.canonicalForm() + " in state " + signalingState + ".");
            return;
        }
        localDescription = sdp;
        changeSignalingState(next);
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onSetSuccess();
            }
        });
        if (!gathered)
            gatherCandidates();
        connectIfReady();
    }

    public synchronized void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = null;
        if (sdp.type == SessionDescription.Type.OFFER && (signalingState == SignalingState.STABLE
                || signalingState == SignalingState.HAVE_REMOTE_OFFER)) {
            next = SignalingState.HAVE_REMOTE_OFFER;
        } else if (sdp.type == SessionDescription.Type.ANSWER
                && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
            next = SignalingState.STABLE;
        }
        if (next == null) {
            failSet(sdpObserver, "Cannot set a remote " + sdp.type.canonicalForm() + " in state " + signalingState + ".");
            return;
        }
        remoteDescription = sdp;
        changeSignalingState(next);
        updateRemoteStreams(sdp.description);
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onSetSuccess();
            }
        });
        if (iceConnectionState == IceConnectionState.CONNECTED)
            openDataChannels();
        else
            connectIfReady();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    /** Refused (false) while there is no remote description, or once closed. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (signalingState == SignalingState.CLOSED || remoteDescription == null)
            return false;
        remoteCandidates++;
        connectIfReady();
        return true;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED || localStreams.contains(stream))
            return false;
        localStreams.add(stream);
        postRenegotiationNeeded();
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        if (localStreams.remove(stream))
            postRenegotiationNeeded();
    }

    /**
     * The real engine's createDataChannel also takes a DataChannel.Init with ordering and
     * retransmit options; this stub has no such options.
     */
    public synchronized DataChannel createDataChannel(String label) {
        DataChannel channel = new DataChannel(label, this);
        dataChannels.add(channel);
        // Only the first data channel adds a section to the SDP.
        if (dataChannels.size() == 1)
            postRenegotiationNeeded();
        return channel;
    }

    /**
     * One "ssrc" report per sent and received track (or only for track, when given). No media crosses this
     * engine, so the byte counts and audio levels are 0. False once closed.
     */
    public synchronized boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        if (signalingState == SignalingState.CLOSED)
            return false;
        final List<StatsReport> reports = new ArrayList<StatsReport>();
        double now = System.currentTimeMillis();
        for (MediaStream stream : localStreams)
            addTrackReports(reports, stream, track, true, now);
        for (MediaStream stream : remoteStreams.values())
            addTrackReports(reports, stream, track, false, now);
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(reports.toArray(new StatsReport[0]));
            }
        });
        return true;
    }

    private static void addTrackReports(List<StatsReport> reports, MediaStream stream, MediaStreamTrack only,
            boolean sent, double now) {
        List<MediaStreamTrack> tracks = new ArrayList<MediaStreamTrack>(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        for (MediaStreamTrack track : tracks) {
            if (only != null && only != track)
                continue;
            boolean audio = track.kind().equals("audio");
            List<StatsReport.Value> values = new ArrayList<StatsReport.Value>();
            values.add(new StatsReport.Value("googTrackId", track.id()));
            values.add(new StatsReport.Value("mediaType", track.kind()));
            values.add(new StatsReport.Value(sent ? "bytesSent" : "bytesReceived", "0"));
            if (audio)
                values.add(new StatsReport.Value(sent ? "audioInputLevel" : "audioOutputLevel", "0"));
            reports.add(new StatsReport("ssrc_" + track.id() + (sent ? "_send" : "_recv"), "ssrc", now,
                    values.toArray(new StatsReport.Value[0])));
        }
    }

    public synchronized void close() {
        if (signalingState == SignalingState.CLOSED)
            return;
        changeSignalingState(SignalingState.CLOSED);
        changeIceConnectionState(IceConnectionState.CLOSED);
        for (DataChannel channel : dataChannels)
            channel.changeState(DataChannel.State.CLOSED);
        for (DataChannel channel : remoteDataChannels.values())
            channel.changeState(DataChannel.State.CLOSED);
    }

    /**
     * The SDP has no ice-ufrag, ice-pwd, fingerprint or c= lines, all of which the real engine
     * writes, and it rejects a remote description without ICE credentials.
     */
    private String buildSdp(boolean audio, boolean video, boolean data) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
            sdp.append("a=mid:audio\r\n");
            sdp.append("a=rtpmap:111 opus/48000/2\r\n");
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks)
                    sdp.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
            }
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100 107\r\n");
            sdp.append("a=mid:video\r\n");
            sdp.append("a=rtpmap:100 VP8/90000\r\n");
            sdp.append("a=rtpmap:107 H264/90000\r\n");
            for (MediaStream stream : localStreams) {
                for (VideoTrack track : stream.videoTracks)
                    sdp.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
            }
        }
        if (data) {
            sdp.append("m=application 9 DTLS/SCTP 5000\r\n");
            sdp.append("a=mid:data\r\n");
            for (DataChannel channel : dataChannels)
                sdp.append("a=datachannel:").append(channel.label()).append("\r\n");
        }
        return sdp.toString();
    }

    /** Reports the remote streams the description lists that are new, and those it no longer lists. */
    private void updateRemoteStreams(String description) {
        Map<String, MediaStream> listed = new LinkedHashMap<String, MediaStream>();
        String kind = "";
        for (String line : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                MediaStream stream = listed.get(ids[0]);
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                    listed.put(ids[0], stream);
                }
                if (kind.equals("audio"))
                    stream.audioTracks.add(new AudioTrack(ids[1]));
                else if (kind.equals("video"))
                    stream.videoTracks.add(new VideoTrack(ids[1]));
            }
        }
        for (Iterator<MediaStream> it = remoteStreams.values().iterator(); it.hasNext(); ) {
            final MediaStream stream = it.next();
            if (!listed.containsKey(stream.label())) {
                it.remove();
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onRemoveStream(stream);
                    }
                });
            }
        }
        for (final MediaStream stream : listed.values()) {
            if (!remoteStreams.containsKey(stream.label())) {
                remoteStreams.put(stream.label(), stream);
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onAddStream(stream);
                    }
                });
            }
        }
    }

    /** Gathers the candidates once, for the first media section of the local description. */
    private void gatherCandidates() {
        gathered = true;
        changeGatheringState(IceGatheringState.GATHERING);
        // Candidates are made for one section only and always carry line index 0; the real engine
        // gathers per media section unless they are bundled, and gives each candidate its own line
        // index.
        String mid = "audio";
        for (String line : localDescription.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                mid = line.substring("a=mid:".length());
                break;
            }
        }
        long number = counter.incrementAndGet();
        long hostPort = 50000 + number % 10000;
        postCandidate(new IceCandidate(mid, 0,
                "candidate:" + number + " 1 udp 2122260223 127.0.0.1 " + hostPort + " typ host"));
        for (IceServer server : iceServers) {
            // "stun:host:port", "turn:host:port?transport=udp"
            String host = server.uri.substring(server.uri.indexOf(':') + 1);
            if (host.indexOf('?') >= 0)
                host = host.substring(0, host.indexOf('?'));
            if (host.lastIndexOf(':') >= 0)
                host = host.substring(0, host.lastIndexOf(':'));
            if (host.isEmpty())
                continue;
            boolean relay = server.uri.startsWith("turn");
            number = counter.incrementAndGet();
            postCandidate(new IceCandidate(mid, 0, "candidate:" + number + " 1 udp "
                    + (relay ? "41885439 " : "1686052607 ") + host + " " + (50000 + number % 10000)
                    + " typ " + (relay ? "relay" : "srflx") + " raddr 127.0.0.1 rport " + hostPort));
        }
        changeGatheringState(IceGatheringState.COMPLETE);
    }

    private void postCandidate(final IceCandidate candidate) {
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceCandidate(candidate);
            }
        });
    }

    private void connectIfReady() {
        if (iceConnectionState == IceConnectionState.NEW && localDescription != null
                && remoteDescription != null && remoteCandidates > 0) {
            changeIceConnectionState(IceConnectionState.CHECKING);
            // The state goes no further than CONNECTED until close(); the real engine runs
            // connectivity checks first and can later report COMPLETED or DISCONNECTED as the
            // network changes.
            changeIceConnectionState(IceConnectionState.CONNECTED);
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onIceConnectionReceivingChange(true);
                }
            });
            openDataChannels();
        }
    }

    /** With the connection up: opens the data channels made here and reports the remote side's new ones. */
    private void openDataChannels() {
        for (DataChannel channel : dataChannels)
            channel.changeState(DataChannel.State.OPEN);
        // The real engine learns of remote data channels in-band over SCTP, not from the SDP; here
        // the "a=datachannel:" lines that buildSdp writes stand in for that, so only channels
        // listed in the remote description are ever reported.
        for (String line : remoteDescription.description.split("\r\n")) {
            if (!line.startsWith("a=datachannel:"))
                continue;
            String label = line.substring("a=datachannel:".length());
            if (remoteDataChannels.containsKey(label))
                continue;
            final DataChannel channel = new DataChannel(label, this);
            channel.changeState(DataChannel.State.OPEN);
            remoteDataChannels.put(label, channel);
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onDataChannel(channel);
                }
            });
        }
    }

    private void postRenegotiationNeeded() {
        post(new Runnable() {
            @Override
            public void run() {
                observer.onRenegotiationNeeded();
            }
        });
    }

    private void changeSignalingState(final SignalingState newState) {
        if (signalingState == newState)
            return;
        signalingState = newState;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onSignalingChange(newState);
            }
        });
    }

    private void changeIceConnectionState(final IceConnectionState newState) {
        if (iceConnectionState == newState)
            return;
        iceConnectionState = newState;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceConnectionChange(newState);
            }
        });
    }

    private void changeGatheringState(final IceGatheringState newState) {
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceGatheringChange(newState);
            }
        });
    }

    private void failCreate(final SdpObserver sdpObserver, final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateFailure(error);
            }
        });
    }

    private void failSet(final SdpObserver sdpObserver, final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onSetFailure(error);
            }
        });
    }
}

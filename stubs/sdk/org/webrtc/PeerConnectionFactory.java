/*
 * Stand-in for the WebRTC media engine's PeerConnectionFactory (libjingle_peerconnection is not served
 * here): makes PeerConnections and owns the signalling thread their observer callbacks run on, one at a
 * time and in order. There is no media device or codec behind it.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "signaling_thread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
            PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer, signalingThread);
    }
}

/*
 * Stand-in for the WebRTC media engine's DataChannel (libjingle_peerconnection is not served here). It
 * opens when its PeerConnection's ICE connection is up and closes with the connection; there is no network
 * under it, so what is sent reaches no one and no message ever comes in.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;
    private final PeerConnection peerConnection;
    private Observer observer;
    private State state = State.CONNECTING;

    DataChannel(String label, PeerConnection peerConnection) {
        this.label = label;
        this.peerConnection = peerConnection;
    }

    public String label() {
        return label;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
    }

    /** Accepted only while open; nothing is carried to the remote side. */
    public synchronized boolean send(Buffer buffer) {
        return state == State.OPEN;
    }

    /** Moves to newState and tells the observer, on the signalling thread. */
    synchronized void changeState(State newState) {
        if (state == newState || state == State.CLOSED)
            return;
        state = newState;
        final Observer current = observer;
        if (current != null) {
            peerConnection.post(new Runnable() {
                @Override
                public void run() {
                    current.onStateChange();
                }
            });
        }
    }
}

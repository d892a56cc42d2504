/*
 * Stand-in for the WebRTC media engine's SessionDescription (libjingle_peerconnection is not served here):
 * an offer or answer and its SDP text.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        OFFER, ANSWER;

        /** "offer" or "answer", as the type is written in signalling messages. */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}

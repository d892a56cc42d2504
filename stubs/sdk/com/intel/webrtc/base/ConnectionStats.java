/*
 * Stand-in for the Intel WebRTC SDK's ConnectionStats (the SDK is not served here): per-track statistics of
 * a peer connection, read from the media engine's "ssrc" stats reports, and the audio levels taken from them.
 */
package com.intel.webrtc.base;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.StatsReport;

public class ConnectionStats {
    public final List<MediaTrackStats> mediaTracksStatsList = new ArrayList<MediaTrackStats>();

    ConnectionStats(StatsReport[] reports) {
        for (StatsReport report : reports) {
            if (!"ssrc".equals(report.type))
                continue;
            String trackId = value(report, "googTrackId");
            boolean audio = "audio".equals(value(report, "mediaType"));
            String bytesSent = value(report, "bytesSent");
            if (bytesSent != null) {
                long sent = Long.parseLong(bytesSent);
                mediaTracksStatsList.add(audio
                        ? new AudioSenderMediaTrackStats(trackId, sent,
                                Long.parseLong(value(report, "audioInputLevel")))
                        : new VideoSenderMediaTrackStats(trackId, sent));
            } else {
                long received = Long.parseLong(value(report, "bytesReceived"));
                mediaTracksStatsList.add(audio
                        ? new AudioReceiverMediaTrackStats(trackId, received,
                                Long.parseLong(value(report, "audioOutputLevel")))
                        : new VideoReceiverMediaTrackStats(trackId, received));
            }
        }
    }

    private static String value(StatsReport report, String name) {
        for (StatsReport.Value value : report.values) {
            if (value.name.equals(name))
                return value.value;
        }
        return null;
    }

    public static class MediaTrackStats {
        public final String trackId;

        MediaTrackStats(String trackId) {
            this.trackId = trackId;
        }
    }

    public static class VideoSenderMediaTrackStats extends MediaTrackStats {
        public final long bytesSent;

        VideoSenderMediaTrackStats(String trackId, long bytesSent) {
            super(trackId);
            this.bytesSent = bytesSent;
        }
    }

    public static class VideoReceiverMediaTrackStats extends MediaTrackStats {
        public final long bytesReceived;

        VideoReceiverMediaTrackStats(String trackId, long bytesReceived) {
            super(trackId);
            this.bytesReceived = bytesReceived;
        }
    }

    public static class AudioSenderMediaTrackStats extends MediaTrackStats {
        public final long bytesSent;
        public final long audioInputLevel;

        AudioSenderMediaTrackStats(String trackId, long bytesSent, long audioInputLevel) {
            super(trackId);
            this.bytesSent = bytesSent;
            this.audioInputLevel = audioInputLevel;
        }
    }

    public static class AudioReceiverMediaTrackStats extends MediaTrackStats {
        public final long bytesReceived;
        public final long audioOutputLevel;

        AudioReceiverMediaTrackStats(String trackId, long bytesReceived, long audioOutputLevel) {
            super(trackId);
            this.bytesReceived = bytesReceived;
            this.audioOutputLevel = audioOutputLevel;
        }
    }

    /**
     * Audio levels of one connection: the input level of each sent audio track and the output level of
     * each received one.
     */
    public static class AudioLevels {
        public final List<Long> inputLevels = new ArrayList<Long>();
        public final List<Long> outputLevels = new ArrayList<Long>();

        public AudioLevels(ConnectionStats stats) {
            for (MediaTrackStats trackStats : stats.mediaTracksStatsList) {
                if (trackStats instanceof AudioSenderMediaTrackStats)
                    inputLevels.add(((AudioSenderMediaTrackStats) trackStats).audioInputLevel);
                else if (trackStats instanceof AudioReceiverMediaTrackStats)
                    outputLevels.add(((AudioReceiverMediaTrackStats) trackStats).audioOutputLevel);
            }
        }
    }
}

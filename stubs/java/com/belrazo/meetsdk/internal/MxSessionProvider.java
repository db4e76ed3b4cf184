// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project): the settings of a
// new meeting session, filled by the first commit and read by the meet manager.
package com.belrazo.meetsdk.internal;

public class MxSessionProvider {

    public static class MxSessionConfig {
        public String topic;
        public boolean isAudioCall;
        public boolean isUCCall;
        public boolean autoRecordEnabled;
        public String originalBinderId;
    }
}

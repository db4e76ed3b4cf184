package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus on which LiveMeetManager posts what the meeting engine reports about this device's meet.
 * Otto calls the @Subscribe methods declared on a registered object's own class.
 */
public final class MxMeetBusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "meet");

    private MxMeetBusProvider() {
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    static void post(Object event) {
        BUS.post(event);
    }

    /** About this device's session: 257 it ended, 263 / 264 / 265 / 266 reconnect failed / done / going / timed out. */
    public static class MeetSelfEvent {
        private final int id;

        MeetSelfEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** About a participant: 1025 entered, 1026 updated, 1027 left. */
    public static class MeetRosterEvent {
        private final int id;
        public final SessionRoster roster;

        MeetRosterEvent(int id, SessionRoster roster) {
            this.id = id;
            this.roster = roster;
        }

        public int getId() {
            return id;
        }
    }

    /** About this device's audio: 1794 it plays to the ear, 1795 no longer. */
    public static class AudioEvent {
        private final int id;

        AudioEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** About screen sharing in the meet. */
    public static class MeetShareEvent {
        private final int id;

        MeetShareEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}

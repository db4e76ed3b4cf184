package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The controller of one meet's screens. From its making until {@link #cleanup()} they find it in
 * {@link ActionListenerManager} under (meet id, "MeetSessionController") and read the host's
 * config and "more files" action from it.
 */
public class MeetSessionControllerImpl {
    public static final String TYPE = "MeetSessionController";

    private final String meetId;
    private MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    private ActionListener<Void> moreFilesActionListener;

    public MeetSessionControllerImpl(String meetId) {
        this.meetId = meetId;
        ActionListenerManager.getInstance().registerObject(meetId, TYPE, this);
    }

    public void cleanup() {
        ActionListenerManager.getInstance().unregisterObject(meetId, TYPE, this);
    }

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }
}

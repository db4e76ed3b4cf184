package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * What the host sets up for a meet's screens: the entries it adds to the add-file picker.
 */
public class MeetSessionConfig {
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<ChatConfig.AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }
}

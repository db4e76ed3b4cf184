package com.belrazo.sdk.chat.model;

import java.util.List;

/**
 * Files a user chose to upload to a chat, handed to the host's upload listener.
 */
public class UploadFilesData {
    private final long usedSize;
    private final List<String> filePaths;

    /**
     * @param usedSize  the bytes the chat's files take now
     * @param filePaths the local paths of the chosen files
     */
    public UploadFilesData(long usedSize, List<String> filePaths) {
        this.usedSize = usedSize;
        this.filePaths = filePaths;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }
}

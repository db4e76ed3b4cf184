package com.belrazo.sdk.chat.model;

/**
 * A message (feed) of a chat, as the open-feed listeners of the search, mentions and favourites
 * screens hear it.
 */
public class FeedData {
    private final String chatId;
    private final String feedId;

    public FeedData(String chatId, String feedId) {
        this.chatId = chatId;
        this.feedId = feedId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getFeedId() {
        return feedId;
    }
}

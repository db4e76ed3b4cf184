package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

/** The binder behind a {@link UserBinder}. */
public class InnerBinder extends BinderObject {

    /** The newest feed of the binder (the one with the highest "sequence"), or null. */
    public BinderFeed getLastFeed() {
        JsonResponseData last = null;
        for (JsonResponseData feed : items(mObjectId, "type", "feed")) {
            if (last == null || feed.longValueWithKey("sequence") > last.longValueWithKey("sequence")) {
                last = feed;
            }
        }
        return last == null ? null : ref(mObjectId, last.stringValueWithKey("item_id"), BinderFeed.class);
    }
}

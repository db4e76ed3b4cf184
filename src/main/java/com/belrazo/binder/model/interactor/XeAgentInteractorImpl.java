/*
 * Copies an entry of a desktop agent's binder into another binder as a new file. importEntryTo
 * checks in turn that the entry exists and has type "entry", that the user is a member of the
 * agent's binder, and that refused lets the target binder take it; the first failing check ends
 * the call. It then copies every value of the entry except its id and type, adds a creation time,
 * creates the file and posts FEED_FILES_ADDED naming it. init keeps nothing, and no state is
 * shared between calls.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An agent's entry (an item of type "entry" of the agent's binder, with a file's values: "name",
 * "extension", "path", ...) comes into a binder as a file with those values, told by a feed 200.
 */
public class XeAgentInteractorImpl extends InteractorBase implements XeAgentInteractor {
    /**
     * Feed code posted to the target binder after a file is made, with the new file's id in
     * "file_ids" and the entry's name in "file_name".
     */
    static final int FEED_FILES_ADDED = 200;

    @Override
    public void init(Me me, Object listener) {
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback) {
        String agentBinderId = agent.getBinderId();
        JsonResponseData item = read(agentBinderId, entry.getId());
        if (item == null || !"entry".equals(item.stringValueWithKey("type"))) {
            BinderInteractorImpl.notFound(callback, "no entry " + entry.getId());
            return;
        }
        // No member record of the user in the agent's binder means the agent is not theirs; the
        // callback may be null here.
        if (myMember(agentBinderId) == null) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "not an agent of the user: " + agentBinderId);
            }
            return;
        }
        if (refused(binderId, callback)) {
            return;
        }
        // Key and value pairs, one after another, as create takes them; item_id and type are left
        // out because the new item gets its own id and the type "file". For example {item_id: e1,
        // type: entry, name: a.pdf} gives ["name", "a.pdf"].
        List<Object> props = new ArrayList<>();
        for (Map.Entry<String, Object> e : item.toMap().entrySet()) {
            if (!"item_id".equals(e.getKey()) && !"type".equals(e.getKey())) {
                props.add(e.getKey());
                props.add(e.getValue());
            }
        }
        props.add("created_time");
        // The file's creation time is the moment of import, in milliseconds since the epoch.
        props.add(System.currentTimeMillis());
        String fileId = create(binderId, "file", callback, props.toArray());
        // The feed is posted and done called only when create gave an id.
        if (fileId != null) {
            postFeed(binderId, FEED_FILES_ADDED, "file_ids", Collections.singletonList(fileId),
                    "file_name", item.stringValueWithKey("name"));
            done(callback, null);
        }
    }
}

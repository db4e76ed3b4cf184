package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;

/** The signed-in user's desktop agents, whose files can be brought into a binder. */
public interface XeAgentInteractor {

    /** listener: kept for the callers' form; agents send no events here. */
    void init(Me me, Object listener);

    /** Adds the agent's entry as a file at the top of binder binderId. */
    void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback);

    void cleanup();
}

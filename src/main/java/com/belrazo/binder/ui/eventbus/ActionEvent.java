package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * An event on the {@link BusProvider} bus: what happened (the id), what it happened to (the
 * source), and what goes with it (a tag and arguments).
 */
public class ActionEvent {
    private final Object mSource;
    private final int mId;
    private Object mTag;
    private Bundle mArguments;

    public ActionEvent(int id) {
        this(null, id);
    }

    public ActionEvent(Object source, int id) {
        mSource = source;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public Object getSource() {
        return mSource;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }
}

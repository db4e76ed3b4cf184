// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project): the callback of an
// engine call.
package com.belrazo.meetsdk;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}

package app.call.listener;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * @brief MX Call service listener
 */
public interface CallsListener {

    /**
     * Notification of receiving initial calls list
     * @param calls - The received calls list
     */
    void onCallsReceived(List<Call> calls);

    /**
     * Notification of updating calls list
     * @param calls - The updated calls list
     */
    void onCallsUpdated(List<Call> calls);
}

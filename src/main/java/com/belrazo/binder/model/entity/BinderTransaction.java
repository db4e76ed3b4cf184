package com.belrazo.binder.model.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * A transaction (a card with steps to act on): an item of type "transaction" with "title",
 * "subtitle", "content", "card", "display_status", "status" (10 .. 50), "expiry_date",
 * "step_timeout" (seconds), "updated_time", "creator_id" (a member) and "callback_url" (where a
 * step's button is posted). Its steps are the items of
 * type "step" with its id under "transaction_id".
 */
public class BinderTransaction extends EntityBase {

    /**
     * A step: an item of type "step" with "order_number", "status", "assignee_id" (a member) and
     * "actions" (a JSON array as text). Its action logs are the items of type "action_log" with its
     * id under "step_id".
     */
    public static class Step extends EntityBase {

        public int getOrderNumber() {
            return getInt("order_number");
        }

        public int getStatus() {
            return getInt("status");
        }

        public BinderMember getAssignee() {
            return getRef("assignee_id", BinderMember.class);
        }

        public JSONArray getActions() {
            String actions = getString("actions");
            try {
                return actions == null ? new JSONArray() : new JSONArray(actions);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }

        public List<ActionLog> getActionLogs() {
            return children("action_log", "step_id", ActionLog.class);
        }
    }

    /** What was done on a step: an item of type "action_log" with "step_id" and "click_btn_id". */
    public static class ActionLog extends EntityBase {

        public String getClickBtnId() {
            return getString("click_btn_id");
        }
    }

    public String getTitle() {
        return getString("title");
    }

    public String getSubtitle() {
        return getString("subtitle");
    }

    public String getContent() {
        return getString("content");
    }

    public String getCard() {
        return getString("card");
    }

    public String getDisplayStatus() {
        String status = getString("display_status");
        return status == null ? "" : status;
    }

    public int getStatus() {
        return getInt("status");
    }

    public long getExpiryDate() {
        return getLong("expiry_date");
    }

    public int getStepTimeout() {
        return getInt("step_timeout");
    }

    public String getCallbackUrl() {
        return getString("callback_url");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public BinderMember getCreator() {
        return getRef("creator_id", BinderMember.class);
    }

    /** Its attachments: the items of type "reference" with its id under "transaction_id". */
    public List<BinderReference> getReferences() {
        return children("reference", "transaction_id", BinderReference.class);
    }

    public List<Step> getSteps() {
        return children("step", "transaction_id", Step.class);
    }

    /** Whether a step is assigned to the signed-in user. */
    public boolean isAssignedToMe() {
        for (Step step : getSteps()) {
            BinderMember assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return true;
            }
        }
        return false;
    }
}

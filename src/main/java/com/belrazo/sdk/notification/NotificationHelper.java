/*
 * Decides whether an incoming push intent should be shown, builds its display text, and cancels a
 * stored notification by binder id, all through static methods with no fields of their own.
 * Filtering goes from isValidRemoteNotification to preProcessMXNotification, which runs three
 * checks in order: the Belrazo marker extra, an action key for a binder that is not currently
 * open, and a user id that matches the last signed-in user. Text building goes from
 * getNotificationMessageText through getMXNotificationText to generateNotificationMessage, which
 * maps the action key and its positional "argN" extras to a localized string resource. The only
 * outside state read is the opened binder and the last user id held by ApplicationDelegate, plus
 * the notification id kept in NotificationStorage.
 */
package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXContextWrapper;
import com.belrazo.binder.ui.notification.NotificationStorage;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper class to control the notification from MX service.
 */
public class NotificationHelper
{

    // /////////////////////////////////////////////////////////////////////////
    // Data Members
    private final static String LOG_TAG = NotificationHelper.class.getSimpleName();

    /**
     * The notification action key: session key
     * 
     * @exclude
     */
    public static final String SESSION_KEY = "session_key";
    /**
     * The notification action key: binder_id
     * 
     * @exclude
     */
    public static final String BINDER_ID = "board_id";
    /**
     * The notification action key: The action text
     * 
     * @exclude
     */
    public static final String ACTION_LOC_KEY = "action_loc_key";

    /**
     * Check the intent is a valid belrazo notification.
     * 
     * @param intent
     *            the intent.
     * @return {@code true} if it is a valid belrazo notification.
     * @exclude
     */
    public static boolean isValidRemoteNotification(Intent intent)
    {
        // The result is exactly that of preProcessMXNotification. It therefore depends on live
        // ApplicationDelegate state (the opened binder and the last user id), so the same intent
        // can pass at one moment and fail later.
        Log.d(LOG_TAG, "isValidRemoteNotification called.");
        return preProcessMXNotification(intent);
    }

    /**
     * @exclude
     */
    @SuppressWarnings("unused")
    public static String getNotificationMessageText(Context context, Intent intent)
    {
        Log.d(LOG_TAG, "getNotificationMessageText called.");
        // Returns null when the intent is null, when the action key is unknown or missing, or when
        // a due-alert date cannot be parsed. Callers must handle a null text.
        return getMXNotificationText(context, intent);
    }

    /**
     * Gets the type of notification.
     *
     * @return The type of notification: 0 if there is no action key, 200 for message
     *         actions (key starting with "M"), 100 otherwise.
     */
    @SuppressWarnings("unused")
    public static int getValidNotificationType(Intent intent)
    {
        Log.d(LOG_TAG, "getValidNotificationType() called.");
        // 0 is the result both when there are no extras and when the action key extra is absent,
        // so the caller cannot tell these two cases apart.
        int notificationType = 0;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return notificationType;
        }
        String actionLocKey = bundle.getString(ACTION_LOC_KEY);
        if (actionLocKey == null) {
            return notificationType;
        }
        // Only the first character is tested, and the test is case-sensitive. For example, "MAA"
        // gives 200, "GIA" gives 100, "mAA" gives 100, and an empty key gives 100, because an
        // empty string is not null but does not start with "M".
        if (actionLocKey.startsWith("M")) {
            notificationType = 200;
        }
        else {
            notificationType = 100;
        }
        return notificationType;
    }

    /**
     * Gets Belrazo notification text.
     *
     * @param intent
     *            The content of notification intent.
     * @return A text string.
     */
    public static String getMXNotificationText(Context context, Intent intent) {
        // Pure pass-through, so both public text entry points return the same value for the same
        // input.
        return generateNotificationMessage(context, intent);
    }

    /**
     * Generate message text
     */
    public static String generateNotificationMessage(Context context, Intent intent)
    {
        // The wrapper is created before the null check and is used for every resource lookup
        // below, so all text comes from its string resources.
        MXContextWrapper contextWrapper = new MXContextWrapper(context, null);
        String actionLocKey = null;
        String message = null;
        // A null intent yields null rather than an empty string.
        if (intent == null)
        {
            return null;
        }
        // If we have body in the intent return it.
        String body = intent.getStringExtra("body");
        // A non-empty "body" extra takes precedence over every action key. An empty or missing
        // body falls through to the key lookup.
        if (!TextUtils.isEmpty(body))
        {
            return body;
        }
        // get loc action key
        actionLocKey = intent.getStringExtra(ACTION_LOC_KEY);

        // The action keys tested in this method are all distinct exact strings, so at most one
        // branch assigns message even though the chains are split into separate if statements. An
        // unknown or null key leaves message null.
        if ("GIA".equals(actionLocKey))
        { // team_invite
            String actor = intent.getStringExtra("arg1");
            String team = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.Msg_Team_Invitation, actor, team);
        }
        else if ("MIA".equals(actionLocKey))
        { // bindercreate
            String actor = intent.getStringExtra("arg1");
            String team = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.MIM, actor);
        }
        else if ("MAA".equals(actionLocKey))
        { // member_added
            String actor = intent.getStringExtra("arg1");
            String target = intent.getStringExtra("arg2");
            String binderName = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.MAM, actor, target, binderName);
        }
        else if ("MCA".equals(actionLocKey))
        { // member_contact_added
            // For this key the target comes from arg2 rather than arg1, and only the target is
            // passed to the format.
            String target = intent.getStringExtra("arg2");
            String actor = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.MCM, target);
        }
        else if ("MDA".equals(actionLocKey))
        { // member_leave_delete
            String actor = intent.getStringExtra("arg1");
            String target = intent.getStringExtra("arg2");
            String binderName = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.MDM, actor, target, binderName);
        }
        else if ("MUA".equals(actionLocKey))
        { // member_status_update
            // Here the actor is read from arg2, not arg1. Argument positions differ from key to
            // key, so check each branch before changing which extras are sent.
            String actor = intent.getStringExtra("arg2");
            String binderName = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.MUM, actor, binderName);
        }
        else if ("MVA".equals(actionLocKey) || "MHA".equals(actionLocKey))
        {
            String viewer = intent.getStringExtra("arg1");
            String owner = intent.getStringExtra("arg2");
            String binderName = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.MVM, viewer, owner, binderName);
        }
        else if ("SFA".equals(actionLocKey))
        { // social_firend_added
            String actor = intent.getStringExtra("arg1");
            String target = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SFM, actor, target);
        }
        else if ("SAA".equals(actionLocKey))
        { // social_member_added
            String actor = intent.getStringExtra("arg1");
            String target = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SAM, actor, target);
        }
        else if ("SHA".equals(actionLocKey))
        { // social_noteviewer
            String otherviewers = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SHM, otherviewers);
        }
        else if ("SSA".equals(actionLocKey))
        { // social_permission_invite
            String inviter = intent.getStringExtra("arg1");
            String actor = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SSM, inviter);
        }
        else if ("SCA".equals(actionLocKey))
        { // social_contact_added
            String target = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SCM, target);
        }
        else if ("SDA".equals(actionLocKey))
        { // social_added_note_grab
            String target = intent.getStringExtra("arg1");
            String actor = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SDM, target, actor);
        }
        else if ("SEA".equals(actionLocKey))
        { // social_member_status_change
            String member = intent.getStringExtra("arg1");
            String actor = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.SEM, member, actor);
        }
        else if ("SGA".equals(actionLocKey))
        { // social_feeditem_request
            String coworker = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.SGM, coworker);
        }

        // This is a separate if chain, but because its keys do not appear in the chain above, it
        // never overwrites a message set there.
        if ("ACA".equals(actionLocKey))
        { // audio call
            String arg1 = intent.getStringExtra("arg1");
            // The caller name falls back in three steps: the arg1 extra, then the peer parsed from
            // the "request" JSON, then the localized Unknown string. For example, an empty arg1
            // with no usable request gives "Call from" followed by Unknown.
            if (StringUtils.isEmpty(arg1)) {
                arg1 = getCallerNameFromRequest(intent);
            }
            if (StringUtils.isEmpty(arg1)) {
                arg1 = contextWrapper.getString(R.string.Unknown);
            }
            message = contextWrapper.getString(R.string.Call_from, arg1);
        }
        else if ("BEA".equals(actionLocKey))
        { // audio call end
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BEM, arg1);
        }

        if ("TCRA".equals(actionLocKey))
        { // Todo_create
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FCRM, arg1);
        }
        else if ("TUPA".equals(actionLocKey))
        { // todo_update
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.TUPM, arg1, arg3);
        }
        else if ("TDLA".equals(actionLocKey))
        { // todo_Delete
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.TDLM, arg1, arg3);
        }
        else if ("TASA".equals(actionLocKey))
        { // todo_assign
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FASM, arg1);
        }
        else if ("TDDA".equals(actionLocKey))
        { // todo_deadline_change
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.TDDM, arg1, arg3);
        }
        else if ("TCPA".equals(actionLocKey))
        { // todo_complete
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FCPM, arg1);
        }
        else if ("TCMA".equals(actionLocKey))
        { // todo_comment_add
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.TCMM, arg1, arg3);
        }
        else if ("TATA".equals(actionLocKey))
        { // todo_tag_add
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.TATM, arg1);
        }
        else if ("TRMA".equals(actionLocKey))
        { // todo_remind
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FRMM, arg2);
        }
        else if ("TRPA".equals(actionLocKey))
        { // todo_reopen
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FRPM, arg1);
        }
        else if ("TDAA".equals(actionLocKey))
        { // todo_due_alert, only when the due date can be parsed
            String arg2 = intent.getStringExtra("arg2");
            String arg4 = intent.getStringExtra("arg4");
            // arg4 only acts as a gate and never appears in the text. If formatDate cannot handle
            // it and returns null, message stays null, so the whole method returns null for this
            // key.
            if (DateFormatUtil.formatDate(arg4) != null)
            {
                message = contextWrapper.getString(R.string.FDAM, arg2);
            }
        }
        // From here on each key has its own if statement. Order does not matter, because no two of
        // them share a key.
        if ("BIA".equals(actionLocKey))
        { // binderCreate
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BIM, arg1);
        }
        if ("BDA".equals(actionLocKey))
        { // binderDelete
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BDM, arg1, arg2);
        }
        if ("BJA".equals(actionLocKey))
        { // binderJoin
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BJM, arg1, arg2);
        }
        if ("BLA".equals(actionLocKey))
        { // binderLeave
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BLM, arg1, arg2);
        }
        if ("CIA".equals(actionLocKey))
        { // collabInvite
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.CIM, arg1);
        }
        if ("BCA".equals(actionLocKey))
        {
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BCM, arg1, arg2);
        }
        if ("BAA".equals(actionLocKey))
        { // binderAdd
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BAM, arg1);
        }
        if ("BFA".equals(actionLocKey))
        { // binderFile
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BFM, arg1);
        }
        if ("BFDA".equals(actionLocKey))
        { // binderFileDelete
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BFDM, arg1, arg2);
        }
        if ("BPA".equals(actionLocKey))
        { // binderPage
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BPM, arg1);
        }
        if ("BVA".equals(actionLocKey))
        { // binderVideoCall
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BVM, arg1);
        }
        if ("BMA".equals(actionLocKey))
        { // binderMeetCall
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BMM, arg1);
        }
        if ("BNA".equals(actionLocKey))
        { // binderNote
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.BNM, arg1);
        }
        if ("PA".equals(actionLocKey))
        { // privateChat
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.PM, arg1);
        }
        if ("PDA".equals(actionLocKey))
        { // privateChatDelete
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.PDM, arg1, arg2);
        }
        if ("PCA".equals(actionLocKey))
        { // privateChatCreate
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.PCM, arg1, arg2);
        }
        if ("PAA".equals(actionLocKey))
        { // privateChatAdd
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.PAM, arg1);
        }
        if ("TIA".equals(actionLocKey))
        { // teamInvite
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.TIM, arg1);
        }
        if ("TAA".equals(actionLocKey))
        { // teamAdd
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.TAM, arg1);
        }
        if ("CJA".equals(actionLocKey))
        { // collabJoin
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.CJM, arg1);
        }
        if ("CLA".equals(actionLocKey))
        { // collabLeave
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.CLM, arg1);
        }
        if ("CDA".equals(actionLocKey))
        { // collabDelete
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.CDM, arg1);
        }
        if ("LSA".equals(actionLocKey))
        { // logout
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.LSM, arg1);
        }
        if ("PPA".equals(actionLocKey))
        { // Page Published
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.PPM, arg1, arg2);
        }
        else if ("FRA".equals(actionLocKey))
        { // Friend Request
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FRM, arg1, arg2);
        }
        else if ("FRAA".equals(actionLocKey))
        { // Friend Request Accepted
            // Friend Request Accepted reuses the BAM resource also used for BAA, so both keys show
            // the same text.
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.BAM, arg1);
        }
        else if ("FAA".equals(actionLocKey))
        { // Friend Added
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.FAM, arg1, arg2, arg3);
        }
        else if ("FPA".equals(actionLocKey))
        { // Feed Posted
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.FPM, arg1, arg3);
        }
        else if ("FCA".equals(actionLocKey))
        { // Feed Comment
            String arg1 = intent.getStringExtra("arg1");
            message = contextWrapper.getString(R.string.FCM, arg1);
        }
        else if ("FDDA".equals(actionLocKey))
        { // Feed Due Date Change
            String arg1 = intent.getStringExtra("arg1");
            String arg3 = intent.getStringExtra("arg3");
            message = contextWrapper.getString(R.string.FDDM, arg1, arg3);
        }
        else if ("FDAA".equals(actionLocKey))
        { // Feed Due Alert, only when the due date can be parsed
            String arg2 = intent.getStringExtra("arg2");
            String arg4 = intent.getStringExtra("arg4");
            // Same gate as TDAA: an arg4 that formatDate rejects leaves the result null.
            if (DateFormatUtil.formatDate(arg4) != null)
            {
                message = contextWrapper.getString(R.string.FDAM, arg2);
            }
        }

        if ("FCRA".equals(actionLocKey))
        { // Feed Create
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FCRM, arg1);
        }
        else if ("FASA".equals(actionLocKey))
        { // Feed Assgin
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FASM, arg1);
        }
        else if ("FRMA".equals(actionLocKey))
        { // Feed Remind
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FRMM, arg2);
        }
        else if ("FCPA".equals(actionLocKey))
        { // Feed Complete
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FCPM, arg1);
        }
        else if ("FRPA".equals(actionLocKey))
        { // Feed Reopen
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FRPM, arg1);
        }
        else if ("FTDA".equals(actionLocKey))
        {
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.FTDM, arg1);
        }

        if ("PMA".equals(actionLocKey))
        { // privateMessage
            // PMA uses a fixed string with no format arguments, so no sender detail is shown.
            message = contextWrapper.getString(R.string.PMM);
        }

        if ("MRA".equals(actionLocKey))
        { // messageReaction
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.MRM, arg2);
        }

        if ("BOA".equals(actionLocKey))
        {
            String arg1 = intent.getStringExtra("arg1");
            String arg2 = intent.getStringExtra("arg2");
            message = contextWrapper.getString(R.string.x_made_you_the_owner_of_x, arg1, arg2);
        }

        if ("TRAA".equals(actionLocKey))
        { // Task Request Accepted
            // TRAA takes no arguments. TREA below is likewise argument-free and reads a resource
            // that has the same name as its key.
            message = contextWrapper.getString(R.string.TRAM);
        }

        if ("TRSA".equals(actionLocKey))
        { // Task Request Submitted
            String arg1 = intent.getStringExtra("arg1");
            String arg4 = intent.getStringExtra("arg4");

            // TRSM is filled from arg1 and arg4. arg2 and arg3 are not read for this key.
            message = contextWrapper.getString(R.string.TRSM, arg1, arg4);
        }

        if ("TRUA".equals(actionLocKey))
        { // Task Request Unavailable
            String arg4 = intent.getStringExtra("arg4");
            message = contextWrapper.getString(R.string.TRUM, arg4);
        }

        if ("TREA".equals(actionLocKey))
        { // Task Request Rejected
            message = contextWrapper.getString(R.string.TREA);
        }

        // This is null when no branch matched or when a due-alert date gate failed. It is never an
        // empty string unless the chosen resource formats to one.
        return message;
    }

    /**
     * Check for audio call, if arg1 missing get call name from request
     */
    private static String getCallerNameFromRequest(Intent intent) {
        // The "request" extra is expected to be a JSON string that describes the call.
        String request = intent.getStringExtra("request");
        Log.i(LOG_TAG, "getNameFromSipAddress: request={}", request);

        // An empty string is the "no name" result on every failure path. The ACA branch detects it
        // with StringUtils.isEmpty and moves on to its next fallback.
        String callName = "";
        if (StringUtils.isEmpty(request)) {
            return callName;
        }

        try {
            // The walk is object.user.call_logs[0].peer.sip_address. With org.json, a missing or
            // wrongly typed key throws JSONException, and the catch below turns any broken path
            // into an empty name. Malformed JSON text does the same.
            JSONObject reqJson = new JSONObject(request);
            JSONObject objectJson = reqJson.getJSONObject("object");
            if (objectJson == null) {
                return callName;
            }

            JSONObject userJson = objectJson.getJSONObject("user");
            if (userJson == null) {
                return callName;
            }

            JSONArray callLogsJson = userJson.getJSONArray("call_logs");
            if (callLogsJson == null) {
                return callName;
            }

            int len = callLogsJson.length();
            // An empty call_logs array means no caller is known.
            if (len <= 0) {
                return callName;
            }

            // Only the first call log entry is looked at; any later entries are ignored.
            JSONObject callLogJson = callLogsJson.getJSONObject(0);
            if (callLogJson == null) {
                return callName;
            }

            JSONObject peerJson = callLogJson.getJSONObject("peer");
            if (peerJson == null) {
                return callName;
            }

            String sipAddress = peerJson.getString("sip_address");
            if (StringUtils.isEmpty(sipAddress)) {
                return "";
            }

            // The display name is preferred, then the user name. If both are empty, control falls
            // past this if and reaches the final return of an empty string.
            SipUri.ParsedSipContactInfos parsedInfo = SipUri.parseSipContact(sipAddress);
            if (!StringUtils.isEmpty(parsedInfo.displayName)) {
                return parsedInfo.displayName;
            } else if (!StringUtils.isEmpty(parsedInfo.userName)) {
                return parsedInfo.userName;
            }
        } catch (JSONException e) {
            // Parse failures are printed and swallowed, so this method never throws a
            // JSONException to its caller.
            e.printStackTrace();
            return "";
        }
        return callName;
    }

    /**
     * Clear the notification according to the given binder Id.
     *
     * @param binderID
     *            The binder id which notification link.
     * @exclude
     */
    public static void clearNotificationByBinderId(String binderID)
    {
        // NotificationStorage maps a binder id to the id of the notification posted for it, and -1
        // means no notification is stored for that binder.
        int existingNotificationID = NotificationStorage.getExistingNotificationID(ApplicationDelegate
                .getContext(), binderID);
        if (existingNotificationID != -1)
        {
            NotificationManager notificationManager = (NotificationManager) ApplicationDelegate.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by numeric id only. A binder with no stored id is left alone, with no call
            // to the system service.
            notificationManager.cancel(existingNotificationID);
        }
    }

    /**
     * Clean up the resource.
     * 
     * @exclude
     */
    @SuppressWarnings("unused")
    public static void cleanup()
    {}

    /**
     * Returns true only when the intent carries the Belrazo marker, has an action key for a binder
     * that is not open, and matches the current user. Each rejection is logged before returning.
     */
    public static boolean preProcessMXNotification(Intent intent)
    {
        Log.d(LOG_TAG, "preProcessMXNotification called.");
        // The checks run in this order and the first failure decides the result. isMyMessage does
        // not null-check the intent itself, so it must stay after isBelrazoMessage, which rejects a
        // null intent or one without extras.
        if (!isBelrazoMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        }
        else if (!isValidBelrazoMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }
        else if (!isMyMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }
        return true;
    }

    /**
     * Checks only that the intent has extras containing a String "belrazo" entry. Null intents and
     * intents without extras are rejected, and each rejection is logged.
     */
    public static boolean isBelrazoMessage(Intent intent)
    {
        if (intent == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, intent is null");
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, no extras");
            return false;
        }
        Log.d(LOG_TAG, "isBelrazoMessage extras=" + bundle);
        // Only the presence of a String "belrazo" extra is checked; its value, even "", is not
        // inspected. Bundle.getString returns null when the key holds a non-String value, so such
        // intents are rejected as well.
        String isBelrazo = bundle.getString("belrazo", null);
        if (isBelrazo == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + isBelrazo);
            return false;
        }
        return true;
    }

    /**
     * Rejects an intent with an empty or missing action key, and rejects one whose board_id
     * matches the binder that is currently open. Every other intent with an action key is
     * accepted.
     */
    public static boolean isValidBelrazoMessage(Intent intent)
    {
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        String action = extras.getString(ACTION_LOC_KEY);
        // The binder id comes from the "board_id" extra (the BINDER_ID constant), not from a key
        // named binder_id.
        String boardId = intent.getStringExtra(BINDER_ID);
        if(TextUtils.isEmpty(action)) {
            return  false;
        }

        // A null opened binder means nothing is open, so every intent that has an action key
        // passes.
        UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        boolean isSupportedMessage = false;

        // An empty or missing board_id skips the opened-binder comparison entirely, so such
        // intents are always accepted here.
        if(!TextUtils.isEmpty(boardId)) {
            if(openedBinder != null && TextUtils.equals(boardId, openedBinder.getBinderId())) {
                //skip the message if already been opened.
                return isSupportedMessage;
            }
        }

        isSupportedMessage = true;
        return isSupportedMessage;
    }

    /**
     * Does not null-check the intent, so it relies on being called after isBelrazoMessage. An
     * empty or missing "user_id" extra is accepted, because the notification is then treated as
     * belonging to whoever is signed in.
     */
    public static boolean isMyMessage(Intent intent) {
        String userId = intent.getStringExtra("user_id");
        if (!TextUtils.isEmpty(userId)) {
            // A non-empty user_id must equal the last user id exactly. If no last user id is
            // recorded (null), equals returns false, so every intent that carries a user id is
            // rejected.
            if (!userId.equals(ApplicationDelegate.getLastUserId())) {
                Log.w(LOG_TAG, "Get message didn't belong to current logged in user.");
                return false;
            }
        }
        return true;
    }

}

package com.belrazo.binder.sdk;

/**
 * Error Code Definition
 */
public class SDKErrorsCodes {

    /**
     * Codes share no single range or sign: general failures are negative, while manager-specific
     * codes are positive.
     */
    public static final int ErrorNetworkError = 101;

    public static final int ErrorParameter = -1000;

    public static final int ErrorUnknownStatusCode = -3000;

    //AccountManager related error code begin.
    public static final int ErrorAccountManagerInitializedFailed = 600;
    //AccountManager related error code end.

    //MeetSessionManager related error code begin.
    public static final int ErrorMeetJoinFailed = 202;
    public static final int ErrorMeetStartFailed = 201;
    public static final int ErrorMeetGetMembersFailed = 700;
    public static final int ErrorMeetAlreadyStarted = 200;
    public static final int ErrorMeetNoMeetInProgress = 203;
    //MeetSessionManager related error code end.


    //BinderManager related error code begin.
    public static final int ErrorChatCreateFailed = 500;
    public static final int ErrorChatOpenFailed = 501;
    /**
     * Detailed causes extend the parent code by two digits, 501 * 100 + n, giving 50101 to 50105,
     * so code / 100 recovers 501.
     */
    public static final int ErrorChatOpenFailed_BinderIDIsNull = 50101;
    public static final int ErrorChatOpenFailed_BinderNotExist = 50102;
    public static final int ErrorChatOpenFailed_UserOffline = 50103;
    public static final int ErrorChatOpenFailed_UserNotLogin = 50104;

    public static final int ErrorInviteMembersFailed = 502;
    public static final int ErrorChatDeleteSuccess = 504;
    public static final int ErrorChatDeleteFailed = 50401;
    public static final int ErrorChatDeleteFailed_BinderIDIsNull = 50402;
    public static final int ErrorChatGetUIComponentFailed = 505;
    public static final int ErrorChatGetMembersFailed = 506;
    public static final int ErrorChatOpenFailed_BinderIsMeet = 50105;
    public static final int ErrorInviteMeetAttendeesFailed = 503;

    //BinderManager related error code end.

    //UserManager related error code begin.
    public static final int ErrorUserAccountAlreadyExist = 104;
    public static final int ErrorUserAccountSetupFailed = 105;
    public static final int ErrorUserAccountNotLogin = 110;

    public static final int ErrorUpdateUserProfileFailed = 130;
    //UserManager related error code end.

    public static final int ErrorMeetJoinFailed_MemberNumberLimit = 20201;
    /**
     * Member-limit codes follow the same two-digit scheme: 202 gives 20201, 502 gives 50201 and
     * 503 gives 50301.
     */
    public static final int ErrorInviteMembersFailed_MemberNumberLimit = 50201;

    public static final int ErrorInviteMeetAttendeesFailed_MemberNumberLimit = 50301;

    //MessageManager related error code begin.
    public static final int ErrorMessage = 800;
    /**
     * Derived from the group code: 800 * 100 + 1 = 80001, and the empty-message code below is
     * 80002.
     */
    public static final int ErrorMessageNoMeetInProgress = ErrorMessage * 100 + 1;
    public static final int ErrorMessageEmptyMessage = ErrorMessage * 100 + 2;

    //MessageManager related error code end.

}

/*
 * Static helpers that turn a BinderFeed into display data: actor and affected-member names, a
 * numeric sub-type for feeds of type 200, a web page URL and name, the one-line summary of a
 * binder's last activity, file names, comments, and reply counts. Names come from UserNameUtil,
 * except that org (and in some helpers team) members are shown by their team name.
 * getFullFeedContent switches on the feed type and fills localized templates through
 * ApplicationDelegate.getString, reusing the name helpers, getComment and getSubmittedFeedMsg. The
 * class keeps no state, so the methods can be called in any order; feed, page and status codes are
 * compared as bare literals.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderFeedUtil {

    private BinderFeedUtil() {

    }

    /**
     * Looks only at the first page, whatever the feed type: true when that page has type 60.
     * isWebURLFeedWithFeedObject adds a feed-type check; this one is what case 900 of
     * getFullFeedContent uses to choose the pinned-link text.
     */
    public static boolean isWebUrlLFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 60) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" for a null feed; otherwise passes the actor to UserNameUtil. getSubmittedFeedMsg
     * uses it in its default button-click text.
     */
    public static String getActorFirstName(BinderFeed feed) {
        if (feed == null)
            return "";
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    /**
     * The binder must be non-null. It walks UserBinder to InnerBinder to the last feed and returns
     * "" if either link is missing, then reuses the feed overload.
     */
    public static String getActorFirstName(UserBinder binder) {
        InnerBinder entityBinder = binder.getInnerBinder();
        if (entityBinder == null) {
            return "";
        }

        BinderFeed lastFeed = entityBinder.getLastFeed();
        if (lastFeed == null) {
            return "";
        }

        return getActorFirstName(lastFeed);
    }

    /**
     * Requires a non-null feed because the actor is read directly. Callers in this class either
     * check for null first or have already dereferenced the feed.
     */
    public static String getActorFullName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /**
     * Collects first names in the feed's member order, using the team name for org members
     * (team-only members still get a first name here). Null members and empty names are skipped,
     * so the list can be shorter than the member list. A null feed or a null member list gives an
     * empty list. Case 1100 joins the result with ", ".
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed feed) {
        if (feed == null)
            return new ArrayList<String>();

        List<String> effectedUsers = new ArrayList<String>();
        List<BinderMember> members = feed.getEffectedUsers();
        if (members != null) {
            for (BinderMember member : members) {
                if (member == null)
                    continue;
                String memberName = "";
                if (member.isOrg()) {
                    memberName = member.getTeamName();
                } else {
                    memberName = UserNameUtil.getActorFirstName(member);
                }

                if (!TextUtils.isEmpty(memberName))
                    effectedUsers.add(memberName);
            }
        }
        return effectedUsers;
    }

    /**
     * Uses the single affected user, not the list. With no affected user it falls back to the
     * actor's full name, and a null or empty result becomes "" so callers can put it straight into
     * a template.
     */
    public static String getEffectUserName(BinderFeed feed) {
        if (feed == null)
            return "";

        String name = null;
        BinderMember user = feed.getEffectedUser();
        if (user != null) {
            if (user.isOrg()) {
                name = user.getTeamName();
            } else {
                name = UserNameUtil.getActorFullName(user);
            }
        } else {
            name = getActorFullName(feed);
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    /**
     * Reads only element 0 of the affected-member list and returns "" when the list is null or
     * empty. A non-empty name is returned as produced, without the empty-to-"" normalization that
     * getEffectUserName does; it fills the second argument of several role and removal templates.
     */
    public static String getFirstEffectedUserWithFullName(BinderFeed feed) {
        if (feed == null)
            return "";

        String name = "";
        List<BinderMember> members = feed.getEffectedUsers();
        if (members != null && !members.isEmpty()) {
            BinderMember member = members.get(0);
            if (member.isOrg()) {
                name = member.getTeamName();
            } else {
                name = UserNameUtil.getActorFullName(member);
            }
        }

        return name;
    }

    /**
     * Same walk as the first-name variant, but both org and team members are shown by team name
     * and everyone else by full name. getActorName case 500 and getFullFeedContent cases 500 and
     * 502 join the result with ", ".
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        if (feed == null)
            return new ArrayList<String>();

        List<String> effectedUsers = new ArrayList<String>();
        List<BinderMember> members = feed.getEffectedUsers();
        if (members != null) {
            for (BinderMember member : members) {
                if (member == null)
                    continue;
                String memberName = "";
                if (member.isOrg() || member.isTeam()) {
                    memberName = member.getTeamName();
                } else {
                    memberName = UserNameUtil.getActorFullName(member);
                }

                if (!TextUtils.isEmpty(memberName))
                    effectedUsers.add(memberName);
            }
        }
        return effectedUsers;
    }

    /**
     * Returns 0 for a null feed or for any type other than 200. For type 200 the result is 1, 2,
     * 4, 5 or 6, chosen from the resource's file kind, its status and the feed's pages. When the
     * resource is null but a first page exists, no branch below runs and the result stays 0.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        if (feed == null)
            return 0;
        int pageForCreateSubType = 0;
        if (feed.getType() != 200) {
            return pageForCreateSubType;
        }

        if ((feed.getResource() != null || feed.getFirstPage() != null)) {
            BinderResource resource = null;
            BinderPage page = null;
            int status = 0;
            // Only the resource path classifies: the file extension first decides between the
            // image, supported-document and other-file branches.
            if (feed.getResource() != null) {
                resource = feed.getResource();
                status = resource.getStatus();
                String fileName = resource.getName();
                String filenameEx = MimeUtil.getExtension(fileName);
                if (MimeUtil.isImageFile(filenameEx)) {
                    page = feed.getFirstPage();
                    // An image gives 1 if a first page is present or no pages are expected.
                    // Example: no first page and page count 3 with status 30 goes to the next
                    // branch and gives 2; with status 40 it gives 6.
                    if (page != null || feed.getPageCount() == 0) {
                        pageForCreateSubType = 1;
                    } else if (page == null && status != 40) {
                        pageForCreateSubType = 2;
                    } else {
                        pageForCreateSubType = 6;
                    }
                } else if (MimeUtil.isSupportFiletypeInBelrazoPageResource(resource.getName())) {
                    // For supported documents, status 40 wins over any page count.
                    if (40 == status) {
                        pageForCreateSubType = 6;
                    } else if (30 == status || 20 == status) {
                        pageForCreateSubType = 4;
                        int pageCount = feed.getPageCount();
                        // 5 only when every announced page is loaded. Example: page count 4 with 4
                        // pages in the list gives 5; page count 4 with 3 pages, or page count 0,
                        // stays 4.
                        if (pageCount > 0 && pageCount == feed.getPages().size()) {
                            pageForCreateSubType = 5;
                        }
                    } else {
                        pageForCreateSubType = 4;
                    }
                } else {
                    // Files that are neither images nor supported types give 5 when the resource
                    // sequence is non-zero and 4 otherwise.
                    if (resource.getSequence() != 0) {
                        pageForCreateSubType = 5;
                    } else {
                        pageForCreateSubType = 4;
                    }
                }

            }
        } else {
            // A type 200 feed with neither a resource nor a first page gives 1.
            pageForCreateSubType = 1;
        }
        return pageForCreateSubType;
    }

    /**
     * Picks the name shown for the feed by type, and never returns null thanks to the check at the
     * end. Types without a case use the actor's full name.
     */
    public static String getActorName(BinderFeed feed) {
        if (feed == null)
            return "";

        String name = "";

        switch (feed.getType()) {
            // When the actor and the affected user are the same user, or either is missing, the
            // joined affected-member full names are used instead of the actor. Example: affected
            // members A and B give "A, B".
            case 500:
                BinderMember member = feed.getActor();
                BinderMember effectedMember = feed.getEffectedUser();
                if ((member == null) || (effectedMember == null)
                        || StringUtils.equals(member.getUserId(), effectedMember.getUserId())) {
                    List<String> members = getEffectedUsersWithFullName(feed);
                    name = StringUtils.join(members, ", ");
                } else {
                    name = getActorFullName(feed);
                }
                break;
            // Prefers the affected user, shown by team name when it is an org or team; the actor
            // is used only when there is no affected user.
            case 501:
                BinderMember user = feed.getEffectedUser();
                if (user != null) {
                    if (user.isOrg() || user.isTeam()) {
                        name = user.getTeamName();
                    } else {
                        name = UserNameUtil.getActorFullName(user);
                    }
                } else {
                    name = getActorFullName(feed);
                }
                break;
            // These types name the actor itself: its team name when it is an org or team,
            // otherwise its full name. A null actor also takes the full-name path.
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                BinderMember actor = feed.getActor();
                if (actor == null || (!actor.isOrg() && !actor.isTeam())) {
                    name = getActorFullName(feed);
                } else {
                    name = actor.getTeamName();
                }
                break;
            case 610:
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    name = String.format("\"%s\"", todo.getName());
                } else {
                    name = "\"\"";
                }

                break;
            default:
                name = getActorFullName(feed);
                break;
        }

        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        return name;
    }

    /**
     * Unlike isWebUrlLFeed, the first page is read only when the feed's own type or its pinned
     * content type is 200. Type 260 is not accepted here, although the URL and name getters accept
     * it.
     */
    public static boolean isWebURLFeedWithFeedObject(BinderFeed item) {
        if (item == null)
            return false;

        BinderPage page = null;

        if (item.getType() == 200
                || item.getPinnedFeedContentType() == 200) {
            page = item.getFirstPage();
        }

        if (page != null && page.getType() == 60) {
            return true;
        }

        return false;
    }

    /**
     * The item must be non-null. It returns the first page's URL only for feeds whose own or
     * pinned type is 200 or 260 and whose first page has type 60; every other case gives "".
     */
    public static String getWebPageURLWithFeedObject(BinderFeed item) {
        BinderPage page = null;

        if (item.getType() == 200
                || item.getPinnedFeedContentType() == 200
                || item.getType() == 260
                || item.getPinnedFeedContentType() == 260) {
            page = item.getFirstPage();
        }

        if (page != null && page.getType() == 60) {
            return page.getUrl();
        }

        return "";
    }

    /**
     * Uses the same type gate as getWebPageURLWithFeedObject. getFileName calls it after seeing a
     * type-60 first page, but a feed type other than 200 or 260 still makes it return "". An empty
     * page name falls back to BinderPageUtil's default file name.
     */
    private static String getWebPageName(BinderFeed item) {
        BinderPage page = null;

        if (item.getType() == 200
                || item.getPinnedFeedContentType() == 200
                || item.getType() == 260
                || item.getPinnedFeedContentType() == 260) {
            page = item.getFirstPage();
        }

        if (page != null && page.getType() == 60) {

            String name = BinderPageUtil.getPageName(page);

            if (TextUtils.isEmpty(name)) {
                name = BinderPageUtil.getDefaultFileName(page);
            }

            return name;
        }

        return "";
    }

    /**
     * Same UserBinder to InnerBinder to last-feed walk as getActorFirstName(UserBinder); the
     * binder must be non-null, and a missing link gives "".
     */
    public static String getLastFeedContent(UserBinder binder) {
        InnerBinder entityBinder = binder.getInnerBinder();
        if (entityBinder == null) {
            return "";
        }

        BinderFeed lastFeed = entityBinder.getLastFeed();
        if (lastFeed == null) {
            return "";
        }

        return getFullFeedContent(lastFeed);
    }

    /**
     * The binder is resolved up front because cases 1100 and 1110 put its display title into the
     * text. Type 0 returns "" before any name lookup. Otherwise name starts as the actor's full
     * name and is passed as the first template argument; a few cases (610, 623, 804, 900, 1227 and
     * part of 1200) leave it out. Types without a case get the Update_app_to_view_this_message
     * text.
     */
    public static String getFullFeedContent(BinderFeed feed) {
        UserBinder binder = feed.getBinderObject().getUserBinder();
        String name = "";
        int type = feed.getType();

        if (type == 0) {
            return name;
        }

        name = BinderFeedUtil.getActorFullName(feed);

        switch (type) {
            case 100:
                name = ApplicationDelegate.getString(R.string.user_started_this_conversation,
                        name);
                break;
            case 101:
                String binderName = feed.getBinderName();

                name = ApplicationDelegate.getString(R.string.x_renamed_this_binder_to, name, binderName);
                break;
            case 102:
                // A comment with media or a positive media duration uses the BAM template instead
                // of its text. Plain text falls back to the rich text when empty, and a missing
                // comment makes the whole result "".
                BinderComment bc = feed.getBinderComment();

                if (bc != null) {
                    if (bc.hasMedia() || bc.getMediaDuration() > 0) {
                        name = ApplicationDelegate.getString(R.string.BAM, name);
                    } else {
                        String msg = TextUtils.isEmpty(bc.getText()) ? bc.getRichText() : bc
                                .getText();
                        name = ApplicationDelegate.getString(R.string.xxx_said, name, msg);
                    }
                } else {
                    return "";
                }

                break;
            case 104:
                name = ApplicationDelegate.getString(R.string.deleted_a_message_, name);
                break;
            case 200:
            case 201:
                feed.getFileName();
                // The first page's type chooses the "added" template, for example 10 selects
                // added_a_photo and 60 selects added_a_link. Unlisted page types and a missing
                // first page both use added_a_file.
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    switch (page.getType()) {
                        case 0:
                            name = ApplicationDelegate.getString(R.string.added_a_whiteboard, name);
                            break;
                        case 10:
                            name = ApplicationDelegate.getString(R.string.added_a_photo, name);
                            break;
                        case 20:
                            name = ApplicationDelegate.getString(R.string.added_a_note, name);
                            break;
                        case 30:
                            name = ApplicationDelegate.getString(R.string.added_a_video, name);
                            break;
                        case 40:
                            name = ApplicationDelegate.getString(R.string.added_an_audio, name);
                            break;
                        case 60:
                            name = ApplicationDelegate.getString(R.string.added_a_link, name);
                            break;
                        case 70:
                            name = ApplicationDelegate.getString(R.string.recorded_a_video_clip, name);
                            break;
                        case 90:
                            name = ApplicationDelegate.getString(R.string.shared_you_a_location, name);
                            break;
                        default:
                            name = ApplicationDelegate.getString(R.string.added_a_file, name);
                            break;
                    }
                } else {
                    name = ApplicationDelegate.getString(R.string.added_a_file, name);
                }

                break;
            case 230:

                name = ApplicationDelegate.getString(R.string.Msg_Annotate_File, name);
                break;
            case 240:
                name = ApplicationDelegate.getString(R.string.updated_a_Note, name);
                break;
            case 250:
                // Uses the plural template with the count only when more than one file was
                // deleted; counts of 1 or less use the singular text.
                int deleteFileCount = feed.getFileCount();
                if (deleteFileCount > 1) {
                    name = ApplicationDelegate.getString(R.string.deleted_n_files, name,
                            deleteFileCount);
                } else {
                    name = ApplicationDelegate.getString(R.string.deleted_a_file, name);
                }
                break;
            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                // getComment chooses the comment source by feed type. The checks run in order:
                // deleted, then media (shown as the voice-message label), then the comment text
                // from BinderCommentUtil; a missing comment gives "".
                BinderComment comment = getComment(feed);
                if (comment == null) {
                    name = "";
                } else if (comment.isDeleted()) {
                    name = ApplicationDelegate.getString(R.string.deleted_a_message_, name);
                } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                    name = ApplicationDelegate.getString(R.string.commented, name,
                            ApplicationDelegate.getString(R.string.feed_board_comment_voice_message));
                } else {
                    name = ApplicationDelegate.getString(R.string.commented, name,
                            BinderCommentUtil.getComment(comment));
                }
                break;
            case 270:
            case 1202:
                // Includes the new file name only when one is present; otherwise the shorter
                // template without a name is used.
                String feedFileName = feed.getFeedFileName();
                if (!StringUtils.isEmpty(feedFileName)) {
                    name = ApplicationDelegate.getString(R.string.x_renamed_a_file_, name,
                            feedFileName);
                } else {
                    name = ApplicationDelegate.getString(R.string.x_renamed_a_file, name);
                }
                break;
            case 271:
            case 1000:
            case 1010:
                // These types deliberately produce no text.
                name = "";
                break;
            case 272:
                // Puts the moved file's name into the text when there is one; without a name the
                // x_moved_a_file template is used.
                String movedFileNmae = feed.getFileName();
                if (StringUtils.isEmpty(movedFileNmae)) {
                    name = ApplicationDelegate.getString(R.string.x_moved_a_file, name);
                } else {
                    name = ApplicationDelegate.getString(R.string.x_moved_a_file_, name,
                            movedFileNmae);
                }
                break;
            case 300:
                name = ApplicationDelegate.getString(R.string.x_sent_an_email, name);
                break;
            case 500:
                BinderMember joinMember = feed.getActor();
                BinderMember effectedMember = feed.getEffectedUser();
                // Three outcomes: the actor joined by itself (same user, or either member
                // missing); an affected user with login type 100 selects Msg_Add_Bot with
                // getEffectUserName; otherwise the invite template lists every affected member's
                // full name.
                if ((joinMember == null) || (effectedMember == null)
                        || StringUtils.equals(joinMember.getUserId(), effectedMember.getUserId())) {
                    name = ApplicationDelegate.getString(R.string.x_joined, name);
                } else if (effectedMember.getLoginType() == 100) {
                    name = ApplicationDelegate.getString(R.string.Msg_Add_Bot, name, getEffectUserName(feed));
                } else {
                    List<String> members = getEffectedUsersWithFullName(feed);
                    String users = StringUtils.join(members, ", ");
                    name = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, name, users);
                }

                break;
            case 501:
                name = ApplicationDelegate.getString(R.string.x_left, name);
                break;
            case 502:
                List<String> members = getEffectedUsersWithFullName(feed);
                String users = StringUtils.join(members, ", ");
                name = ApplicationDelegate.getString(R.string.x_invite_binder_member, name, users);
                break;
            case 503:
                name = ApplicationDelegate.getString(R.string.x_declined_to_join, name);
                break;
            case 504:
                name = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, name, getFirstEffectedUserWithFullName(feed));
                break;
            case 505:
                name = ApplicationDelegate.getString(R.string.x_remove_binder_member, name, getFirstEffectedUserWithFullName(feed));
                break;
            case 506:
            {
                // Viewer is checked before editor, and an editor who is also a delegate gets the
                // delegate template. Any other role, or a missing affected user, uses the generic
                // x_changed_role text.
                BinderMember effectedUser = feed.getEffectedUser();
                if (effectedUser != null) {
                    if (effectedUser.isViewer()) {
                        name = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, name,
                                getFirstEffectedUserWithFullName(feed));
                    } else if (effectedUser.isEditor()) {
                        int resId = effectedUser.isDelegate() ? R.string.x_changed_role_to_delegate
                                : R.string.x_changed_role_to_editor;
                        name = ApplicationDelegate.getString(resId, name, getFirstEffectedUserWithFullName(feed));
                    } else {
                        name = ApplicationDelegate.getString(R.string.x_changed_role, name, getFirstEffectedUserWithFullName(feed));
                    }
                } else {
                    name = ApplicationDelegate.getString(R.string.x_changed_role, name, getFirstEffectedUserWithFullName(feed));
                }

            }
                break;
            case 600:
            case 627:
            case 740:
                name = ApplicationDelegate.getString(R.string.added_a_to_do, name);
                break;
            case 602:
                name = ApplicationDelegate.getString(R.string.updated_a_to_do, name);
                break;
            case 603:
            case 628:
            case 742:
                name = ApplicationDelegate.getString(R.string.deleted_a_to_do, name);
                break;
            case 604:
            case 624:
                // The assignee comes from the activity flow when there is one, else from the
                // feed's affected user. A null assignee or empty name yields the removed text, and
                // the current user yields the "to you" text.
                BinderFlow activityFlow = feed.getActivityFlow();

                BinderMember assignee;
                if (activityFlow != null) {
                    assignee = activityFlow.getAssignee();
                } else {
                    assignee = feed.getEffectedUser();
                }

                if (assignee == null || TextUtils.isEmpty(assignee.getName())) {
                    name = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo, name);
                } else if (assignee.isMyself()) {
                    name = ApplicationDelegate.getString(R.string.assigned_a_to_do_to_you, name);
                } else {
                    String assignName = UserNameUtil.getActorFullName(assignee);
                    name = ApplicationDelegate.getString(R.string.assigned_a_to_do_to, name, assignName);
                }
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                EntityBase ref = null;
                String refName = null;
                if (feed.getType() == 606) {
                    ref = feed.getTodoReference();
                } else {
                    ref = feed.getFlowReference();
                }

                if (ref != null) {
                    if (ref instanceof FlowReference) {
                        refName = FlowReferenceUtil.getFileName((FlowReference) ref);
                    } else if (ref instanceof BinderReference) {
                        refName = BinderReferenceUtil.getFileName((BinderReference) ref);
                    }
                }

                // Either deleted flag selects the removal template with the file name. Otherwise
                // 606 uses TATM without a file name, while flow types name the file through
                // Msg_Add_File.
                if (feed.isFlowAttachmentDeleted() || feed.isTodoAttachmentDeleted()) {
                    name = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name,
                            name, refName);
                } else {
                    if (feed.getType() == 606) {
                        name = ApplicationDelegate.getString(R.string.TATM, name);
                    } else {
                        name = ApplicationDelegate.getString(R.string.Msg_Add_File, name, refName);
                    }

                }
                break;
            case 607:
            case 622:
                name = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do, name);
                break;
            case 608:
            case 625:
                name = ApplicationDelegate.getString(R.string.completed_a_to_do, name);
                break;
            case 609:
            case 626:
                name = ApplicationDelegate.getString(R.string.reopened_a_to_do, name);
                break;
            case 610:
            case 623:
                BinderTodo bt = feed.getTodo();
                if (bt != null) {
                    name = ApplicationDelegate.getString(R.string.To_do_due_today, bt.getName());
                } else {
                    name = ApplicationDelegate.getString(R.string.To_do_due_today, "");
                }
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:

                name = ApplicationDelegate.getString(R.string.x_added_a_checklist, name);
                break;
            case 700:
                String folderName = feed.getFolderName();
                name = ApplicationDelegate.getString(R.string.x_created_a_folder_, name, folderName);
                break;
            case 701:
                folderName = feed.getFolderName();
                name = ApplicationDelegate.getString(R.string.x_renamed_a_folder_to, name, folderName);
                break;
            case 702:
            case 703:
                folderName = feed.getFolderName();
                name = ApplicationDelegate.getString(R.string.x_deleted_a_folder_, name, folderName);
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                name = ApplicationDelegate.getString(R.string.x_created_a_clip, name);
                break;
            case 800:
                name = ApplicationDelegate.getString(R.string.Msg_Schedule_to_Invite, name, feed.getMeetTopic());
                break;
            case 801:
                name = ApplicationDelegate.getString(R.string.Msg_Reschedule, name, feed.getMeetTopic());
                break;
            case 802:
                name = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Started, name, feed.getMeetTopic());
                break;
            case 803:
                name = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Ended, name, feed.getMeetTopic());
                break;
            case 804:
                name = ApplicationDelegate.getString(R.string.Msg_Recording_Ready, feed.getMeetTopic());
                break;
            case 805:
                name = ApplicationDelegate.getString(R.string.canceled_Meet, name, feed.getMeetTopic());
                break;
            case 806:
                name = ApplicationDelegate.getString(R.string.updated_Meet_name, name, feed.getMeetTopic());
                break;
            case 900:
                if (feed.getPinnedFeedContentType() == 102) {
                    name = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (BinderFeedUtil.isWebUrlLFeed(feed)) {
                    name = ApplicationDelegate.getString(R.string.Pinned_a_link);
                } else {
                    name = ApplicationDelegate.getString(R.string.Pinned_a_file);
                }

                break;
            case 1100:
            {
                // Requesting users are listed by first name. The owner is the feed's delegate
                // member, shown by first name and normalized to "" when absent or empty.
                String requestUsers = StringUtils.join(getEffectedUsersWithFirstName(feed), ", ");

                String ownerName = null;
                BinderMember owner = feed.getDelegate();
                if (owner != null) {
                    ownerName = UserNameUtil.getActorFirstName(owner);
                }
                if (StringUtils.isEmpty(ownerName)) {
                    ownerName = "";
                }

                // Status 10 omits the owner name, 20 and 30 include it, and any other status
                // produces "".
                switch (feed.getStatus()) {
                    case 10:
                        name = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, name,
                                requestUsers, BinderUtil.getDisplayTitle(binder));
                        break;
                    case 20:
                        name = ApplicationDelegate.getString(R.string.FR_invite_approved, name, requestUsers,
                                BinderUtil.getDisplayTitle(binder), ownerName);
                        break;
                    case 30:
                        name = ApplicationDelegate.getString(R.string.FR_invite_rejected, name, requestUsers,
                                BinderUtil.getDisplayTitle(binder), ownerName);
                        break;
                    default:
                        name = "";
                        break;
                }
            }
                break;
            case 1110:
                name = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, name,
                        getFirstEffectedUserWithFullName(feed), BinderUtil.getDisplayTitle(binder));
                break;
            case 1200:
            {
                // The signature file must be non-null because its status is read directly. Status
                // 0 also needs a non-null signee and produces text only once the signee has
                // completed. Status 30 uses the Msg_Sign_Now text without a file name for
                // self-signed feeds, and names only the file otherwise.
                SignatureFile signatureFile = feed.getSignatureFile();
                String signatureFileName = SignUtils.getSignatureFileName(feed);
                switch (signatureFile.getSignStatus()) {
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            name = ApplicationDelegate.getString(R.string.signed_a_document_file_name, name,
                                    signatureFileName);
                        } else {
                            name = "";
                        }
                        break;
                    case 20:
                        name = ApplicationDelegate.getString(R.string.SFM, name, signatureFileName);
                        break;
                    case 30:
                        if (feed.isSelfSigned()) {
                            name = ApplicationDelegate.getString(R.string.Msg_Sign_Now, name);
                        } else {
                            name = ApplicationDelegate.getString(R.string.Msg_Sign_Completed, signatureFileName);
                        }
                        break;
                    case 40:
                        name = ApplicationDelegate.getString(R.string.declined_to_sign_a_document_file_name,
                                name);
                        break;
                    default:
                        name = "";
                        break;
                }
            }
                break;
            case 1201:
            {
                String signatureFileName = SignUtils.getSignatureFileName(feed);
                name = ApplicationDelegate.getString(R.string.deleted, name, signatureFileName);
            }
                break;
            case 1220:
                name = ApplicationDelegate.getString(R.string.Added_Transaction, name);
                break;
            case 1221:
                name = ApplicationDelegate.getString(R.string.Last_Feed_Deleted_Transaction, name);
                break;
            case 1222:
                // Text appears only when a transaction exists and either its status was not
                // updated or there are no steps. The template is filled from the display-status
                // JSON's "text" field; org.json's optString returns "" when that field is missing.
                name = "";
                if (feed.getTransaction() != null) {
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    if (!feed.isTransactionStatusUpdated() || steps == null) {
                        JSONObject json = feed.getTransactionDisplayStatus();
                        if (json != null) {
                            name = ApplicationDelegate.getString(R.string.Transaction_Updated, json.optString("text"));
                        }
                    }
                }
                break;
            case 1225:
                // getSubmittedFeedMsg supplies the button-specific text quoted after the actor's
                // name.
                name = ApplicationDelegate.getString(R.string.xxx_said, name, getSubmittedFeedMsg(feed));
                break;
            case 1227:
                name = ApplicationDelegate.getString(R.string.Transaction_expired);
                break;
            default:
                name = ApplicationDelegate.getString(R.string.Update_app_to_view_this_message);
                break;
        }

        return name;
    }

    /**
     * A type-60 first page short-circuits to the web page name. Otherwise the file is looked up on
     * the feed, then the resource, then the first page, and the first non-null one wins. With no
     * file the result is "".
     */
    public static String getFileName(BinderFeed feed) {
        if (feed == null)
            return "";

        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 60) {
            return getWebPageName(feed);
        }

        String objFilename = "";
        BinderFile file = feed.getFile();
        BinderResource resource = feed.getResource();
        if (file == null && resource != null) {
            file = resource.getFile();
        }

        if (file == null && page != null) {
            file = page.getFile();
        }

        if (file == null)
            return "";

        String name = file.getName();
        if (!TextUtils.isEmpty(name)) {
            objFilename = name;
        } else {
            page = feed.getFirstPage();
            if (page != null && page.getType() == 0) {
                objFilename = ApplicationDelegate.getString(R.string.Whiteboard);
            }
        }

        return objFilename;
    }

    /**
     * Maps the feed type to the matching comment getter; 630, 632, 635, 636 and 637 all read the
     * flow comment, and any other type returns null. The feed must be non-null. These types match
     * the comment cases of getFullFeedContent, plus 102.
     */
    public static BinderComment getComment(BinderFeed feed) {
        int type = feed.getType();
        BinderComment comment = null;
        switch (type) {
            case 102:
                comment = feed.getBinderComment();
                break;
            case 260:
                comment = feed.getPageComment();
                break;
            case 605:
                comment = feed.getTodoComment();
                break;
            case 630:
            case 632:
                comment = feed.getFlowComment();
                break;
            case 635:
                comment = feed.getFlowComment();
                break;
            case 636:
                comment = feed.getFlowComment();
                break;
            case 637:
                comment = feed.getFlowComment();
                break;
            default:
                break;
        }

        return comment;
    }

    /**
     * True only for a type 1200 feed that equals activity under BinderFeed.equals and whose
     * signature file has status 20, the same status getFullFeedContent renders with the SFM
     * template.
     */
    public static boolean isCreatedSignatureActivity(BinderFeed activity, BinderFeed feed) {
        if (null != feed && feed.getType() == 1200 && feed.equals(activity)) {
            SignatureFile ef = feed.getSignatureFile();
            if (null != ef) {
                return (ef.getSignStatus() == 20);
            }
        }
        return false;
    }

    /**
     * Null gives false. Type 1222 qualifies unless only its transaction status was updated, and
     * every other type must be in the fixed list below. The list is kept separately from the
     * getFullFeedContent switch, so adding a type there does not add it here.
     */
    public static boolean isSupportedFlowActivity(BinderFeed feed) {
        int type;
        boolean result = false;
        if (feed != null) {
            type = feed.getType();
            if (type == 1222) {
                result = !feed.isOnlyTransactionStatusUpdated();
            } else if (type == 630 || type == 632 || type == 636 || type == 635 || type == 637 || type == 640
                    || type == 642 || type == 641 || type == 646 || type == 645 || type == 647 || type == 622
                    || type == 623 || type == 624 || type == 625 || type == 626 || type == 627 || type == 628
                    || type == 780 || type == 781 || type == 650 || type == 657 || type == 651 || type == 652
                    || type == 656 || type == 660 || type == 667 || type == 661 || type == 662 || type == 666
                    || type == 670 || type == 677 || type == 671 || type == 672 || type == 676 || type == 720
                    || type == 721 || type == 722 || type == 724 || type == 726 || type == 230 || type == 604
                    || type == 608 || type == 609 || type == 602 || type == 605 || type == 606 || type == 607
                    || type == 610 || type == 802 || type == 803 || type == 806 || type == 805 || type == 801
                    || type == 804 || type == 1200 || type == 1202 || type == 1225 || type == 1227 || type == 260
                    || type == 262 || type == 270 || type == 240 || type == 638 || type == 102 || type == 104) {
                result = true;
            }
        }
        return result;
    }

    public static int getRepliesCommentCount(BinderFeed feed) {
        if (feed == null)
            return 0;

        BinderFlow flow = feed.getFlow();
        BinderTodo bmap = feed.getTodo();
        int cnt = 0;
        if (flow != null) {
            if (flow.getBaseObject() instanceof BinderPage) {
                BinderPage activityPage = feed.getFirstPage();
                if (activityPage != null) {
                    cnt = activityPage.getCommentCount();
                }
            } else {
                cnt = flow.getTotalCommentCount();
            }
        } else if (bmap != null) {
            cnt = bmap.getCommentCount();
        }

        return cnt;
    }

    /**
     * Requires a non-null feed; the VCF check itself is done by BinderFileUtil on the feed's
     * resource.
     */
    public static boolean isVCFFeed(BinderFeed feed) {
        return BinderFileUtil.isVCFFile(feed.getResource());
    }

    /**
     * Only the first step and the first action log are read. The step's actions are searched for
     * the entry whose "id" equals the log's clicked button id, and the first match stops the loop.
     * Example: actions with ids a and b, a clicked id of b, and no "feed_msg" on b give the
     * default text with the actor's first name and b's "text". With no match, or any missing
     * piece, the result is "".
     */
    public static String getSubmittedFeedMsg(BinderFeed feed) {
        String msg = "";
        if (feed != null) {
            List<BinderTransaction.Step> steps = feed.getSteps();
            if (steps != null && steps.size() > 0) {
                BinderTransaction.Step first = steps.get(0);
                if (first != null) {
                    List<BinderTransaction.ActionLog> logs = feed.getStepLogs();
                    if (logs != null && logs.size() > 0) {
                        BinderTransaction.ActionLog log = logs.get(0);
                        JSONArray array = first.getActions();
                        if (array != null && log != null) {
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    if (json != null && StringUtils.equals(log.getClickBtnId(), json.optString("id"))) {
                                        msg = json.optString("feed_msg");
                                        if (StringUtils.isEmpty(msg)) {
                                            msg = ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, BinderFeedUtil.getActorFirstName(feed), json.optString("text", ""));
                                        }
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON read error is only printed, so msg keeps the value set
                                // before the failure, which is "" unless a match was already
                                // found.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return msg;
    }
}

package com.belrazo.sdk.chat.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>Implementation of a Chat backed by a UserBinder.</h1>
 */
public class ChatImpl implements Chat {

    /**
     * Tag shared with the cover download listeners, so their log lines appear under the same name
     * as this class's.
     */
    static final String logTag = Chat.class.getSimpleName();

    /** <p>Chat ID.</p> */
    private final String binderId;

    /** <p>Defines if chat is 1-1 or Group</p> */
    private final boolean individualChat;

    /** <p>Chat Name.</p> */
    private final String topic;

    /** <p>Defines if the current logged in user is Chat owner.</p> */
    private final boolean owner;

    /** <p>Timestamp of the last feed in the chat, or the creation time if there is none.</p> */
    private final long lastFeedTimeStamp;

    /** <p>Number of the unread feeds in this chat.</p> */
    private final int unreadFeedCount;

    /** <p>Last feed in the chat.</p> */
    private final String lastFeedContent;

    /** <p>Member who posted the last feed.</p> */
    private final User lastFeedMember;

    /** <p>Latest updated members.</p> */
    private final List<User> latestUpdatedMembers;

    /** <p>Category of the chat.</p> */
    private final Category category;

    /**
     * Backing binder. Every other field is read from it once in the constructor and never
     * refreshed, so the getters keep returning values from construction time.
     */
    private final UserBinder userBinder;

    /** <p>Number of all todos in this Chat.</p> */
    private final int totalTodosCount;

    /** <p>Number of the open Todos within the Chat.</p> */
    private final int openTodosCount;

    /** <p>Number of the open Todos within the Chat assigned to you.</p> */
    private final int assignToMeTodosCount;

    /** <p>Defines if chat is marked as Favorite</p> */
    private final boolean favorite;

    /** <p>Defines notification state</p> */
    private final boolean mute;

    /** <p>Whether the chat is external</p> */
    private final boolean external;

    /** <p>Whether the invitation to this chat is accepted.</p> */
    private final boolean accepted;

    /** <p>Number of the files waiting for my signature.</p> */
    private final long myTurnSignFilesCount;

    /** <p>Number of the sign files.</p> */
    private final long signFilesCount;

    /** <p>Create timestamp</p> */
    private final long createdTime;

    /** <p>Owner</p> */
    private final User ownerUser;

    /**
     * The binder must be non-null, since every field is read from it here. To see later binder
     * changes, build a new instance.
     */
    public ChatImpl(@NonNull UserBinder binder) {
        userBinder = binder;
        binderId = userBinder.getBinderId();
        individualChat = userBinder.isConversation();
        topic = BinderUtil.getDisplayTitle(userBinder);
        owner = userBinder.isOwner();
        // A last-feed timestamp of zero or below means there is no feed yet, so the creation time
        // is used instead. For example, last feed 0 and created 1500 gives 1500.
        lastFeedTimeStamp =
                userBinder.getLastFeedTimestamp() <= 0 ? userBinder.getCreatedTime() : userBinder
                        .getLastFeedTimestamp();
        unreadFeedCount = userBinder.getUnreadFeedCount();
        lastFeedContent = BinderFeedUtil.getLastFeedContent(userBinder);
        lastFeedMember = DataMapper.getLastFeedMember(userBinder);
        latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(userBinder);
        category = DataMapper.getCategory(userBinder);
        totalTodosCount = userBinder.getTotalTodoCount();
        openTodosCount = userBinder.getOpenedTodoCount();
        assignToMeTodosCount = userBinder.getAssignedToMeTodoCount();

        favorite = userBinder.isFavorite();
        // Any nonzero notification level counts as muted; only level 0 reads as unmuted.
        mute = userBinder.getNotificationLevel() != 0;
        external = userBinder.isExternal();
        // Only status 0 counts as accepted; every other status reports false.
        accepted = userBinder.getStatus() == 0;
        ownerUser = new UserImpl(userBinder.getOwner());
        createdTime = userBinder.getCreatedTime();
        signFilesCount = userBinder.getTotalSignaturesCount();
        myTurnSignFilesCount = userBinder.getWaitingSignaturesCount();
    }

    /**
     * Returns the live binder, unlike the getters below, which return values captured in the
     * constructor.
     */
    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public ChatDetail getChatDetail() {
        // Each call builds a new detail object around this chat.
        return new ChatDetailImpl(this);
    }

    /**
     * <p>Chat ID.</p>
     *
     * @return Chat ID.
     */
    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    /**
     * <p>gets Chat Name.</p>
     *
     * @return Chat Name.
     */
    @Override
    public String getTopic() {
        return topic;
    }

    /**
     * <p>gets Timestamp of the last feed in the chat, or the creation time if there is none.</p>
     *
     * @return Timestamp of the last feed in the chat.
     */
    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    /**
     * <p>gets Number of the unread feeds in this chat.</p>
     *
     * @return Number of the unread feeds in this chat.
     */
    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    /**
     * <p>gets Last feed in the chat.</p>
     *
     * @return Last feed in the chat.
     */
    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    /**
     * <p>gets The member who posted the last feed.</p>
     *
     * @return The member who posted the last feed.
     */
    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    /**
     * Whether this chat is Favorite or not.
     *
     * @return whether this chat is Favorite or not.
     */
    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * <p>gets Number of all todos in this Chat.</p>
     *
     * @return the number of all todos.
     */
    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    /**
     * <p>gets Number of the open todos.</p>
     *
     * @return the number of the open todos.
     */
    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    /**
     * Timestamp when the chat is created.
     * @return the timestamp.
     */
    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Get the owner.
     * @return the owner in the chat.
     */
    @Override
    public User getOwner() {
        return ownerUser;
    }

    /**
     * <p>The function to fetch the cover of a Chat.</p>
     * <p>For a 1-1 chat with 2 members the picture of the other member is fetched, otherwise
     * the thumbnail of the Binder; the path is put in {@link
     * ApiCallback#onCompleted(Object)}.</p>
     *
     * @param apiCallback the callback object.
     */
    @Override
    public void fetchCover(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(logTag, "fetchCover() called with: apiCallback = {}", apiCallback);

        // One listener serves both branches. It also handles the fallback to the branding default
        // cover when the download yields an empty path.
        final EntityBase.OnDownloadListener downloadListener = new CoverDownloadListener(this,
                apiCallback);
        // The other member's picture is used only for a conversation with exactly two members. A
        // one-member conversation and every group chat take the binder thumbnail instead.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            Log.i(logTag, "fetchCover() for 1-1 chat with 2 members");
            List<BinderMember> members = getUserBinder().getInnerBinder().getMembers();
            // The first member that is not the current user is picked. If no such member is found,
            // no download is started.
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    member.downloadPicture4x(downloadListener);
                    break;
                }
            }
        } else {
            //Group/1-1(one member) chat. Try download thumbnail cover path.
            Log.i(logTag, "fetchCover() for 1-1 chat with 1 members or for chat");
            getUserBinder().downloadThumbnailPath(downloadListener);
        }
    }

    /**
     * <p>marks the Chat as read which clears the unreadFeed mark of the Chat.</p>
     *
     * @param apiCallback the callback object.
     */
    @Override
    public void markAsRead(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "markAsRead() called with: apiCallback = {}", apiCallback);

        // Server error codes are converted to SDK codes before reaching the caller.
        getUserBinder().markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "markAsRead: onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);

                // The SDK message is derived from the converted code, so the server's own message
                // appears only in the log.
                int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(
                        convertedErrorCode);
                apiCallback.onError(convertedErrorCode, convertedErrorMessage);
            }
        });
    }

    /**
     * <p>set to Favorite/Normal.</p>
     *
     * @param isFavorite whether the chat becomes Favorite.
     * @param apiCallback the callback object.
     */
    @Override
    public void markAsFavorite(boolean isFavorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite,
                apiCallback);

        // Sends the same request as setFavorite; only the log text differs. The favorite field of
        // this instance is not updated.
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(getUserBinder(), isFavorite,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "markAsFavorite() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag,
                                "markAsFavorite: onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);

                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(
                                convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrorMessage);
                    }
                });
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(logTag, "getTags() called.");

        Map<String, String> extraData = new HashMap<>();
        // The raw cast lets the tag list be read as BinderTag entries. The elements are only
        // type-checked when the loop uses them.
        List<BinderTag> binderTags = (List<BinderTag>) (List) userBinder.getTags();
        for (BinderTag tag : binderTags) {
            try {
                String key = tag.getName();
                // A leading "API_" is stripped, so "API_color" becomes "color". Names without the
                // prefix are kept as they are.
                if (key != null && key.startsWith("API_")) {
                    key = key.substring(key.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                // Tags with a null name or value are skipped. A later tag with the same key
                // overwrites an earlier one, so "API_x" and "x" collide.
                if (key != null && value != null) {
                    extraData.put(key, value);
                }
            } catch (NullPointerException ex) {
                Log.e(logTag, ex.toString());
            }
        }
        return extraData;
    }

    /**
     * Same request as markAsFavorite, using the field directly instead of the getter.
     */
    public void setFavorite(boolean isFavorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "setFavorite() called with favorite = {}, callback = {}.", isFavorite,
                apiCallback);

        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(userBinder, isFavorite,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "setFavorite() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag,
                                "setFavorite() success: errorCode = {}, message = {}",
                                errorCode, errorMessage);

                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(
                                convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrorMessage);
                    }
                });
    }

    @Override
    public void setMute(boolean mute, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "setMute() called with mute = {}, callback = {}.", mute,
                apiCallback);

        // The mute value is passed straight to the interactor. isMute() of this instance keeps its
        // value from construction.
        InteractorFactory.getInstance().makeUserBindersInteractor().mute(userBinder, mute,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "setMute() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag,
                                "setMute() success: errorCode = {}, message = {}",
                                errorCode, errorMessage);

                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(
                                convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrorMessage);
                    }
                });
    }

    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "moveChatTo() called with chat = {}, category = {},  callback = {}",
                getTopic(), category.getName(), apiCallback);

        // Only CategoryImpl instances are accepted; any other Category implementation throws
        // ClassCastException here. The category must also be non-null, because its name is logged
        // first.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().assignToCategory(getUserBinder(), userCategory,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "moveToCategory() success.");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag,
                                "moveToCategory() failed with errorCode = {}, errorMessage = {}",
                                errorCode, errorMessage);

                        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(
                                convertedErrorCode);
                        apiCallback.onError(convertedErrorCode, convertedErrorMessage);
                    }
                });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance is never equal to a ChatImpl.
        // Equality depends only on the backing binder, not on the captured fields.
        if (o == null || ChatImpl.class != o.getClass()) return false;

        ChatImpl chat = (ChatImpl) o;

        return userBinder.equals(chat.userBinder);
    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId='" + binderId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + owner +
                ", mLastFeedTimeStamp=" + lastFeedTimeStamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only the binder id and object id are written; every other field is recomputed when the
     * parcel is read. CREATOR must read these in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable
            .Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            // Read order must match writeToParcel: the id first, then the object id.
            String binderId = in.readString();
            String binderObjectId = in.readString();
            // The rebuilt binder carries only these two ids, and the new ChatImpl derives all its
            // fields from it.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(binderId);
            userBinder.setObjectId(binderObjectId);
            return new ChatImpl(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    /**
     * Writes the bundled default thumbnail into the cache directory on the first call. Later calls
     * reuse that file.
     */
    final String getDefaultCoverPath() {
        Resources res = ApplicationDelegate.getContext().getResources();
        String fileName = ApplicationDelegate.getContext().getCacheDir().getPath() +
                "/default_binder_cover.png";

        File file = new File(fileName);
        // An existing file is returned as is and is never rewritten here.
        if (file.exists()) {
            return fileName;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the compressor ignores the quality value of 100.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.e(logTag, e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                written = false;
            }
        }

        // The path is returned even if the write above failed; an incomplete file is removed so a
        // later call writes it again.
        if (!written) {
            file.delete();
        }
        return fileName;
    }
}

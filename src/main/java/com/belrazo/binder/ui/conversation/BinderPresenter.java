package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for a binder screen. BinderEventListener calls the on*(ActionEvent) methods below when
 * matching bus events arrive. It calls them only on the presenter last given to
 * setActivePresenter, and only while that presenter has not been collected.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {
    void createWhiteboardFile(BinderFolder folder, int width, int height, String pageCode);

    void createVideoFile(ImageProcessor.VideoInfo videoInfo, BinderFolder folder);

    void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder folder);

    void createImageFiles(List<ImageProcessor.BitmapInfo> infoList, BinderFolder folder);

    void importAgentFiles(XeAgent agent, Entry entry);

    boolean handleInviteMembers();

    void startAudioCall();

    boolean hasAddFile();

    List<BinderMember> preScheduleMeet();

    ArrayList<EntityVO> convertToInviteeList();

    void fetchEntityBySequence(String sequence, long meetTime);

    void invite(InviteesVO invitees);

    BinderMember getPeerMember();

    void joinMeet(UserBinder userBinder);

    void startMeet(UserBinder userBinder);

    void fetchOwnerCap();

    void uploadResourceFile(BinderFolder folder, String sourceFilePath, String originalFileName);

    boolean isScheduleMeetEnable();

    boolean isMeetNowEnable();

    boolean isPublicConversation();

    /**
     * These values are used in {@link #setReplaceFileAction(String, int)}
     * to represent the replace file actions.
     */
    public static final int REPLACE_FILE_ACTION_REPLACE = 0;
    public static final int REPLACE_FILE_ACTION_KEEP_BOTH = 1;
    public static final int REPLACE_FILE_ACTION_CANCEL = 2;

    /**
     * Return value for more button click event.
     * True : Handle the more button click event and block other default handling.
     * False : Ignore more button click event and allow other default handling.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder folder);

    void openTodoFlowDetail(@NonNull BinderTodo todo);

    /**
     * Useful when replacing a file with another file with same name or keeping both.
     * @param targetFileId
     * @param action Target replace file action which is can be one of the REPLACE_FILE_ACTION_* constants.
     */
    void setReplaceFileAction(String targetFileId, int action);

    /**
     * Called for upload events only when the event carries arguments. Bus events that came from
     * the meet controller never reach any of these handlers.
     */
    void onUploadResource(ActionEvent event);

    void onSwitchToTodo(ActionEvent event);

    void onDeleteBinderSuccess(ActionEvent event);

    void onRenameBinderSuccess(ActionEvent event);

    void onBinderCoverChangeSuccess(ActionEvent event);

    void onScrollToFeed(ActionEvent event);

    void onImportAgentFile(ActionEvent event);

    void onChatVoiceButtonHold(ActionEvent event);

    void onBinderInitiateAudioCall(ActionEvent actionEvent);

    /**
     * Same shape as createImageFile, plus a name for the created item.
     */
    void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder binderFolder, String binderItemName);

}

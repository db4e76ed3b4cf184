package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<TodoDetailsView, BinderTodo>
                                      implements TodoProfileInteractor.OnTodoProfileCallback {
    /**
     * Package-visible so CopyTodoCallback and MoveDeleteCallback log under the same tag.
     */
    static final String TAG = TodoDetailsPresenterImpl.class.getSimpleName();

    TodoProfileInteractor interactor;
    boolean isMove;

    @Override
    protected boolean isCustomChatContentEnabled(){
        return false;
    }

    private boolean fromMyTodoList = false;

    @Override
    public void onViewCreate(TodoDetailsView v) {
        super.onViewCreate(v);

    }

    /**
     * Order matters: loadChecklists creates the interactor that loadActivities needs, since
     * loadActivities does nothing while the interactor is null.
     */
    private void updateRoleViews() {
        if (mView != null)
            mView.onBinderDataReady(mBaseObject);

        loadChecklists();

        loadActivities();
    }

    /**
     * Any earlier interactor is cleaned up before being replaced, so each load leaves one
     * interactor bound to the current mBaseObject.
     */
    private void loadChecklists() {
        if (mBaseObject != null) {
            if (interactor != null) {
                interactor.cleanup();
            }
            // Creation goes through the package-private, non-final initFlowInteractor, so a
            // subclass in this package can supply another implementation.
            interactor = initFlowInteractor();
            interactor.init(mBaseObject, this);
            interactor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    /**
     * Any list the subscription delivers goes straight to the view; errors are ignored, leaving
     * the list as it was.
     */
    private void loadActivities() {
        if (interactor != null) {
            interactor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    if (mView != null) {
                        mView.setListData(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean favor) {
        super.onBinderLoadSuccess(favor);
        if (fromMyTodoList) {
            final BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mBaseObject.getBinderId());
            todoListInteractor.init(binderObject, null);
            todoListInteractor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);

                    boolean found = false;
                    // Example: with mBaseObject at sequence 7, the first BinderTodo in response
                    // whose sequence is 7 becomes mBaseObject; entries of other AbsTodo types with
                    // sequence 7 are skipped.
                    for (AbsTodo tempTodo : response) {
                        if (tempTodo instanceof BinderTodo && tempTodo.getSequence() == mBaseObject.getSequence()) {
                            mBaseObject = (BinderTodo) tempTodo;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        updateRoleViews();
                    } else {
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            updateRoleViews();
        }
    }

    public void onCommentsCreated(List<BinderComment> comments){

    }

    public void onCommentsUpdated(List<BinderComment> comments){
    }

    public void onCommentsDeleted(List<BinderComment> comments){
    }

    /**
     * Each attachment handler here logs the change and refreshes the whole view; the list itself
     * is not used.
     */
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    public void onTodoUpdated() {
        if (mView != null) {
            mView.updateHeaderView();
            mView.updateUI();
        }
    }

    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }


    /**
     * Reads the time from mBaseObject, so that object must already hold the new reminder when this
     * runs.
     */
    public void onTodoReminderUpdated() {
        if (mView != null) {
            mView.setReminderDate(mBaseObject.getReminderTime());
        }
    }

    /**
     * Progress is shown only when there is an interactor to call. Success hides it on the view and
     * posts an ActionEvent on the shared Otto bus; errors only hide it.
     */
    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        if(interactor!=null){
            showProgress();
            interactor.markCompleted(isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void binder) {

                    if(mView!=null){
                        mView.hideProgress();
                    }
                    // 188: todo completed, 189: todo uncompleted
                    int actionId = isCompleted?188:189;
                    ActionEvent evt = new ActionEvent(actionId);
                    evt.setTag(mBaseObject);
                    BusProvider.getInstance().post(evt);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if(mView!=null){
                        mView.hideProgress();
                    }
                }
            });
        }

    }

    /**
     * As in completeTodo, progress is shown only when a request is actually sent.
     */
    @Override
    public void flagTodo(boolean isFlag){
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if(interactor!=null){
            showProgress();
            interactor.markFlagged(isFlag, this.<Void>getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    TodoProfileInteractor initFlowInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * The interactor is released and nulled before the base cleanup, so the null-checked actions
     * become no-ops afterwards.
     */
    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.cleanup();
    }


    /**
     * First step of copy or move: stores the mode and asks the view to choose a target binder.
     * processEvent continues the flow on an ActionEvent with id 180; if the view is gone, isMove
     * is still set but nothing further happens.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView!= null) {
            mView.selectTargetBinder(isMove);
        }
    }

    public void delete() {
        Log.i(TAG, "delete");
        if(interactor!=null){
            showProgress();
            interactor.deleteTodo(this.<Void>getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Otto subscriber method; only id 180 is handled and other events fall through the switch. For
     * 180, the event source must be a UserBinder or the cast throws ClassCastException.
     */
    @Subscribe
    public void processEvent(ActionEvent evt){
        switch (evt.getId()){
            // copy or move the todo to the selected binder
            case 180:
            {
               showProgress();
               final UserBinder targetBinder = (UserBinder)(evt.getSource());
                Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
               if(interactor!=null){
                   interactor.copyTodo(targetBinder, new CopyTodoCallback(this));
               }
               break;
            }
        }
    }

    /**
     * Progress is shown on the view directly rather than through the presenter's showProgress.
     */
    public void deleteTodoAttachment(BinderReference attachment){
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        if(mView!=null){
            mView.showProgress();
        }
        if(interactor!=null){
            interactor.deleteReference(attachment, this.<Void>getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Results are only logged and no progress is shown. A text comment sends the text and mentions
     * with a null file path and zero duration.
     */
    @Override
    public void sendTextMessage(String format, List<String> mentions) {
        if(interactor!=null){
            interactor.createComment(format, mentions, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}",errorCode, message);
                }
            });
        }
    }

    /**
     * A voice comment sends only the recorded file path and its duration, with text and mentions
     * null.
     */
    @Override
    public void sendVoiceMessage(String filePath, long duration, String hashtag){
        if(interactor!=null){
            interactor.createComment(null, null, filePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}",errorCode, message);
                }
            });
        }
    }

    /**
     * A null or empty path returns before any upload. The upload name is the last path element,
     * e.g. "/sdcard/docs/plan.pdf" gives "plan.pdf". The value returned by uploadResourceFile goes
     * to the inherited handleCreateFileResponse. The callback dismisses the large-file dialog on
     * both outcomes and adds an error dialog on failure.
     */
    @Override
    public void uploadFile(BinderFolder folder, String localPath) {
       if (TextUtils.isEmpty(localPath)) {
           Log.e(TAG, "uploadFile path is null");
           return;
       }

       if (mFileImportInteractor != null) {
           File file = new File(localPath);
           handleCreateFileResponse(mFileImportInteractor.uploadResourceFile(null, localPath, file.getName(), true,
                   null, new Interactor.Callback<BinderFile>() {
               @Override
               public void onCompleted(BinderFile response) {
                   Log.i(TAG, "uploadResourceFile onCompleted");
                   if (mView != null) {
                       mView.dismissLargerFileAlertDialog();
                   }
               }

               @Override
               public void onError(int errorCode, String message) {
                   Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}",errorCode, message);

                   if (mView != null) {
                       mView.dismissLargerFileAlertDialog();
                   }
                   if (mView != null) {
                       mView.showUploadFileErrorDialog(errorCode, message);
                   }
               }
           }));
       }
    }

    /**
     * Files and then pages are merged into one list, which compiles because both are
     * BinderReference subtypes; e.g. two files and one page give three references with the files
     * first. If both inputs are null or empty, nothing is sent and an error is logged.
     */
    @Override
    protected void createAttachments(List<BinderFile> files, List<BinderPage> pages) {
        List<BinderReference> refs = null;
        if (interactor != null) {

            refs = new ArrayList<BinderReference>();
            if (null != files && !files.isEmpty()) {
                for (BinderFile file : files) {
                    refs.add(file);
                }
            }
            if (null != pages && !pages.isEmpty()) {
                for (BinderPage page : pages) {
                    refs.add(page);
                }
            }

            if (refs.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            interactor.createReferences(refs, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * A null feed returns early; the comment edited is feed.getTodoComment(). The interactor is
     * not null-checked here, so this must only be called between loading and cleanup.
     */
    public void updateTodoComment(BinderFeed feed, String json, List<String> mentions){
        if(feed==null)
            return;
        interactor.updateComment(feed.getTodoComment(), json, mentions, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void binder) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * As with updateTodoComment, a null feed returns early and the interactor must exist when this
     * is called.
     */
    public void deleteTodoComment(BinderFeed feed){
        if(feed==null)
            return;
        interactor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * A request is sent only if the assignee really changes. Cases: null while someone is assigned
     * counts as a change; a user equal to the current assignee does not; null when nobody is
     * assigned does not.
     */
    @Override
    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if(interactor==null||mBaseObject==null){
            Log.i(TAG, "assignTo: assignee is not changed!");
            return;
        }
        boolean changed = (newAssignee==null&& mBaseObject.getAssignee()!=null);
        changed = changed||(newAssignee!=null&&!newAssignee.equals(mBaseObject.getAssignee()));
        Log.i(TAG, "assignTo: changed={}", changed);
        if(changed){
            interactor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "assignTo: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Only logs the outcome and does not touch the view; onTodoReminderUpdated is the path shown
     * here that sets the reminder date on the view.
     */
    @Override
    public void setRemindMe(long remindInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", remindInMillis);
        if(interactor!=null){
            interactor.setReminderMe(remindInMillis,new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    /**
     * Success calls hideProgress; errors are only logged.
     */
    @Override
    public void setDueDate(long time) {
        if(interactor!=null){
            interactor.setDueDate(time, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends the name JSON; success is ignored and errors are only logged.
     */
    @Override
    public void updateTodoName(String json, List<String> mentions) {
        if (interactor != null) {
            interactor.updateName(json, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends the note JSON in the same way as updateTodoName, logging only errors.
     */
    @Override
    public void updateTodoDes(String json) {
        if (interactor != null) {
            interactor.updateNote(json, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    public void setFromMytodoList(boolean fromMyTD) {
        fromMyTodoList = fromMyTD;
    }
}

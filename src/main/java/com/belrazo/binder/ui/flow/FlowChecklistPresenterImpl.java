/*
 * Drives the flow checklist screen. initialize registers this object on the event bus and builds
 * an interactor bound to the flow, with this object as both the checklist and the task change
 * callback; initialize must therefore run before onViewCreate or reload, which use the interactor.
 * Loading subscribes to the flow's checklists, tracks only the first, then subscribes to its tasks
 * and hands both to the view. Edit methods call the interactor and report through onEditFailed and
 * onEditSuccess, and a multi-call update counts pending calls so success fires once. cleanup
 * releases the interactor and the bus registration.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the checklist screen in step with the flow's (first) checklist, writes the user's changes,
 * and hands a template chosen on the existing-list screen (event 204) to the view.
 */
public class FlowChecklistPresenterImpl extends MvpPresenterBase<FlowChecklistView, BinderFlow> implements FlowChecklistPresenter,
        BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    private static final String TAG = FlowChecklistPresenterImpl.class.getSimpleName();
    /** Posted by ExistChecklistPresenterImpl with the chosen ChecklistTemplate as source. */
    static final int ACTION_TEMPLATE_SELECTED = 204;

    /**
     * Created in initialize and nulled in cleanup. reload and every edit method dereference it, so
     * they work only between those two calls.
     */
    private BinderFlowInteractor interactor;
    /**
     * The checklist last chosen by reload, or null when the flow has none. The checklist change
     * callbacks compare against it, and onChecklistsCreated reloads only while it is null.
     */
    private BinderChecklist checklist;

    @Override
    public void initialize(BinderFlow flow) {
        super.initialize(flow);
        // Registration lets onTemplateSelected receive the template chosen on the existing-list
        // screen. cleanup undoes it.
        BusProvider.getInstance().register(this);
        interactor = new BinderFlowInteractorImpl();
        // Passing this object for both callback slots routes core changes to the on...Created,
        // Updated and Deleted methods below.
        interactor.init(flow, null, null, this, this);
    }

    @Override
    public void onViewCreate(FlowChecklistView view) {
        super.onViewCreate(view);
        // Each new view triggers a reload, so it receives the current checklist without waiting
        // for a change.
        reload();
    }

    @Override
    public void reload() {
        interactor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
            @Override
            public void onCompleted(List<BinderChecklist> checklists) {
                // Only the first checklist is used. An empty list clears the field and shows the
                // view the empty state.
                checklist = checklists.isEmpty() ? null : checklists.get(0);
                if (checklist == null) {
                    if (mView != null) {
                        mView.setChecklistAndTasks(null, null);
                    }
                    return;
                }
                // Tasks are subscribed only for the chosen checklist, and the view receives the
                // checklist and its tasks together.
                interactor.subscribeChecklistTasks(checklist, new Interactor.Callback<List<ChecklistTask>>() {
                    @Override
                    public void onCompleted(List<ChecklistTask> tasks) {
                        if (mView != null) {
                            mView.setChecklistAndTasks(checklist, tasks);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "subscribeChecklistTasks: errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failures are only logged, and the view keeps whatever it showed before.
                Log.e(TAG, "subscribeChecklists: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Collects task names in list order for createChecklist; a null list gives an empty one. The
     * tasks' mentioned users are not passed on.
     */
    private static List<String> names(List<DecorateChecklistTask> tasks) {
        List<String> names = new ArrayList<>();
        if (tasks != null) {
            for (DecorateChecklistTask task : tasks) {
                names.add(task.getTaskName());
            }
        }
        return names;
    }

    /** Logs an error and tells the view the edit failed, once. */
    private <T> Interactor.Callback<T> editCallback(final boolean[] failed) {
        // failed is a one-element array, so all callbacks of one edit can share and update a
        // single flag from inside anonymous classes. Single-call methods pass a fresh array.
        // Success is not reported by this callback.
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "edit: errorCode={}, message={}", errorCode, message);
                if (!failed[0] && mView != null) {
                    mView.onEditFailed();
                }
                failed[0] = true;
            }
        };
    }

    /** Like editCallback, and tells the view the edit succeeded once every pending call has completed. */
    private <T> Interactor.Callback<T> batchCallback(final boolean[] failed, final int[] pending) {
        // The count is raised when each callback is built, before its interactor call starts, so
        // pending counts calls not yet completed.
        final Interactor.Callback<T> inner = this.<T>editCallback(failed);
        pending[0]++;
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                pending[0]--;
                // Example: a rename plus two new tasks makes pending 1 + 3 = 4. The caller's own
                // decrement brings it to 3, and the third completion reaches 0 and reports
                // success, unless any call failed.
                if (pending[0] == 0 && !failed[0] && mView != null) {
                    mView.onEditSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors do not lower pending, and they set failed, so onEditSuccess cannot fire
                // for this edit afterwards.
                inner.onError(errorCode, message);
            }
        };
    }

    @Override
    public void createCheckList(String name, List<String> mentionedUserIds, List<DecorateChecklistTask> tasks) {
        boolean[] failed = new boolean[1];
        // pending starts at 1 as a guard, so a callback that completes during the call cannot
        // reach 0 and report success before every call is issued. The decrement below releases the
        // guard.
        int[] pending = {1};
        interactor.createChecklist(name, mentionedUserIds, names(tasks), this.<BinderChecklist>batchCallback(failed, pending));
        // Reaches 0 here only if the create call already completed before returning; otherwise its
        // own callback reports success.
        if (--pending[0] == 0 && !failed[0] && mView != null) {
            mView.onEditSuccess();
        }
    }

    @Override
    public void updateCheckListAndSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                                          List<DecorateChecklistTask> addTasks, List<DecorateChecklistTask> updateTasks,
                                          List<DecorateChecklistTask> deletedTasks) {
        boolean[] failed = new boolean[1];
        int[] pending = {1};
        // The checklist itself is updated only when its name changes, so new mentioned users with
        // an unchanged name are not sent.
        if (!name.equals(checklist.getName())) {
            interactor.updateChecklist(checklist, name, mentionedUserIds, this.<Void>batchCallback(failed, pending));
        }
        if (addTasks != null) {
            for (DecorateChecklistTask task : addTasks) {
                interactor.createChecklistTask(checklist, task.getTaskName(), task.getMentionedUserIds(),
                        this.<ChecklistTask>batchCallback(failed, pending));
            }
        }
        if (updateTasks != null) {
            for (DecorateChecklistTask task : updateTasks) {
                interactor.updateChecklistTask(task.getTask(), task.getTaskName(), task.getMentionedUserIds(),
                        this.<Void>batchCallback(failed, pending));
            }
        }
        if (deletedTasks != null) {
            for (DecorateChecklistTask task : deletedTasks) {
                // Rows never created in the core have nothing to delete and are skipped.
                if (task.getTask() != null) {
                    interactor.deleteChecklistTask(task.getTask(), this.<Void>batchCallback(failed, pending));
                }
            }
        }
        // When nothing was sent (same name, and every list empty or null), pending drops from 1 to
        // 0 here and success is reported at once.
        if (--pending[0] == 0 && !failed[0] && mView != null) {
            mView.onEditSuccess();
        }
    }

    @Override
    public void createSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds) {
        // A single call reports only failure, through onEditFailed; onEditSuccess is not called.
        interactor.createChecklistTask(checklist, name, mentionedUserIds, this.<ChecklistTask>editCallback(new boolean[1]));
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist) {
        // Unlike the edit calls, a failure here is only logged and the view is not told.
        interactor.deleteChecklist(checklist, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.onDeleteSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteChecklist: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask task) {
        // A row with no created task sends nothing. The checklist argument is not used in this
        // method.
        if (task.getTask() != null) {
            interactor.deleteChecklistTask(task.getTask(), this.<Void>editCallback(new boolean[1]));
        }
    }

    @Override
    public void completedChecklistTask(DecorateChecklistTask task, boolean completed) {
        if (task.getTask() != null) {
            interactor.completeChecklistTask(task.getTask(), completed, this.<Void>editCallback(new boolean[1]));
        }
    }

    @Override
    public void updateChecklistTask(DecorateChecklistTask task) {
        if (task.getTask() != null) {
            interactor.updateChecklistTask(task.getTask(), task.getTaskName(), task.getMentionedUserIds(),
                    this.<Void>editCallback(new boolean[1]));
        }
    }

    @Subscribe
    public void onTemplateSelected(ActionEvent event) {
        // Other ActionEvents on the bus are ignored. The source is cast to ChecklistTemplate,
        // matching what ExistChecklistPresenterImpl posts.
        if (event.getId() == ACTION_TEMPLATE_SELECTED) {
            if (mView != null) {
                mView.setTemplateData((ChecklistTemplate) event.getSource());
            }
        }
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        // Once a checklist is tracked, newly created ones are ignored. Before that, a reload picks
        // up the first one.
        if (checklist == null) {
            reload();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        // Only changes to the tracked checklist reach the view, matched by BinderChecklist.equals
        // through contains.
        if (mView != null && checklists.contains(checklist)) {
            mView.notifyChecklistUpdated();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        if (mView != null && checklists.contains(checklist)) {
            mView.notifyChecklistDeleted();
        }
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
        if (mView != null) {
            // Task events are passed on without checking which checklist the tasks belong to.
            mView.notifyChecklistTaskAdded(tasks);
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistTaskUpdated(tasks);
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistTaskDeleted(tasks);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The screen cleans its presenter up twice (itself and its base class); once is enough.
        if (interactor != null) {
            // Nulling the interactor makes a second cleanup skip this block, and unregister stays
            // inside it because Otto's Bus.unregister throws for an object that is not registered.
            interactor.cleanup();
            interactor = null;
            BusProvider.getInstance().unregister(this);
        }
    }
}

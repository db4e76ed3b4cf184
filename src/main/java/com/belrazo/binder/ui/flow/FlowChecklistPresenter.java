package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;

import java.util.List;

/**
 * Reads and writes the checklist of a flow. mentionedUserIds: the users named in a text.
 */
public interface FlowChecklistPresenter extends MvpPresenter<FlowChecklistView, BinderFlow> {

    /** Tells the view the checklist and its tasks as they are now. */
    void reload();

    void createCheckList(String name, List<String> mentionedUserIds, List<DecorateChecklistTask> tasks);

    void updateCheckListAndSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                                   List<DecorateChecklistTask> addTasks, List<DecorateChecklistTask> updateTasks,
                                   List<DecorateChecklistTask> deletedTasks);

    void createSubTask(BinderChecklist checklist, String name, List<String> mentionedUserIds);

    void deleteChecklist(BinderChecklist checklist);

    void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask task);

    void completedChecklistTask(DecorateChecklistTask task, boolean completed);

    void updateChecklistTask(DecorateChecklistTask task);
}

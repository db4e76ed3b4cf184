package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The checklist screen of a flow.
 */
public interface FlowChecklistView extends MvpView {

    /** The flow's checklist and its tasks; a null checklist when the flow has none. */
    void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks);

    void onEditSuccess();

    void onEditFailed();

    void onDeleteSuccess();

    void notifyChecklistUpdated();

    void notifyChecklistDeleted();

    void notifyChecklistTaskAdded(List<ChecklistTask> tasks);

    void notifyChecklistTaskUpdated(List<ChecklistTask> tasks);

    void notifyChecklistTaskDeleted(List<ChecklistTask> tasks);

    /** A saved checklist was chosen to fill the new checklist. */
    void setTemplateData(ChecklistTemplate template);
}

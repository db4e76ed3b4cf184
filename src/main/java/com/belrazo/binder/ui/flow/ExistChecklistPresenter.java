package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the saved checklists of a flow's chat and passes the chosen one on.
 */
public interface ExistChecklistPresenter extends MvpPresenter<ExistChecklistView, BinderFlow> {

    void onTemplateSelect(ChecklistTemplate template);
}

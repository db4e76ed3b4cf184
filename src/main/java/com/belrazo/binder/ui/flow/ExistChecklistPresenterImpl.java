/*
 * Loads the saved checklist templates for the flow held as target once a view is created, and
 * hands the list to that view. The template the user picks is posted on the shared event bus as an
 * ActionEvent with id ACTION_TEMPLATE_SELECTED, which FlowChecklistPresenterImpl listens for. A
 * fetch error is only logged, and the view is not told.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Lists the saved checklists of the flow's chat, and posts the chosen one (event 204) to the
 * checklist screen underneath.
 */
public class ExistChecklistPresenterImpl extends MvpPresenterBase<ExistChecklistView, BinderFlow> implements ExistChecklistPresenter {
    private static final String TAG = ExistChecklistPresenterImpl.class.getSimpleName();

    @Override
    public void onViewCreate(ExistChecklistView view) {
        super.onViewCreate(view);
        // A new interactor is made on each view creation and bound only to the flow. The last two
        // nulls sit where FlowChecklistPresenterImpl passes its checklist and task change
        // callbacks, so no change callbacks are given here.
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(mTarget, null, null, null, null);
        interactor.fetchChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
            @Override
            public void onCompleted(List<ChecklistTemplate> templates) {
                // If no view is attached when the result arrives, the list is dropped.
                if (mView != null) {
                    mView.setListData(templates);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchChecklistTemplates: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onTemplateSelect(ChecklistTemplate template) {
        // The template itself is the event source. FlowChecklistPresenterImpl.onTemplateSelected
        // casts it back and hands it to its own view.
        BusProvider.getInstance().post(new ActionEvent(template, FlowChecklistPresenterImpl.ACTION_TEMPLATE_SELECTED));
    }
}

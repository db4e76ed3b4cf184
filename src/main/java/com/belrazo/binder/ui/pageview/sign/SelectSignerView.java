/*
 * View contract the signer presenter drives: it receives the candidate list, the outcome of signee
 * creation, and whether the sign-order update succeeded.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectSignerView extends MvpView {
    public void setUsers(List<UserObject> users);

    public void createSignerSuccess();

    public void createSignerError();

    public void setOrderResult(boolean success);
}

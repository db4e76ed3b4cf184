/*
 * Presenter contract for choosing signers: it binds a SelectSignerView to a BinderObject, takes
 * the target signature file, creates the chosen signees and sets signing order.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface SelectSignerPresenter extends MvpPresenter<SelectSignerView, BinderObject> {

    public void setSignatureFile(SignatureFile file);

    public void createSignees(List<UserObject> signees);

    public void setSignByOrder(boolean signbyOrder);

}

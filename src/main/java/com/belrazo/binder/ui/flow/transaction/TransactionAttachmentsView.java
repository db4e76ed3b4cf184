/*
 * Contract through which the attachments presenter hands the filtered attachment list to the
 * screen.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The view of Transaction Attachments detail.
 */
public interface TransactionAttachmentsView extends MvpView {

    void showAttachmentList(List<EntityBase> attachments);
}

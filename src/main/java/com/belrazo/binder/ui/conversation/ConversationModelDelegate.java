package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * The conversation screen, as the screens inside it ask it to act.
 */
public interface ConversationModelDelegate {

    /** Opens the binder that files were just copied to. */
    void openTargetBinderAfterCopied(UserBinder target);
}

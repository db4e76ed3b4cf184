package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * A {@link BinderFile} by its ids. The sign flag is the caller's: it tells whether the ids are those
 * of a {@link SignatureFile}.
 */
public class BinderFileVO extends EntityVO {
    private boolean signFile;

    public boolean isSignFile() {
        return signFile;
    }

    public void setSignFile(boolean signFile) {
        this.signFile = signFile;
    }

    public void copyFrom(BinderFile file) {
        copyIds(file);
    }

    public BinderFile toBinderFile() {
        return to(new BinderFile());
    }

    public SignatureFile toSignatureFile() {
        return to(new SignatureFile());
    }
}

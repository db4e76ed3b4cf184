// Stand-in for the ActionSheet library (imported as ui.widget.sheet.ActionSheet and, in the
// merged pieces, obfuscated as a.a.a.a_2; not served): a sheet of buttons, one per ActionItem,
// and a cancel button. The builder keeps the library's obfuscated method names, as the first
// commit calls them.
package ui.widget.sheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(FragmentActivity activity, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();
        private String tag;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** Sets the title of the cancel button. */
        public Builder a(String cancelButtonTitle) {
            sheet.cancelButtonTitle = cancelButtonTitle;
            return this;
        }

        /** Sets whether a touch outside the sheet cancels it. */
        public Builder a(boolean cancelableOnTouchOutside) {
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public Builder a(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        /** Sets the buttons, one per item, titled by the item's title resource. */
        public Builder a(List<ActionItem> items) {
            sheet.items = new ArrayList<>(items);
            return this;
        }

        /** Sets the fragment tag. */
        public Builder b(String tag) {
            this.tag = tag;
            return this;
        }

        /** Shows the sheet. */
        public ActionSheet b() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }

    private String cancelButtonTitle;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private List<ActionItem> items = new ArrayList<>();
    private boolean cancelled = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(items.get(i).b());
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setItems(titles, (d, index) -> {
                    cancelled = false;
                    if (listener != null) {
                        listener.onOtherButtonClick(this, index);
                    }
                })
                .setNegativeButton(cancelButtonTitle, null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }
}

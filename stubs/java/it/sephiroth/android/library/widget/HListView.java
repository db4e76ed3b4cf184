// Stand-in for the HListView library (it.sephiroth.android.library.widget, not served): a
// horizontal row of item views with single-choice checking, with the members the first commit
// calls. (OverscrollEffect in the source tree belongs to the same library.)
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private int checkedPosition = AbsListView.INVALID_POSITION;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Nothing in the first commit gives this list an adapter; its items are its child views.
     */
    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            setItemChecked(checkedPosition, false);
        }
    }

    /**
     * In single choice mode checking one item unchecks the others. Checked items are activated.
     */
    public void setItemChecked(int position, boolean value) {
        if (value && choiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        if (value) {
            checkedPosition = position;
        } else if (position == checkedPosition) {
            checkedPosition = AbsListView.INVALID_POSITION;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i == checkedPosition);
        }
    }

    /**
     * Scrolls the row so that the item at the position comes first.
     */
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(child.getLeft(), 0);
        }
    }
}

/*
 * Builds and binds settings-style menu rows. The new*View factories inflate row_cell_menu, or
 * row_cell_header for headers, and set the background and padding for the row's place in a group.
 * They then call newViewWithHolder, which stores a Holder of the row's child views as the tag.
 * bindView later takes that Holder and a CellMenuRowItem and sets padding, label, color, detail
 * text, disclosure, subtitle, icons and an optional switch. Header views have no Holder and are
 * filled by binderHeaderView instead.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ImagePathUtil;
import com.belrazo.sdk.R;

public class CellMenuRowAdapter {
    /**
     * Caches one row's child views so binding does not search the hierarchy again. Its setters
     * skip any view that findViewById did not find.
     */
    public static class Holder {
        public TextView labelView;
        public TextView detailView;
        public TextView subTitleView;
        public ImageView icon;
        public View disclosure;
        public ImageView leftIndicator;
        public ImageView detailIcon;
        public SwitchCompat switchView;

        /**
         * Non-null text is shown in a fixed dark blue, rgb(33, 63, 125); null hides the detail
         * view.
         */
        public void setDetailText(CharSequence detailText) {
            if (detailView != null) {
                if (detailText != null) {
                    detailView.setText(detailText);
                    detailView.setTextColor(Color.rgb(33, 63, 125));
                    detailView.setVisibility(View.VISIBLE);
                } else {
                    detailView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A null name leaves the icon's current image and visibility as they were rather than
         * hiding it.
         */
        public void setIcon(CharSequence iconName) {
            if (icon != null) {
                if (iconName != null) {
                    icon.setImageURI(ImagePathUtil.toUri(iconName.toString()));
                    icon.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setIconRes(int resId) {
            if (icon != null) {
                icon.setImageResource(resId);
            }
        }

        public void showIcon(boolean show) {
            if (icon != null) {
                icon.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        public void setLabelText(String labelText) {
            if (labelView != null) {
                if (labelText != null) {
                    labelView.setText(labelText);
                    labelView.setVisibility(View.VISIBLE);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        public void setSubTitle(CharSequence sub) {
            if (subTitleView != null) {
                if (sub != null) {
                    subTitleView.setText(sub);
                    subTitleView.setVisibility(View.VISIBLE);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
            }
        }

        public void setChecked(boolean checked) {
            if (switchView != null) {
                switchView.setChecked(checked);
            }
        }
    }

    /**
     * Reads the row's mHeaderTitle field directly. The view must come from newHeaderView so that
     * tv_header_title exists.
     */
    public static void binderHeaderView(View view, CellMenuRowItem row) {
        TextView tv = (TextView) view.findViewById(R.id.tv_header_title);
        tv.setText(row.mHeaderTitle);
    }

    /**
     * Horizontal padding is the row's own dimension resource when non-zero, otherwise
     * row_cell_padding. The view's current top and bottom padding are kept, so the vertical
     * padding set by the factory methods survives binding.
     */
    private static void applyPaddingRes(Context context, View view, int paddingRes) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (paddingRes != 0) {
            padding = context.getResources().getDimensionPixelSize(paddingRes);
        }
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        view.setPadding(padding, top, padding, bottom);
    }

    public static void bindView(View view, Holder holder, CellMenuRowItem row, boolean dialog) {
        applyPaddingRes(view.getContext(), view, row.getPaddingResource());

        // The label and disclosure are set again unconditionally further down, so those later
        // lines decide their final state.
        if (row.getProvidedLabel() != null) {
            holder.labelView.setText(row.getProvidedLabel());

            View disclosure = holder.disclosure;
            if (row.isDisclosure()) {
                if (row.getDisclosureResId() != 0) {
                    disclosure.setBackgroundResource(row.getDisclosureResId());
                }
                disclosure.setVisibility(View.VISIBLE);
            } else {
                disclosure.setVisibility(View.GONE);
            }
        }

        // A text color of 0 means none was set, and the label resets to black so a reused view
        // does not keep an older row's color.
        if (row.getTextColor() != 0) {
            holder.labelView.setTextColor(row.getTextColor());
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }

        // Gravity 0 leaves the label's current gravity as is.
        if (row.getGravity() != 0) {
            holder.labelView.setGravity(row.getGravity());
        }
        holder.labelView.setText(row.getProvidedLabel());
        holder.setDetailText(row.getProvidedValue());
        holder.disclosure.setVisibility(row.isDisclosure() ? View.VISIBLE : View.GONE);
        if (row.getDisclosureResId() != 0) {
            holder.disclosure.setBackgroundResource(row.getDisclosureResId());
        }

        holder.setSubTitle(row.getSubTitle());
        if (row.getIconPath() != null) {
            holder.setIcon(row.getIconPath());
        }
        // The icon goes by precedence: resource id, then path, then default resource, else hidden.
        // For example, a row with both an icon resource and a path shows the resource, since
        // setIconRes replaces the image that the earlier setIcon call set.
        if (row.getIconResId() != 0) {
            holder.setIconRes(row.getIconResId());
            holder.showIcon(true);
        } else if (row.getIconPath() != null) {
            holder.setIcon(row.getIconPath());
            holder.showIcon(true);
        } else if (row.getDefaultResId() != 0) {
            holder.setIconRes(row.getDefaultResId());
            holder.showIcon(true);
        } else {
            holder.showIcon(false);
        }

        // A provided icon resource of 0 hides the detail icon; otherwise the icon is shown with
        // that resource as its background.
        if (row.getProvidedIconRes() == 0) {
            holder.detailIcon.setVisibility(View.GONE);
        } else {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailIcon.setBackgroundResource(row.getProvidedIconRes());
        }

        if (row.getWidgetType() == CellMenuRowItem.WidgetType.Switch) {
            holder.switchView.setVisibility(View.VISIBLE);
            // The listener is attached before setChecked, so if the switch's state changes here
            // the listener is called for it. A null listener leaves whatever listener the view
            // already had.
            if (row.getOnCheckedChangeListener() != null) {
                holder.switchView.setOnCheckedChangeListener(row.getOnCheckedChangeListener());
            }
            holder.setChecked(row.isChecked());
        } else {
            holder.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the plain cell background on API 19 and above, plus the same padding as a standalone
     * cell: zero top and row_cell_top_padding at the bottom.
     */
    public static View newBottomView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View root = view.findViewById(R.id.layout_row_cell_menu);

        if (Build.VERSION.SDK_INT >= 19) {
            root.setBackgroundResource(R.drawable.cell);
        }

        applyTopCellPadding(context, view);
        newViewWithHolder(view);
        return view;
    }

    /**
     * Sets horizontal row_cell_padding, zero top padding and row_cell_top_padding as the bottom
     * padding, replacing any existing padding.
     */
    private static void applyTopCellPadding(Context context, View view) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int top = 0;
        int bottom = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        view.setPadding(padding, top, padding, bottom);
    }

    public static View newStandaloneView(Context context) {
        return newTopView(context, true);
    }

    public static View newTopView(Context context) {
        return newTopView(context, false);
    }

    /**
     * A standalone cell gets the cell background on API 19+ and always gets applyTopCellPadding. A
     * non-standalone top cell gets the cell_top background on API 19+, and gets the padding
     * instead only below API 19.
     */
    protected static View newTopView(Context context, boolean standalone) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View root = view.findViewById(R.id.layout_row_cell_menu);
        if (standalone) {
            if (Build.VERSION.SDK_INT >= 19) {
                root.setBackgroundResource(R.drawable.cell);
            }

            applyTopCellPadding(context, view);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                root.setBackgroundResource(R.drawable.cell_top);
            } else {
                applyTopCellPadding(context, view);
            }
        }

        newViewWithHolder(view);
        return view;
    }

    public static View newHeaderView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
        return view;
    }

    /**
     * Decorated row: horizontal row_cell_padding, no vertical padding, and the inner layout's
     * background left as inflated.
     */
    public static View newView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int top = 0;
        int bottom = 0;
        view.setPadding(padding, top, padding, bottom);
        newViewWithHolder(view);
        return view;
    }

    /**
     * Undecorated row: all padding is zero and the inner layout's background is removed.
     */
    public static View newOriginalView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int padding = 0;
        int top = 0;
        int bottom = 0;
        view.setPadding(padding, top, padding, bottom);
        View v = view.findViewById(R.id.layout_row_cell_menu);
        v.setBackgroundResource(0);
        newViewWithHolder(view);
        return view;
    }

    /**
     * Must run on every row view that is later bound as a non-header, since
     * CellMenuPreferenceAdapter.bindView casts the tag to Holder and uses it directly.
     */
    public static void newViewWithHolder(View view) {
        Holder holder = new Holder();
        holder.labelView = (TextView) view.findViewById(R.id.tv_row_label);
        holder.detailView = (TextView) view.findViewById(R.id.tv_row_provided_value);
        holder.disclosure = view.findViewById(R.id.iv_disclosure_row_simple_text);
        holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
        holder.subTitleView = (TextView) view.findViewById(R.id.tv_row_subtitle);
        holder.leftIndicator = (ImageView) view.findViewById(R.id.iv_left_indicator);
        holder.detailIcon = (ImageView) view.findViewById(R.id.iv_provided_icon);
        holder.switchView = (SwitchCompat) view.findViewById(R.id.btn_switch);
        view.setTag(holder);
    }
}

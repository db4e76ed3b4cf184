package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row that binds itself by position and hears clicks on itself. A long press opens the
 * list's context menu unless the row was made without one.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder(View itemView, boolean hasContextMenu) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(v, position);
                }
            }
        });
        itemView.setLongClickable(hasContextMenu);
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View view, int position);
}

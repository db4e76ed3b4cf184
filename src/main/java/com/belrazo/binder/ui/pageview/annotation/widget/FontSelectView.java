/*
 * Shows the fonts from the fontsList string array as a checkable list, with each row drawn in its
 * own typeface, and reports a tapped name to the FontListener. The fontName given at construction
 * only decides which row is checked. A tap does not change it, and TextStyleSelectView builds a
 * new instance each time its popup opens.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.sdk.R;

public class FontSelectView extends LinearLayout {
    private FontListener listener;
    private String fontName;

    private ListView listView;

    public FontSelectView(Context context, String fontName) {
        super(context);
        this.fontName = fontName;
        initList();
    }

    private void initList() {
        listView = new ListView(getContext());
        String[] fontList = getResources().getStringArray(R.array.fontsList);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_checked, fontList) {
                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        // This local name shadows the field, which is why the comparison below
                        // uses FontSelectView.this.fontName.
                        String fontName = getItem(position);
                        View view = super.getView(position, convertView, parent);

                        CheckedTextView checkedTextView =
                                (CheckedTextView) view.findViewById(android.R.id.text1);

                        // Typeface.create looks up the row's text as a family name, so each entry
                        // previews itself.
                        checkedTextView.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
                        // Checked state is set on every call because rows are recycled through
                        // convertView; a null current font name matches no row.
                        if (fontName.equals(FontSelectView.this.fontName)) {
                            checkedTextView.setChecked(true);
                        } else {
                            checkedTextView.setChecked(false);
                        }
                        return view;
                    }
                };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Taps are ignored while no listener is set.
                if (listener != null) {
                    String fontName = adapter.getItem(pos);
                    listener.onFont(fontName);
                }
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(listView, lp);
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }

    public interface FontListener {
        void onFont(String fontName);
    }
}

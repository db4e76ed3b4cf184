// Stand-in for the cards renderer (com.belrazo.cards, not in the project): builds the view of a
// transaction card from its JSON text, one line per top-level value in order, the first in the
// branding colour; text that is not a JSON object is shown as it is.
package com.belrazo.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CardsFactory {

    private static int brandingColor;

    public static void setBrandingColor(int color) {
        brandingColor = color;
    }

    /**
     * @param inFeed   true for the card shown in a chat feed, where each line is kept to one line
     * @param listener the handler of the card's actions; the lines built here have none
     */
    public static View createFeedView(Context context, String card, boolean inFeed, Object listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            JSONObject json = new JSONObject(card);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                Object value = json.get(keys.next());
                if (!(value instanceof JSONObject)) {
                    addLine(layout, String.valueOf(value), inFeed);
                }
            }
        } catch (JSONException e) {
            addLine(layout, card, inFeed);
        }
        return layout;
    }

    private static void addLine(LinearLayout layout, String text, boolean inFeed) {
        TextView line = new TextView(layout.getContext());
        line.setText(text);
        if (inFeed) {
            line.setSingleLine(true);
        }
        if (layout.getChildCount() == 0 && brandingColor != 0) {
            line.setTextColor(brandingColor);
        }
        layout.addView(line);
    }
}

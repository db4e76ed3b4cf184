/*
 * Lists by name the annotation tools a host allows, filtering a fixed table of twelve shape styles
 * by an integer mask from its arguments.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The full list of annotation tools the host allows: tool id n is offered when bit n + 1 of the
 * "extra_annotation_config" mask is set (no mask: all of them).
 */
public class ToolsFragment extends Fragment {
    private static final ShapeDrawStyle[] TOOLS = {ShapeDrawStyle.Points, ShapeDrawStyle.Text,
            ShapeDrawStyle.Highlight, ShapeDrawStyle.ArrowLine, ShapeDrawStyle.Line, ShapeDrawStyle.Ellipse,
            ShapeDrawStyle.Rect, ShapeDrawStyle.AudioBubble, ShapeDrawStyle.Image, ShapeDrawStyle.Eraser,
            ShapeDrawStyle.Select, ShapeDrawStyle.UserPointer};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments or without the key the mask is -1, which shows every tool.
        int mask = getArguments() == null ? -1 : getArguments().getInt("extra_annotation_config", -1);
        List<String> names = new ArrayList<>();
        for (int id = 0; id < TOOLS.length; id++) {
            // The tool id is offset by one bit, so bit 0 is never read: e.g. mask 6 (bits 1 and 2)
            // shows Points and Text only.
            if (mask == -1 || (mask & (1 << (id + 1))) != 0) {
                names.add(TOOLS[id].name());
            }
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}

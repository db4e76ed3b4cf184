package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Regular expressions over BBCode with their replacements, to be applied in order with
 * String.replaceAll: the filter map makes plain text (the tags go, their content stays), the HTML
 * map turns the inline tags into HTML for Html.fromHtml. Only the tags {@link FlexibleRichTextView}
 * shows count; other text in brackets is left alone.
 */
public final class BBCodeMaps {

    private static final String[] TAGS = {"b", "i", "u", "s", "color", "url", "img", "quote", "attach", "button"};

    private static final Map<String, String> FILTER_MAP;
    private static final Map<String, String> HTML_MAP;

    static {
        Map<String, String> filter = new LinkedHashMap<>();
        for (String tag : TAGS) {
            filter.put("(?i)\\[/?" + tag + "(=[^\\]]*)?\\]", "");
        }
        FILTER_MAP = Collections.unmodifiableMap(filter);

        Map<String, String> html = new LinkedHashMap<>();
        html.put("(?i)\\[b\\]", "<b>");
        html.put("(?i)\\[/b\\]", "</b>");
        html.put("(?i)\\[i\\]", "<i>");
        html.put("(?i)\\[/i\\]", "</i>");
        html.put("(?i)\\[u\\]", "<u>");
        html.put("(?i)\\[/u\\]", "</u>");
        html.put("(?i)\\[s\\]", "<strike>");
        html.put("(?i)\\[/s\\]", "</strike>");
        html.put("(?i)\\[color=([^\\]]*)\\]", "<font color=\"$1\">");
        html.put("(?i)\\[/color\\]", "</font>");
        html.put("(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>");
        html.put("(?i)\\[url=([^\\]]*)\\]", "<a href=\"$1\">");
        html.put("(?i)\\[/url\\]", "</a>");
        html.put("\n", "<br>");
        HTML_MAP = Collections.unmodifiableMap(html);
    }

    private BBCodeMaps() {
    }

    /** BBCode to plain text. */
    public static Map<String, String> getFilterMap() {
        return FILTER_MAP;
    }

    /** The inline tags to HTML (the text must be HTML-encoded first). */
    public static Map<String, String> getHtmlMap() {
        return HTML_MAP;
    }
}

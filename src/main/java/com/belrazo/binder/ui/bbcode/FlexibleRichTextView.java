/*
 * Turns a BBCode string into a vertical stack of child views. Every child is rebuilt whenever the
 * text, the button style or the mention highlight changes. render() walks the block tags in order
 * and makes a styled TextView from the text between them and an image, quote, attachment or button
 * from each block. It then appends the YouTube views. Style setters only restyle existing children
 * through the three view lists, so those lists must be refilled on each render. Text children
 * forward taps to this view, whose own listeners report to the OnViewClickListener.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a message written in BBCode, one child view a block: the runs of text ([b] [i] [u] [s]
 * [color=] [url] and bare web addresses) as TextViews; [img]address[/img] an image whose tag is the
 * address; [quote]..[/quote] a quote cut to a few lines that a tap opens and closes;
 * [attach=address]name[/attach] an attachment; [button=value]label[/button] a button whose tag is
 * the value; then a {@link YoutubeView} for each YouTube link in the text. A text ending in
 * {@link #EDIT_TAG} shows "(edited)". Taps go to the {@link OnViewClickListener}; a tap on text
 * counts as a tap on the view itself.
 */
public class FlexibleRichTextView extends LinearLayout {

    /** Buttons drawn as the system draws them, the label as written. */
    public static final int NORMAL_STYLE = 0;

    /** What the chat appends to the text of a changed message. */
    public static final String EDIT_TAG = "~!@#_EDIT_TAG_~!@#";

    /**
     * The tap handler also compares against this count to tell whether a quote is collapsed.
     */
    private static final int COLLAPSED_QUOTE_LINES = 3;
    /**
     * Group 1 is the tag, group 2 the optional value after '=', and group 3 the content. The
     * backreference makes the closing tag match the opening one. The lazy content stops at the
     * first matching close, so a tag of the same kind cannot nest. DOTALL lets a block span
     * several lines.
     */
    private static final Pattern BLOCK = Pattern.compile(
            "\\[(img|quote|attach|button)(?:=([^\\]]*))?\\](.*?)\\[/\\1\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Captures the 11-character video id from youtube.com/watch links, where v= may follow other
     * query parameters, and from youtu.be short links.
     */
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/watch\\?(?:[^\\s\\[\\]]*?&)?v=|youtu\\.be/)([\\w-]{11})");

    public interface OnViewClickListener {
        /** An image; its tag is its address. */
        void onImgClick(ImageView view);

        void onAttClick(Attachment attachment);

        /** A quote was opened (checked) or closed. */
        void onQuoteButtonClick(View view, boolean checked);

        /** A [button]; its tag is its value. */
        void onMxButtonClick(View view);

        void onRootViewClick(View view);

        boolean onRootViewLongClick(View view);
    }

    /**
     * Every TextView made by newTextView, quotes and attachments included, which all take colour,
     * width and link handling.
     */
    private final List<TextView> textViews = new ArrayList<>();
    /**
     * Only the plain text runs. These alone take maxLines and ellipsize, so a quote keeps its own
     * collapse limit.
     */
    private final List<TextView> bodyViews = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private OnViewClickListener listener;
    private String text;
    private int textColor;
    private int linkTextColor;
    /**
     * By default there is no line or width limit. A colour of 0 means the TextView's own colour is
     * left in place.
     */
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private int maxWidth = Integer.MAX_VALUE;
    private int buttonStyle = NORMAL_STYLE;
    private boolean linkClickable;
    private boolean imgClickable;
    private boolean needHighLightMentionMe;

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Taps on text children reach this listener too, through performClick in newTextView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRootViewClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener, the long click is reported as not handled.
                return listener != null && listener.onRootViewLongClick(v);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        // Each child depends on the text, so all of them are rebuilt.
        render();
    }

    public void setTextColor(int color) {
        textColor = color;
        restyle();
    }

    public void setLinkTextColor(int color) {
        linkTextColor = color;
        restyle();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        restyle();
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        restyle();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        restyle();
    }

    public void setMinWidth(int minWidth) {
        setMinimumWidth(minWidth);
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
        // The capitals setting is fixed when a button is made, so the text is rendered again.
        render();
    }

    public void setLinkClickable(boolean clickable) {
        linkClickable = clickable;
        restyle();
    }

    public void setImgClickable(boolean clickable) {
        // Read at tap time, so no restyle is needed.
        imgClickable = clickable;
    }

    /** Whether "@my name" stands out in bold. */
    public void setNeedHighLightMentionMe(boolean highlight) {
        needHighLightMentionMe = highlight;
        // The highlight is added while spans are built, so it needs a full render.
        render();
    }

    private void render() {
        removeAllViews();
        textViews.clear();
        bodyViews.clear();
        imageViews.clear();
        // Null text parses as empty and adds no children at all.
        String source = text == null ? "" : text;
        boolean edited = source.endsWith(EDIT_TAG);
        if (edited) {
            // The marker is stripped before parsing, so it never shows as text and never breaks a
            // block.
            source = source.substring(0, source.length() - EDIT_TAG.length());
        }
        Matcher block = BLOCK.matcher(source);
        int start = 0;
        while (block.find()) {
            // The text before each block becomes its own view, which keeps the children in source
            // order.
            addText(source.substring(start, block.start()), false);
            // The pattern ignores case, so the tag is lowercased for addBlock. For example,
            // '[IMG]x[/IMG]' arrives as 'img'.
            addBlock(block.group(1).toLowerCase(Locale.US), block.group(2), block.group(3));
            start = block.end();
        }
        // An edited text forces the final run, so a view always exists to carry the edit mark.
        // Otherwise last may be null, but then it is not used.
        TextView last = addText(source.substring(start), edited);
        if (edited) {
            // The edit mark is built from a copy of the last view's current spans, which keeps
            // their formatting.
            last.setText(EditTagUtil.getEditTagString(new SpannableStringBuilder(last.getText())));
        }
        // Searches the whole source, blocks included. Each match, repeats too, adds a view after
        // all other children.
        Matcher youtube = YOUTUBE.matcher(source);
        while (youtube.find()) {
            addView(new YoutubeView(getContext(), youtube.group(1)));
        }
    }

    /** A run of text; a blank one only when always is set. */
    private TextView addText(String run, boolean always) {
        // Drops the leading and trailing newlines around blocks so they don't become empty lines.
        // For example, 'hi\n' before an [img] renders as 'hi'.
        run = run.replaceAll("^\\n+|\\n+$", "");
        // Runs of whitespace between blocks are skipped unless the run is forced.
        if (!always && run.trim().isEmpty()) {
            return null;
        }
        TextView view = newTextView(toSpanned(run));
        bodyViews.add(view);
        styleBody(view);
        addView(view);
        return view;
    }

    private void addBlock(String tag, final String value, String content) {
        if ("img".equals(tag)) {
            ImageView image = new ImageView(getContext());
            // The trimmed address is both the tag that onImgClick reads and the URL that Glide
            // loads.
            image.setTag(content.trim());
            image.setAdjustViewBounds(true);
            // maxWidth takes effect only with adjustViewBounds on, which the line above sets, so
            // wide images scale down to the limit.
            image.setMaxWidth(maxWidth);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgClickable && listener != null) {
                        listener.onImgClick((ImageView) v);
                    }
                }
            });
            imageViews.add(image);
            addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            Glide.with(getContext()).load(content.trim()).into(image);
        } else if ("quote".equals(tag)) {
            final TextView quote = newTextView(toSpanned(content.trim()));
            quote.setTypeface(null, Typeface.ITALIC);
            // Indents the quote by 8dp converted to pixels. For example, a density of 2.0 gives 16
            // pixels.
            quote.setPadding(quote.getPaddingLeft() + (int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            quote.setMaxLines(COLLAPSED_QUOTE_LINES);
            quote.setEllipsize(TextUtils.TruncateAt.END);
            quote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens a collapsed quote and collapses an open one. The listener
                    // receives true when the quote was just opened.
                    boolean open = quote.getMaxLines() == COLLAPSED_QUOTE_LINES;
                    quote.setMaxLines(open ? Integer.MAX_VALUE : COLLAPSED_QUOTE_LINES);
                    if (listener != null) {
                        listener.onQuoteButtonClick(v, open);
                    }
                }
            });
            addView(quote);
        } else if ("attach".equals(tag)) {
            // The trimmed content is the shown name. The value is the address after '=', or null
            // when the tag has none.
            final String name = content.trim();
            SpannableString label = new SpannableString(name);
            label.setSpan(new UnderlineSpan(), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView attachment = newTextView(label);
            attachment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttClick(new Attachment(name, value));
                    }
                }
            });
            // When a link colour is set, it replaces the text colour that style() gave the
            // attachment.
            if (linkTextColor != 0) {
                attachment.setTextColor(linkTextColor);
            }
            addView(attachment);
        } else {
            Button button = new Button(getContext());
            button.setText(content.trim());
            // The value after '=' becomes the tag that onMxButtonClick reads; it is null when the
            // tag has no value.
            button.setTag(value);
            // Any style other than NORMAL_STYLE shows the label in capitals.
            button.setAllCaps(buttonStyle != NORMAL_STYLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMxButtonClick(v);
                    }
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView newTextView(CharSequence content) {
        TextView view = new TextView(getContext());
        view.setText(content);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text taps count as taps on the whole view. Quotes and attachments later replace
                // this click handler with their own, but they keep the long-click forwarding.
                performClick();
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick();
            }
        });
        textViews.add(view);
        // Each new view is styled at once, so children made after a setter call match it.
        style(view);
        return view;
    }

    private void restyle() {
        for (TextView view : textViews) {
            style(view);
        }
        for (TextView view : bodyViews) {
            styleBody(view);
        }
        for (ImageView view : imageViews) {
            view.setMaxWidth(maxWidth);
        }
    }

    private void style(TextView view) {
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        if (linkTextColor != 0) {
            view.setLinkTextColor(linkTextColor);
        }
        view.setMaxWidth(maxWidth);
        // Setting a movement method makes a TextView clickable, and removing it turns clicking
        // off. Clickable and long-clickable are restored so the tap forwarding keeps working.
        if (linkClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (view.getMovementMethod() != null) {
            view.setMovementMethod(null);
            view.setClickable(true);
            view.setLongClickable(true);
        }
    }

    private void styleBody(TextView view) {
        // A null ellipsize leaves the view's current setting unchanged.
        view.setMaxLines(maxLines);
        if (ellipsize != null) {
            view.setEllipsize(ellipsize);
        }
    }

    private CharSequence toSpanned(String bbcode) {
        // Encoding first keeps characters such as '<' or '&' from the message literal, so only the
        // tags the map rewrites become markup.
        String html = TextUtils.htmlEncode(bbcode);
        for (Map.Entry<String, String> entry : BBCodeMaps.getHtmlMap().entrySet()) {
            // Entries apply in insertion order, so '[url]x[/url]' is replaced whole before the
            // '[url=' and '[/url]' rules run. Newlines become <br> because Html.fromHtml ignores
            // raw line breaks.
            html = html.replaceAll(entry.getKey(), entry.getValue());
        }
        SpannableStringBuilder spanned = EditTagUtil.setUrlSpan(new SpannableStringBuilder(Html.fromHtml(html)));
        // The highlight is added last, on the final spans, after setUrlSpan has run.
        if (needHighLightMentionMe) {
            highlightMentionOfMe(spanned);
        }
        return spanned;
    }

    private static void highlightMentionOfMe(SpannableStringBuilder text) {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // When there is no current user, or the user has no id, nothing is highlighted.
        if (me == null || me.getId() == null) {
            return;
        }
        String mention = "@" + UserNameUtil.getDisplayName(me);
        String plain = text.toString();
        // Bolds every occurrence and resumes the search past the end of the last one. With the
        // name Ann, 'hi @Ann and @Ann' bolds 3-7 and 12-16. The length check stops a lone '@' from
        // matching.
        for (int i = plain.indexOf(mention); i >= 0 && mention.length() > 1; i = plain.indexOf(mention, i + mention.length())) {
            text.setSpan(new StyleSpan(Typeface.BOLD), i, i + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

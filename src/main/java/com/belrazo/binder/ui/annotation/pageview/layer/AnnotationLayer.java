/*
 * Draws a page's annotation marks and turns touches into new ones. Saved marks come in through
 * addSaved as SVG strings, which fromSvg parses; edits go into drawn, erased and moved, each
 * recorded with UndoRedoManager as an action whose undo and redo change those lists. The owner
 * collects the changes with takeDrawn, takeErased and takeMoved, each of which empties its list.
 * Touches count only while editing with a tool set: drawing tools build a Stroke in current,
 * eraser and select act on the mark under the finger, and text and bubble taps go to the
 * OnPlaceListener. onDraw paints saved marks, then drawn ones, then the stroke in progress and the
 * selection box.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The marks over a page: those saved on it (its elements) and, while editing, those made with the
 * pen, highlighter, line, arrow, oval or rectangle in the colour and width picked, the texts, the
 * speech bubbles and the images put on it. The eraser takes away the mark touched, the select
 * tool moves the mark dragged. Each edit is an action of the UndoRedoManager. A mark is kept as
 * an SVG element, the form the page's elements hold: a path ("M x y L x y ..."), a text, a group
 * of class "bubble" (its tag's type and side, and its text) or an image (a PNG data URL).
 */
public class AnnotationLayer extends View {
    /**
     * Any name="value" pair in the element, nested ones included; for a bubble the fill and
     * font-size come from its inner text, since the group has neither.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    /**
     * The first text content, the part between '>' and "</text>".
     */
    private static final Pattern TEXT = Pattern.compile(">([^<]*)</text>");
    /**
     * Two numbers split by one space, as BubbleMark.toSvg writes them: "translate(12.0 30.5)"
     * gives 12.0 and 30.5.
     */
    private static final Pattern TRANSLATE = Pattern.compile("translate\\(([-\\d.]+) ([-\\d.]+)\\)");

    /** Hears a tap of the text or bubble tool at (x, y) of the layer. */
    public interface OnPlaceListener {
        void onPlace(ShapeDrawStyle tool, float x, float y);
    }

    /**
     * The page's elements in the order added; later ones are drawn on top and are hit first.
     */
    private final List<Mark> saved = new ArrayList<>();
    /**
     * New marks since the last takeDrawn, in the order made.
     */
    private final List<Mark> drawn = new ArrayList<>();
    /** The saved marks erased or moved since editing started. */
    private final List<Mark> erased = new ArrayList<>();
    /**
     * May hold a mark more than once, and drawn marks too; takeMoved keeps only saved marks, one
     * entry per id.
     */
    private final List<Mark> moved = new ArrayList<>();
    /**
     * Shared by every mark; each mark sets style, colour, alpha and width before drawing with it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selection = new Paint();
    private OnPlaceListener placeListener;
    private boolean editing;
    private ShapeDrawStyle tool;
    private int color = Color.BLACK;
    private int strokeWidth = 3;
    /**
     * The stroke between finger down and lift; it joins drawn only on lift.
     */
    private Stroke current;
    private Mark selected;
    /**
     * The gesture's start point: the shape's first corner for a drawing tool, the drag's start for
     * select.
     */
    private float startX;
    private float startY;
    /**
     * The previous event's point, so each select move shifts the mark only by the step since then.
     */
    private float lastX;
    private float lastY;

    public AnnotationLayer(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        selection.setStyle(Paint.Style.STROKE);
        selection.setColor(Color.BLUE);
        selection.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
    }

    public void setOnPlaceListener(OnPlaceListener listener) {
        placeListener = listener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // A selection does not outlive a switch of mode or tool.
        selected = null;
        invalidate();
    }

    public void setTool(ShapeDrawStyle tool) {
        this.tool = tool;
        selected = null;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    /** Shows an element saved on the page (id: the element's). */
    public void addSaved(String id, String svg) {
        Mark mark = fromSvg(svg);
        // fromSvg gives null for an element it does not know, which is then not shown.
        if (mark != null) {
            mark.id = id;
            saved.add(mark);
            invalidate();
        }
    }

    public void clearSaved() {
        // Drawn marks and the undo history stay; only the saved marks and the edits to them are
        // dropped.
        saved.clear();
        erased.clear();
        moved.clear();
        selected = null;
        invalidate();
    }

    /** Puts the text (size in pixels, style of Typeface) with its baseline's start at (x, y). */
    public void addText(float x, float y, String text, float size, int style) {
        // Uses the colour set at that moment, and becomes one undoable edit.
        keep(new TextMark(x, y, text, color, size, style));
    }

    /** Puts the speech bubble of the tag with its top left corner at (x, y). */
    public void addBubble(float x, float y, BubbleTagData tag) {
        // A colour of 0 means black and a size of 0 or less means 16 sp; a size of 12 at scaled
        // density 2 gives 24 px.
        int textColor = tag.mFontColor != 0 ? tag.mFontColor : Color.BLACK;
        float size = tag.mFontSize > 0 ? tag.mFontSize * getResources().getDisplayMetrics().scaledDensity
                : 16 * getResources().getDisplayMetrics().scaledDensity;
        // A voice bubble keeps its voice path and no text, a text bubble no voice path; that null
        // decides the art and the data-voice attribute.
        keep(new BubbleMark(getContext(), x, y, tag.mResIndex, tag.mIsFlip, tag.mIsVoice ? tag.mVoicePath : null,
                tag.mIsVoice ? "" : tag.mTextString, textColor, size));
    }

    /** Puts the picture centred at (x, y), at most a third of the layer wide. */
    public void addImage(float x, float y, Bitmap picture) {
        // The picture's own width, capped at a third of the layer; the floor of 3 keeps the cap at
        // least 1 px before layout. A 600 x 400 picture on a 900 px layer becomes 300 x 200, its
        // top left at (x - 150, y - 100).
        float width = Math.min(picture.getWidth(), Math.max(getWidth(), 3) / 3f);
        float height = width * picture.getHeight() / picture.getWidth();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        keep(new ImageMark(x - width / 2, y - height / 2, width, height,
                Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
    }

    /** @return the marks made since editing started, as SVG, and forgets them */
    public List<String> takeDrawn() {
        List<String> svgs = new ArrayList<>();
        for (Mark mark : drawn) {
            // toSvg uses the mark's position now, so a drawn mark that was moved comes out where
            // it ended.
            svgs.add(mark.toSvg());
        }
        drawn.clear();
        invalidate();
        return svgs;
    }

    /** @return the ids of the saved elements erased since editing started, and forgets them */
    public List<String> takeErased() {
        List<String> ids = new ArrayList<>();
        for (Mark mark : erased) {
            ids.add(mark.id);
        }
        erased.clear();
        return ids;
    }

    /** @return the saved elements moved since editing started (id to new SVG), and forgets them */
    public Map<String, String> takeMoved() {
        // Keeps the order of the moves; a mark moved twice gets one entry with its latest SVG.
        Map<String, String> svgs = new LinkedHashMap<>();
        for (Mark mark : moved) {
            // Drawn marks are left out because takeDrawn reports them, and an erased saved mark is
            // no longer in saved.
            if (saved.contains(mark)) {
                svgs.put(mark.id, mark.toSvg());
            }
        }
        moved.clear();
        return svgs;
    }

    private boolean isDrawingTool() {
        return tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight || tool == ShapeDrawStyle.Line
                || tool == ShapeDrawStyle.ArrowLine || tool == ShapeDrawStyle.Ellipse || tool == ShapeDrawStyle.Rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing || tool == null) {
            // Returning false leaves the touch to the views under the layer.
            return false;
        }
        if (isDrawingTool()) {
            return draw(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (tool) {
            case Text:
            case AudioBubble:
                // The text or bubble is placed where the finger lifts.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && placeListener != null) {
                    placeListener.onPlace(tool, x, y);
                }
                break;
            case Eraser:
                // Down and every move erase the topmost mark under the finger, so a drag can erase
                // several.
                if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                    erase(markAt(x, y));
                }
                break;
            case Select:
                select(event, x, y);
                break;
            default:
                // Image, LaserPointer and UserPointer are not handled here, and the touch is not
                // taken.
                return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // the pager does not take the touch for a swipe
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private boolean draw(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the pager does not take the stroke for a swipe
                getParent().requestDisallowInterceptTouchEvent(true);
                // The highlighter is half opaque, the other tools fully; colour and width are
                // copied now, so a later setColor or setStrokeWidth does not change this stroke.
                current = new Stroke(color, strokeWidth, tool == ShapeDrawStyle.Highlight ? 0.5f : 1f);
                startX = x;
                startY = y;
                current.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    // No stroke was started by a finger down in this layer, so the event is not
                    // taken.
                    return false;
                }
                // Freehand tools add each point; shapes are rebuilt from the start point to the
                // finger on every event.
                if (tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight) {
                    current.lineTo(x, y);
                } else {
                    current.shape(tool, startX, startY, x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only on lift does the stroke become a kept mark with its undo action.
                    keep(current);
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** The topmost mark at (x, y), or null. */
    private Mark markAt(float x, float y) {
        // Drawn marks are searched first because they are painted over the saved ones, each list
        // from the top down.
        for (int i = drawn.size() - 1; i >= 0; i--) {
            if (drawn.get(i).hit(x, y)) {
                return drawn.get(i);
            }
        }
        for (int i = saved.size() - 1; i >= 0; i--) {
            if (saved.get(i).hit(x, y)) {
                return saved.get(i);
            }
        }
        return null;
    }

    private void erase(final Mark mark) {
        if (mark == null) {
            return;
        }
        // The list and index are kept so undo puts the mark back where it was; Math.min keeps the
        // index in range if the list has since shrunk, e.g. index 5 in a list of 3 appends at 3.
        final List<Mark> from = drawn.contains(mark) ? drawn : saved;
        final int index = from.indexOf(mark);
        UndoRedoManager.Action action = new UndoRedoManager.Action() {
            @Override
            public void undo() {
                from.add(Math.min(index, from.size()), mark);
                // Also runs for a drawn mark, where it changes nothing.
                erased.remove(mark);
                invalidate();
            }

            @Override
            public void redo() {
                from.remove(mark);
                // Only saved marks are reported as erased; an erased drawn mark simply leaves
                // takeDrawn.
                if (from == saved) {
                    erased.add(mark);
                }
                invalidate();
            }
        };
        // The erase is applied through redo, so doing and redoing share one code path.
        action.redo();
        UndoRedoManager.getInstance().record(action);
    }

    /** Picks the mark touched and drags it; the move is one edit. */
    private void select(MotionEvent event, float x, float y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // May be null when nothing is under the finger; the rest of the drag then moves
                // nothing.
                selected = markAt(x, y);
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    selected.offset(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selected != null) {
                    selected.offset(x - lastX, y - lastY);
                    // The whole drag, start to lift, is one undo step: down at (10, 10) and lift
                    // at (40, 25) records (30, 15).
                    recordMove(selected, x - startX, y - startY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
    }

    private void recordMove(final Mark mark, final float dx, final float dy) {
        // A tap that does not move records nothing and does not mark the element as moved.
        if (dx == 0 && dy == 0) {
            return;
        }
        // Undo does not take it out, so after an undo takeMoved still reports the mark, at its
        // restored place.
        moved.add(mark);
        UndoRedoManager.getInstance().record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                mark.offset(-dx, -dy);
                invalidate();
            }

            @Override
            public void redo() {
                mark.offset(dx, dy);
                invalidate();
            }
        });
    }

    private void keep(final Mark mark) {
        // Added at once; redo adds it at the end of the list again.
        drawn.add(mark);
        invalidate();
        UndoRedoManager.getInstance().record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                drawn.remove(mark);
                invalidate();
            }

            @Override
            public void redo() {
                drawn.add(mark);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The painting order is the stacking order: saved below drawn, the stroke in progress on
        // top.
        for (Mark mark : saved) {
            mark.draw(canvas, paint);
        }
        for (Mark mark : drawn) {
            mark.draw(canvas, paint);
        }
        if (current != null) {
            current.draw(canvas, paint);
        }
        if (editing && selected != null) {
            // The dashed box appears only while editing.
            canvas.drawRect(selected.bounds(), selection);
        }
    }

    private static String escape(String text) {
        // The ampersand is replaced first and restored last, so entities added here are not
        // escaped again: "a<b" becomes "a&lt;b" and back.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    /** The mark of an element written by toSvg, or null for another element. */
    private Mark fromSvg(String svg) {
        if (svg == null) {
            return null;
        }
        Map<String, String> a = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(svg);
        while (m.find()) {
            // The first value of a name wins, so a group's own attributes come before those of its
            // inner text.
            if (!a.containsKey(m.group(1))) {
                a.put(m.group(1), m.group(2));
            }
        }
        Matcher text = TEXT.matcher(svg);
        // An element without text gets an empty content.
        String content = text.find() ? unescape(text.group(1)) : "";
        if (svg.startsWith("<path")) {
            return Stroke.fromSvg(a);
        } else if (svg.startsWith("<text")) {
            // The two style bits combine: bold and italic give BOLD | ITALIC.
            int style = ("bold".equals(a.get("font-weight")) ? Typeface.BOLD : 0)
                    | ("italic".equals(a.get("font-style")) ? Typeface.ITALIC : 0);
            return new TextMark(number(a, "x"), number(a, "y"), content, Color.parseColor(a.get("fill")),
                    number(a, "font-size"), style);
        } else if (svg.startsWith("<g") && "bubble".equals(a.get("class"))) {
            // A bubble without a translate position cannot be placed, so it is dropped.
            Matcher at = TRANSLATE.matcher(a.get("transform"));
            if (!at.find()) {
                return null;
            }
            return new BubbleMark(getContext(), Float.parseFloat(at.group(1)), Float.parseFloat(at.group(2)),
                    (int) number(a, "data-type"), "true".equals(a.get("data-flip")), a.get("data-voice"), content,
                    Color.parseColor(a.get("fill")), number(a, "font-size"));
        } else if (svg.startsWith("<image")) {
            String href = a.get("href");
            // The base64 data is all that follows the first comma of the data URL.
            return new ImageMark(number(a, "x"), number(a, "y"), number(a, "width"), number(a, "height"),
                    href.substring(href.indexOf(',') + 1));
        }
        return null;
    }

    private static float number(Map<String, String> attributes, String name) {
        // A missing attribute gives null, which Float.parseFloat rejects with an exception.
        return Float.parseFloat(attributes.get(name));
    }

    /** One mark on the page; id is the element's id once saved. */
    private abstract static class Mark {
        String id;

        abstract void draw(Canvas canvas, Paint paint);

        abstract RectF bounds();

        abstract void offset(float dx, float dy);

        abstract String toSvg();

        boolean hit(float x, float y) {
            RectF area = new RectF(bounds());
            // Bounds grown by 20 px on each side, so thin strokes and small texts are easy to
            // touch.
            area.inset(-20, -20);
            return area.contains(x, y);
        }
    }

    /** A mark placed at (x, y), which a move shifts. */
    private abstract static class PlacedMark extends Mark {
        float x;
        float y;

        PlacedMark(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        void offset(float dx, float dy) {
            x += dx;
            y += dy;
        }
    }

    /** A stroke: its path on the view and its SVG path data. */
    private static final class Stroke extends Mark {
        final int color;
        final float width;
        final float opacity;
        final Path path = new Path();
        /** The path's commands: 'M' or 'L', x, y. */
        final List<float[]> points = new ArrayList<>();

        Stroke(int color, float width, float opacity) {
            this.color = color;
            this.width = width;
            this.opacity = opacity;
        }

        void moveTo(float x, float y) {
            path.moveTo(x, y);
            // The command letter is kept as a float and cast back to a char by toSvg.
            points.add(new float[]{'M', x, y});
        }

        void lineTo(float x, float y) {
            path.lineTo(x, y);
            points.add(new float[]{'L', x, y});
        }

        /** Redraws the stroke as the tool's shape from (x0, y0) to (x1, y1). */
        void shape(ShapeDrawStyle tool, float x0, float y0, float x1, float y1) {
            // The previous shape is thrown away, so only the latest finger position counts.
            path.reset();
            points.clear();
            if (tool == ShapeDrawStyle.Rect) {
                moveTo(x0, y0);
                lineTo(x1, y0);
                lineTo(x1, y1);
                lineTo(x0, y1);
                lineTo(x0, y0);
            } else if (tool == ShapeDrawStyle.Ellipse) {
                // The ellipse fits the box from the start to the finger, as 36 lines of 10 degrees
                // each starting at its right edge: from (0, 0) to (100, 50) the centre is (50, 25)
                // and the radii 50 and 25.
                float cx = (x0 + x1) / 2;
                float cy = (y0 + y1) / 2;
                moveTo(x1, cy);
                for (int i = 1; i <= 36; i++) {
                    double a = Math.PI * i / 18;
                    lineTo(cx + (x1 - cx) * (float) Math.cos(a), cy + (y1 - cy) * (float) Math.sin(a));
                }
            } else {
                moveTo(x0, y0);
                lineTo(x1, y1);
                if (tool == ShapeDrawStyle.ArrowLine) {
                    double angle = Math.atan2(y1 - y0, x1 - x0);
                    // The head's barbs are four widths long, at 30 degrees on each side of the
                    // line pointing back: width 3 gives 12 px.
                    float head = width * 4;
                    lineTo(x1 - head * (float) Math.cos(angle - Math.PI / 6), y1 - head * (float) Math.sin(angle - Math.PI / 6));
                    // Back at the tip, so the second barb also starts there.
                    moveTo(x1, y1);
                    lineTo(x1 - head * (float) Math.cos(angle + Math.PI / 6), y1 - head * (float) Math.sin(angle + Math.PI / 6));
                }
            }
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            // The alpha is set after the colour because setColor replaces the alpha too.
            paint.setAlpha(Math.round(opacity * 255));
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }

        @Override
        RectF bounds() {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            return bounds;
        }

        @Override
        void offset(float dx, float dy) {
            path.offset(dx, dy);
            for (float[] point : points) {
                // The point list moves with the path so toSvg writes the new coordinates.
                point[1] += dx;
                point[2] += dy;
            }
        }

        @Override
        String toSvg() {
            StringBuilder data = new StringBuilder();
            for (float[] point : points) {
                // One decimal with a point whatever the locale, and the letter glued to x ("M10.0
                // 20.0 L30.0 40.0"), which fromSvg relies on.
                data.append(String.format(Locale.US, "%c%.1f %.1f ", (char) point[0], point[1], point[2]));
            }
            return String.format(Locale.US,
                    "<path d=\"%s\" stroke=\"#%06X\" stroke-opacity=\"%.1f\" stroke-width=\"%.1f\" fill=\"none\"/>",
                    data.toString().trim(), color & 0xFFFFFF, opacity, width);
        }

        static Stroke fromSvg(Map<String, String> a) {
            // Missing attributes give black, width 1 and full opacity.
            Stroke stroke = new Stroke(a.containsKey("stroke") ? Color.parseColor(a.get("stroke")) : Color.BLACK,
                    a.containsKey("stroke-width") ? number(a, "stroke-width") : 1f,
                    a.containsKey("stroke-opacity") ? number(a, "stroke-opacity") : 1f);
            // A missing "d" becomes "null", one token, so the loop does not run and the stroke is
            // empty.
            String[] numbers = String.valueOf(a.get("d")).trim().split("\\s+");
            // Tokens come in pairs, "M10.0" then "20.0"; an odd last token is skipped.
            for (int i = 0; i + 1 < numbers.length; i += 2) {
                float x = Float.parseFloat(numbers[i].substring(1));
                float y = Float.parseFloat(numbers[i + 1]);
                // Any letter other than M is taken as a line.
                if (numbers[i].charAt(0) == 'M') {
                    stroke.moveTo(x, y);
                } else {
                    stroke.lineTo(x, y);
                }
            }
            return stroke;
        }
    }

    /** A text, its baseline starting at (x, y). */
    private static final class TextMark extends PlacedMark {
        final String text;
        final int color;
        final float size;
        final int style;

        TextMark(float x, float y, String text, int color, float size, int style) {
            super(x, y);
            this.text = text;
            this.color = color;
            this.size = size;
            this.style = style;
        }

        private void apply(Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setTextSize(size);
            paint.setTypeface(Typeface.defaultFromStyle(style));
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            apply(paint);
            canvas.drawText(text, x, y, paint);
            // Resets the shared paint's typeface for the marks drawn next.
            paint.setTypeface(null);
        }

        @Override
        RectF bounds() {
            Paint paint = new Paint();
            apply(paint);
            // Rough box: one text size above the baseline, a quarter below, and the measured
            // width.
            return new RectF(x, y - size, x + paint.measureText(text), y + size / 4);
        }

        @Override
        String toSvg() {
            return String.format(Locale.US, "<text x=\"%.1f\" y=\"%.1f\" fill=\"#%06X\" font-size=\"%.1f\"%s%s>%s</text>",
                    x, y, color & 0xFFFFFF, size, (style & Typeface.BOLD) != 0 ? " font-weight=\"bold\"" : "",
                    (style & Typeface.ITALIC) != 0 ? " font-style=\"italic\"" : "", escape(text));
        }
    }

    /** A speech bubble of the tag editor's art (type, side), with its text, its corner at (x, y). */
    private static final class BubbleMark extends PlacedMark {
        final Drawable art;
        final int type;
        final boolean flip;
        final String voicePath;
        final TextMark text;

        BubbleMark(Context context, float x, float y, int type, boolean flip, String voicePath, String text,
                   int textColor, float size) {
            super(x, y);
            this.type = type;
            this.flip = flip;
            this.voicePath = voicePath;
            int[][] art = voicePath != null ? TagsEditFragment.VOICE_TAG_RES_ARRAY : TagsEditFragment.TEXT_TAG_RES_ARRAY;
            // The art's row is chosen by the side and its column by the type; mutate keeps this
            // drawable's state from being shared with others of the same resource.
            this.art = context.getResources().getDrawable(art[flip ? 1 : 0][type]).mutate();
            // The text starts one size right of the corner, its baseline two sizes down.
            this.text = new TextMark(x + size, y + size * 2, text, textColor, size, Typeface.NORMAL);
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            RectF bounds = bounds();
            art.setBounds(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right),
                    Math.round(bounds.bottom));
            art.draw(canvas);
            text.draw(canvas, paint);
        }

        @Override
        RectF bounds() {
            RectF words = text.bounds();
            // At least the art's own size; wider when the text plus one size on each side needs
            // it, and at least three sizes high.
            float width = Math.max(art.getIntrinsicWidth(), words.width() + text.size * 2);
            float height = Math.max(art.getIntrinsicHeight(), text.size * 3);
            return new RectF(x, y, x + width, y + height);
        }

        @Override
        void offset(float dx, float dy) {
            super.offset(dx, dy);
            text.offset(dx, dy);
        }

        @Override
        String toSvg() {
            // %b writes true or false, which fromSvg reads back with "true".equals.
            return String.format(Locale.US, "<g class=\"bubble\" data-type=\"%d\" data-flip=\"%b\"%s "
                            + "transform=\"translate(%.1f %.1f)\"><text fill=\"#%06X\" font-size=\"%.1f\">%s</text></g>",
                    type, flip, voicePath != null ? " data-voice=\"" + escape(voicePath) + "\"" : "", x, y,
                    text.color & 0xFFFFFF, text.size, escape(text.text));
        }
    }

    /** A picture (PNG, base64) in the rectangle at (x, y). */
    private static final class ImageMark extends PlacedMark {
        final String png;
        final Bitmap picture;
        final float width;
        final float height;

        ImageMark(float x, float y, float width, float height, String png) {
            super(x, y);
            this.width = width;
            this.height = height;
            this.png = png;
            byte[] bytes = Base64.decode(png, Base64.NO_WRAP);
            // decodeByteArray gives null for bytes it cannot decode, and draw then skips the
            // picture.
            picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            if (picture != null) {
                // Full alpha, since the previous mark may have left a lower one on the shared
                // paint.
                paint.setAlpha(255);
                canvas.drawBitmap(picture, null, bounds(), paint);
            }
        }

        @Override
        RectF bounds() {
            return new RectF(x, y, x + width, y + height);
        }

        @Override
        String toSvg() {
            return String.format(Locale.US, "<image x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\" "
                    + "href=\"data:image/png;base64,%s\"/>", x, y, width, height, png);
        }
    }
}

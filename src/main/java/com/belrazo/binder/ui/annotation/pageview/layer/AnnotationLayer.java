package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The strokes over a page: those saved on it (its elements) and, while editing, those drawn with
 * the pen, highlighter, line, arrow, oval or rectangle in the colour and width picked. Each
 * stroke drawn is an edit of the UndoRedoManager. A stroke is kept as an SVG path ("M x y L x y
 * ..."), the form the page's elements hold.
 */
public class AnnotationLayer extends View {
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private final List<Stroke> saved = new ArrayList<>();
    private final List<Stroke> drawn = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean editing;
    private ShapeDrawStyle tool;
    private int color = Color.BLACK;
    private int strokeWidth = 3;
    private Stroke current;
    private float startX;
    private float startY;

    public AnnotationLayer(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setTool(ShapeDrawStyle tool) {
        this.tool = tool;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    /** Shows a stroke saved on the page. */
    public void addSaved(String svg) {
        Stroke stroke = Stroke.fromSvg(svg);
        if (stroke != null) {
            saved.add(stroke);
            invalidate();
        }
    }

    public void clearSaved() {
        saved.clear();
        invalidate();
    }

    /** @return the strokes drawn since editing started, as SVG, and forgets them */
    public List<String> takeDrawn() {
        List<String> svgs = new ArrayList<>();
        for (Stroke stroke : drawn) {
            svgs.add(stroke.toSvg());
        }
        drawn.clear();
        invalidate();
        return svgs;
    }

    private boolean isDrawingTool() {
        return tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight || tool == ShapeDrawStyle.Line
                || tool == ShapeDrawStyle.ArrowLine || tool == ShapeDrawStyle.Ellipse || tool == ShapeDrawStyle.Rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing || !isDrawingTool()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the pager does not take the stroke for a swipe
                getParent().requestDisallowInterceptTouchEvent(true);
                current = new Stroke(color, strokeWidth, tool == ShapeDrawStyle.Highlight ? 0.5f : 1f);
                startX = x;
                startY = y;
                current.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return false;
                }
                if (tool == ShapeDrawStyle.Points || tool == ShapeDrawStyle.Highlight) {
                    current.lineTo(x, y);
                } else {
                    current.shape(tool, startX, startY, x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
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

    private void keep(final Stroke stroke) {
        drawn.add(stroke);
        UndoRedoManager.getInstance().record(new UndoRedoManager.Action() {
            @Override
            public void undo() {
                drawn.remove(stroke);
                invalidate();
            }

            @Override
            public void redo() {
                drawn.add(stroke);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : saved) {
            stroke.draw(canvas, paint);
        }
        for (Stroke stroke : drawn) {
            stroke.draw(canvas, paint);
        }
        if (current != null) {
            current.draw(canvas, paint);
        }
    }

    /** One stroke: its path on the view and its SVG path data. */
    private static final class Stroke {
        final int color;
        final float width;
        final float opacity;
        final Path path = new Path();
        final StringBuilder data = new StringBuilder();

        Stroke(int color, float width, float opacity) {
            this.color = color;
            this.width = width;
            this.opacity = opacity;
        }

        void moveTo(float x, float y) {
            path.moveTo(x, y);
            data.append(String.format(Locale.US, "M%.1f %.1f ", x, y));
        }

        void lineTo(float x, float y) {
            path.lineTo(x, y);
            data.append(String.format(Locale.US, "L%.1f %.1f ", x, y));
        }

        /** Redraws the stroke as the tool's shape from (x0, y0) to (x1, y1). */
        void shape(ShapeDrawStyle tool, float x0, float y0, float x1, float y1) {
            path.reset();
            data.setLength(0);
            if (tool == ShapeDrawStyle.Rect) {
                moveTo(x0, y0);
                lineTo(x1, y0);
                lineTo(x1, y1);
                lineTo(x0, y1);
                lineTo(x0, y0);
            } else if (tool == ShapeDrawStyle.Ellipse) {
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
                    float head = width * 4;
                    lineTo(x1 - head * (float) Math.cos(angle - Math.PI / 6), y1 - head * (float) Math.sin(angle - Math.PI / 6));
                    moveTo(x1, y1);
                    lineTo(x1 - head * (float) Math.cos(angle + Math.PI / 6), y1 - head * (float) Math.sin(angle + Math.PI / 6));
                }
            }
        }

        void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            paint.setAlpha(Math.round(opacity * 255));
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }

        String toSvg() {
            return String.format(Locale.US,
                    "<path d=\"%s\" stroke=\"#%06X\" stroke-opacity=\"%.1f\" stroke-width=\"%.1f\" fill=\"none\"/>",
                    data.toString().trim(), color & 0xFFFFFF, opacity, width);
        }

        /** The stroke of a path written by toSvg, or null for another element. */
        static Stroke fromSvg(String svg) {
            if (svg == null || !svg.startsWith("<path")) {
                return null;
            }
            Matcher m = ATTRIBUTE.matcher(svg);
            String d = "";
            int color = Color.BLACK;
            float opacity = 1f;
            float width = 1f;
            while (m.find()) {
                if ("d".equals(m.group(1))) {
                    d = m.group(2);
                } else if ("stroke".equals(m.group(1))) {
                    color = Color.parseColor(m.group(2));
                } else if ("stroke-opacity".equals(m.group(1))) {
                    opacity = Float.parseFloat(m.group(2));
                } else if ("stroke-width".equals(m.group(1))) {
                    width = Float.parseFloat(m.group(2));
                }
            }
            Stroke stroke = new Stroke(color, width, opacity);
            String[] numbers = d.trim().split("\\s+");
            for (int i = 0; i + 1 < numbers.length; i += 2) {
                char command = numbers[i].charAt(0);
                float x = Float.parseFloat(numbers[i].substring(1));
                float y = Float.parseFloat(numbers[i + 1]);
                if (command == 'M') {
                    stroke.moveTo(x, y);
                } else {
                    stroke.lineTo(x, y);
                }
            }
            return stroke;
        }
    }
}

/*
 * Drives the page-detail toolbar: it swaps between a main toolbar, an annotation tool tray, a
 * color palette with a stroke-size popup, and the panels shown while annotating. onFinishInflate
 * binds the child views and routes their clicks to onClick, which dispatches to per-view handlers;
 * each handler changes which panel groups are visible and reports to the OnActionPanelListener.
 * Tool lists from the presenter are cut down by a bit mask in filterTools, and setViewIdForTools
 * ties each tool id to a radio button. Picked colors are static, so every instance shares them,
 * while stroke sizes are per instance and are pushed to the color buttons through an Observable.
 * An idle message toggles the panel two seconds after inflation, and detaching cancels it and
 * tears down the presenter.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.sdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * The panel is its own click, radio-group and compound-button listener, so every listener set in
 * onFinishInflate is this object, and onClick tells the sources apart by view id.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, ActionPanelView {
    /**
     * Static, so every panel instance shares the last arrow color; 0 means none has been picked,
     * and switchToAnnotationTray then shows defaultArrowColor instead.
     */
    private static int arrowColor;
    /**
     * Fed in order into the seven color buttons by onFinishInflate (index i goes to button i + 1);
     * entry 6 also seeds the selected-color swatch.
     */
    public static final int[] COLORS = {-14671840, -13421722, -65536, -16750882, -26368, -16724992, -256};
    /**
     * Static and shared like arrowColor; 0 makes switchToAnnotationTray fall back to
     * defaultHighlightColor.
     */
    private static int highlightColor;
    /**
     * Static and shared by the pen, line, oval and rectangle tools; 0 makes switchToAnnotationTray
     * fall back to defaultPenColor.
     */
    private static int penColor;
    private ImageButton undoButton;
    private ImageButton redoButton;
    /**
     * Set by onRecStarted and cleared by onRecStopped; while it is true, the panel methods ask
     * mCallback to show or hide the recording indicator.
     */
    private boolean recStarted;
    private boolean recPaused;
    protected ImageView mBtnPageAnnotation;
    private int defaultArrowColor;
    private int defaultArrowSize;
    /**
     * 0 means no size has been chosen; the stroke popup and the swatch then use defaultArrowSize.
     */
    private int arrowSize;
    protected View mMainToolbar;
    private RadioGroup toolGroup;

    /**
     * Package-private, because StrokeWindowDismissTask reads it directly to show it again after
     * the stroke popup closes.
     */
    View secondaryPanel3;
    /**
     * The list most recently applied. filterTools removes entries from it in place, so
     * updateAnnotationTools can only narrow it until setActiveTools or resetDefaultActiveTools
     * supplies a fresh list.
     */
    private List<ToolEntry> activeTools;
    private RadioGroup colorGroup;
    private ColorButton selectedColorButton;
    private RadioButton textButton;


    private ImageView moreButton;
    protected CheckBox mBtnLaserPoint;
    protected View mSecondaryPanel1;
    private View secondaryPanel2;
    protected OnActionPanelListener mOnActionPanelEventListener;
    protected ActionPanelCallback mCallback;
    private PopupWindow strokePopup;
    private boolean annotationStarted;
    private boolean annotationMoreVisible = true;
    private boolean thumbnailsShown;
    /**
     * Maps a tool button id to its drawing style; setShapeDrawTool searches it by value to find
     * the button for a style.
     */
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<>();
    private ActionPanelPresenter presenter;
    /**
     * True only when selectLastActiveTool picked the picture tool. A tool button click through
     * onClick resets it to false.
     */
    private boolean lastActiveImage;
    /**
     * Bit mask of allowed tools, where tool id n is bit n + 1; -1 means no mask and keeps every
     * tool, 0 removes them all.
     */
    private int activeToolMask = -1;


    /**
     * Matches the 2000 ms delay that onFinishInflate uses as a literal for the idle message.
     */
    public static final int MAX_DURATION = 2000;

    /**
     * Same value as the literal 1 that mIdleHandler, onIdleTimeout and the removeMessages calls
     * use as the idle message code.
     */
    public static final int MSG_ON_IDLE = 1;

    /**
     * Set on the stroke-size popup; it hands the panel updates to StrokeWindowDismissTask instead
     * of doing them inside the dismiss call.
     */
    public class StrokeWindowDismissListener implements PopupWindow.OnDismissListener {

        public AbsActionPanel panel;
        public Handler handler;

        public StrokeWindowDismissListener(AbsActionPanel panel) {
            this.panel = panel;
            // The no-argument Handler binds to the looper of the thread that builds the listener,
            // which is the thread that creates the popup in onSelectedColorClick.
            this.handler = new Handler();
        }

        @Override
        public void onDismiss() {
            // Posting runs the task on a later pass of the looper, after PopupWindow.dismiss has
            // returned.
            handler.post(new StrokeWindowDismissTask(this));
        }
    }



    /**
     * Observable that pushes a new stroke size to every registered ColorButton.
     */
    private class SizeNotifier extends Observable {
        private SizeNotifier() {
        }

        public void publish(int size) {
            // java.util.Observable ignores notifyObservers unless setChanged was called first, so
            // this call is needed for observers to hear anything.
            super.setChanged();
            super.notifyObservers(size);
        }
    }

    /**
     * onFinishInflate registers the selected-color button and the seven palette buttons here, and
     * onDetachedFromWindow removes all of them.
     */
    private SizeNotifier sizeNotifier = new SizeNotifier();
    private View primaryPanel;
    private View thumbnailsPanel;
    private View recordAlertPanel;
    private RadioButton indicatorButton;
    private RadioButton drawButton;
    private RadioButton highlightButton;
    private RadioButton bubbleButton;
    private RadioButton pictureButton;
    private RadioButton arrowButton;
    private RadioButton selectToolButton;
    private RadioButton eraserButton;
    private RadioButton lineButton;
    private RadioButton ovalButton;
    private RadioButton rectangleButton;
    /**
     * Cleared when the user closes the record alert, so showRecordAlert stays silent until
     * onRecStopped sets it again.
     */
    private boolean recordAlertEnabled = true;
    private HListView thumbnailList;
    private int highlightSize;
    private int penSize;
    private ImageView selectedToolIcon;
    private TextView recordAlertText;
    private TextView titleText;
    /**
     * When true, stopAnnotation and switchToAnnotationTray leave the title panel's visibility
     * alone; showTitlePanel sets it.
     */
    private boolean titlePanelHidden = false;
    private int defaultPenColor;
    private int defaultHighlightSize;
    private int defaultHighlightColor;
    private int defaultPenSize;
    private View titlePanel;
    private View undoRedoPanel;
    private Button doneButton;

    private View closeButton;
    private View closeRecordAlertButton;
    private ColorButton color1Button;
    private ColorButton color2Button;
    private ColorButton color3Button;
    private ColorButton color4Button;
    private ColorButton color5Button;
    private ColorButton color6Button;
    private ColorButton color7Button;

    private ImageButton closeThumbnailsButton;
    private LinearLayout textFontMenu;
    private ImageButton fontBoldButton;
    private ImageButton fontItalicButton;
    private ImageButton fontSmallButton;
    private ImageButton fontBiggerButton;
    private ImageButton fontButton;
    private Button fontDoneButton;
    /**
     * Each constructor creates the presenter before inflation finishes, so onFinishInflate can
     * pass the inflated view to presenter.onViewCreate.
     */
    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Creates the presenter and initializes it with this view's context; it runs before any child
     * views exist.
     */
    private void initPresenter() {
        ActionPanelPresenter actionPanelPresenterImpl = new ActionPanelPresenterImpl();
        this.presenter = actionPanelPresenterImpl;
        actionPanelPresenterImpl.initialize(getContext());
    }

    /**
     * Runs when the idle message fires: it toggles the panel the same way a non-forced tap does,
     * then drops any other pending idle message.
     */
    private void onIdleTimeout() {
        toggleActionPanelState(false);
        this.mIdleHandler.removeMessages(1);
    }

    /**
     * Takes a drawable id as returned by getSelectedToolResId; these four tools share penColor and
     * penSize.
     */
    private static boolean isPenLikeTool(int toolRedId) {
        return toolRedId == R.drawable.annotation_pen
                || toolRedId == R.drawable.annotation_line
                || toolRedId == R.drawable.annotation_oval
                || toolRedId == R.drawable.annotation_rect;
    }

    private static boolean isHighlightTool(int toolResId) {
        return toolResId == R.drawable.annotation_highlight;
    }

    private boolean isArrowTool(int toolResId) {
        return toolResId == R.drawable.annotation_arrow;
    }

    /**
     * Tool buttons are matched by view id, so setViewIdForTools must run before the list is stored
     * and before updateToolVisibility hides or reselects buttons.
     */
    private void applyActiveTools(List<ToolEntry> tools) {
        setViewIdForTools(tools);
        this.activeTools = tools;
        updateToolVisibility(tools);
    }

    /**
     * Narrows the list with activeToolMask and returns the same list object, changed in place, or
     * null when the mask is 0.
     */
    private List<ToolEntry> filterTools(List<ToolEntry> tools) {
        // If tools is null or empty, just return. Nothing to do here.
        if (tools == null || tools.isEmpty()) {
            return tools;
        }

        // -1 means no mask has been set, keep all tools.
        if (this.activeToolMask == -1) {
            return tools;
        }

        // If the active tool mask is 0, any Tools will be filtered out.
        if (this.activeToolMask == 0) {
            // Returning null makes applyActiveTools store null and updateToolVisibility hide every
            // tool button and close annotation.
            return null;
        }

        Iterator<ToolEntry> iter = tools.iterator();
        while(iter.hasNext()) {
            ToolEntry entry = iter.next();

            // Drop the entry when its bit (id + 1) is missing from the mask.
            for (int index = 1; index < 12; index++) {
                int toolId = entry.getId();
                // For example tool id 3 gives 1 << 4 = 16; with a mask of 17 (bits 0 and 4) the
                // tool is kept, with a mask of 1 it is removed.
                int mask = 1 << (toolId + 1);
                if ((this.activeToolMask & mask) == 0) {
                    iter.remove();
                    break;
                }
            }
        }

        return tools;
    }

    /**
     * Starts the font menu hidden and makes this panel the click listener of each font button it
     * finds; any button missing from the layout is skipped.
     */
    private void initFontMenu() {
        if (this.textFontMenu == null) {
            return;
        }
        this.textFontMenu.setVisibility(GONE);
        fontBoldButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontBoldButton != null) {
            fontBoldButton.setOnClickListener(this);
        }
        fontItalicButton = (ImageButton) super.findViewById(R.id.btn_font_italic);
        if (fontItalicButton != null) {
            fontItalicButton.setOnClickListener(this);
        }
        fontSmallButton = (ImageButton) super.findViewById(R.id.btn_font_small);
        if (fontSmallButton != null) {
            fontSmallButton.setOnClickListener(this);
        }
        fontBiggerButton= (ImageButton) super.findViewById(R.id.btn_font_bigger);
        if (fontBiggerButton != null) {
            fontBiggerButton.setOnClickListener(this);
        }
        fontButton = (ImageButton) super.findViewById(R.id.btn_font);
        if (fontButton != null) {
            fontButton.setOnClickListener(this);
        }
        fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    private ScrollView annotationToolsScroll;

    /**
     * With no usable tools, hides every tool button and ends annotation; otherwise it refreshes
     * the tray only when the tray is already open.
     */
    private void updateToolVisibility(List<ToolEntry> tools) {
        if (toolGroup == null) {
            return;
        }
        // Read before any change, because selectLastActiveTool below closes the tray as a side
        // effect.
        boolean annotationBarShown = AbsActionPanel.this.annotationToolsScroll != null && AbsActionPanel.this.annotationToolsScroll.getVisibility() == View.VISIBLE;
        if (tools == null || tools.isEmpty()) {
            int childCount = this.toolGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                this.toolGroup.getChildAt(i).setVisibility(View.GONE);
            }
            View view = AbsActionPanel.this.doneButton;
            if (view != null) {
                // A programmatic click on Done goes through onClick, so the listener gets
                // onPageDoneClick and stopAnnotation runs just as for a user tap.
                view.performClick();
            }
        } else if (annotationBarShown) {
            // selectLastActiveTool ends in switchToAnnotationTray, which hides the tray;
            // showAnnotationTools must come after it so the tray is left open with the new tool
            // set.
            selectLastActiveTool();
            showAnnotationTools();
        }
    }



    /**
     * Matches a button to its entry by the view id that setViewIdForTools assigned; a button with
     * no matching entry counts as inactive.
     */
    private boolean isToolActive(View button, List<ToolEntry> tools) {
        for (ToolEntry tool : tools) {
            if (button.getId() == tool.getViewId()) {
                return tool.isActive();
            }
        }
        return false;
    }

    private void handleMoreTools(View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onMoreToolsClick(view);
        }
    }

    private void ignoreViewClick(View view) {
        int viewId = view.getId();
        int i = R.id.btn_font_bold;
        if (viewId == i) {
            return;
        }
        if (viewId == i) {
            return;
        }
    }

    private void onUndoClick(View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.undo(view);
        }
    }

    private void onRedoClick(View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.redo(view);
        }
    }

    private void onTitleClick(View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onTitleBarClick(view);
        }
    }

    /**
     * Stores the tapped palette color for the current tool type, puts it on the selected-color
     * swatch, closes the palette and reports the color.
     */
    private void onColorClick(final View view) {
        RadioGroup radioGroup = this.colorGroup;
        if (radioGroup != null) {
            radioGroup.setVisibility(View.GONE);
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        // Moving the tapped button to the end keeps the most recently used color last in the
        // palette.
        moveViewToEnd(this.colorGroup, view);
        ColorButton colorButton = (ColorButton) view;
        final int filledColor = colorButton.getFilledColor();
        // Which static color field is written depends on the checked tool: pen, line, oval and
        // rectangle share penColor, while other tools such as eraser or text keep nothing.
        int tool = getSelectedToolResId();
        if (isPenLikeTool(tool)) {
            setPenColor(filledColor);
        } else if (isHighlightTool(tool)) {
            setHighlightColor(filledColor);
        } else if (isArrowTool(tool)) {
            arrowColor = filledColor;
        }
        if (this.selectedColorButton != null) {
            this.selectedColorButton.setVisibility(View.VISIBLE);
            this.selectedColorButton.setFilledColor(filledColor);
            if (view instanceof ColorButton) {
                this.selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            this.selectedColorButton.invalidate();
        }
        // The listener is told the color even when the checked tool stores none.
        OnActionPanelListener listener = this.mOnActionPanelEventListener;
        if (listener != null) {
            listener.onColorPicked(filledColor);
        }
    }

    /**
     * Opens the palette with the current color moved to its end, then shows the stroke-size popup
     * beside the tapped swatch, creating the popup on first use.
     */
    private void onSelectedColorClick(final View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onPageSelectedColorClick(view);
        }
        // Passing true shows the palette and hides the first secondary panel, the main toolbar and
        // the tool tray.
        applyPanelMode(true);
        if (view instanceof ColorButton) {
            int c = ((ColorButton) view).getFilledColor();
            int index = -1;
            int childCount = this.colorGroup.getChildCount();
            ColorButton colorButton = null;
            for (int i = 0; i < childCount; i++) {
                colorButton = (ColorButton) this.colorGroup.getChildAt(i);
                if (c == colorButton.getFilledColor()) {
                    index = i;
                    break;
                }
            }
            // When no palette color matches, index stays -1 and nothing moves, even though
            // colorButton then holds the last child the loop looked at.
            if (index >= 0 && index < this.colorGroup.getChildCount() && colorButton != null) {
                moveViewToEnd(this.colorGroup, colorButton);
            }
        }
        // The popup is reused while strokePopup is non-null; it is set back to null on an outside
        // touch or on detach.
        if (this.strokePopup == null) {
            View stroke = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            TextView strokeValue = (TextView) stroke.findViewById(R.id.stroke_value);
            // Captured once when the popup is built, so the slider keeps changing this tool's size
            // for as long as this popup object is reused.
            final int toolResId = getSelectedToolResId();
            SeekBar strokeSize = (SeekBar) stroke.findViewById(R.id.seek_stroke_size);
            strokeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                // The slider is zero-based and sizes start at 1: progress 4 sets size 5, updates
                // the label to "5" and reports size 5 to the listener.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (AbsActionPanel.isPenLikeTool(toolResId)) {
                        AbsActionPanel.this.setPenSize(progress + 1);
                    } else if (AbsActionPanel.isHighlightTool(toolResId)) {
                        AbsActionPanel.this.setHighlightSize(progress + 1);
                    } else if (AbsActionPanel.this.isArrowTool(toolResId)) {
                        AbsActionPanel.this.setArrowSize(progress + 1);
                    }
                    int stroke = progress + 1;
                    strokeValue.setText(String.valueOf(stroke));
                    OnActionPanelListener listener = AbsActionPanel.this.mOnActionPanelEventListener;
                    if (listener != null) {
                        listener.onStrokeSizeChanged(toolResId, stroke);
                    }
                }
            });
            // Stays null for tools other than pen-like, highlight and arrow, and then the slider
            // keeps its layout position; a stored size of 0 falls back to the default.
            Integer strokeSizeValue = null;
            if (isPenLikeTool(toolResId)) {
                int i2 = AbsActionPanel.this.penSize;
                int i3 = AbsActionPanel.this.defaultPenSize;
                if (i2 == 0) {
                    i2 = i3;
                }
                strokeSizeValue = Integer.valueOf(i2);
            } else if (isHighlightTool(toolResId)) {
                int i4 = AbsActionPanel.this.highlightSize;
                int i5 = AbsActionPanel.this.defaultHighlightSize;
                if (i4 == 0) {
                    i4 = i5;
                }
                strokeSizeValue = Integer.valueOf(i4);
            } else if (isArrowTool(toolResId)) {
                int i6 = AbsActionPanel.this.arrowSize;
                int i7 = AbsActionPanel.this.defaultArrowSize;
                if (i6 == 0) {
                    i6 = i7;
                }
                strokeSizeValue = Integer.valueOf(i6);
            }
            if (strokeSizeValue != null) {
                // Example: penSize 0 with defaultPenSize 3 puts the slider at progress 2 and the
                // label at "3".
                strokeSize.setProgress(strokeSizeValue - 1);
                strokeValue.setText(String.valueOf((Object) strokeSizeValue));
            }
            strokePopup = createPopupWindow(stroke, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Action 4 is MotionEvent.ACTION_OUTSIDE, which reaches the interceptor
                    // because createPopupWindow makes the popup outside-touchable; returning false
                    // lets the touch carry on.
                    if (event.getAction() == 4 && AbsActionPanel.this.strokePopup != null) {
                        AbsActionPanel.this.strokePopup.dismiss();
                        AbsActionPanel.this.strokePopup = null;
                    }
                    return false;
                }
            });
            // Dismissing triggers StrokeWindowDismissTask, which shows the third secondary panel
            // again and closes the palette.
            strokePopup.setOnDismissListener(new StrokeWindowDismissListener(AbsActionPanel.this));
        }
        // Screen positions are read in a posted runnable, after this click handler has returned.
        this.mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int[] groupLocation = new int[2];
                AbsActionPanel.this.colorGroup.getLocationOnScreen(groupLocation);
                AbsActionPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                int height = AbsActionPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int margin = AbsActionPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                // Right of the color column, vertically centered on the tapped button.
                int x = groupLocation[0] + view.getWidth() + margin;
                // Example: a button at screen y 400 and 60 px tall with a 100 px slider gives y =
                // 400 + 30 - 50 = 380, so the popup's middle lines up with the button's middle.
                int y = location[1] + view.getHeight() / 2 - height / 2;
                // A gravity of 0 means x and y are used directly as screen coordinates.
                AbsActionPanel.this.strokePopup.showAtLocation(view, 0, x, y);
                if (AbsActionPanel.this.secondaryPanel3 != null) {
                    AbsActionPanel.this.secondaryPanel3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each size setter stores the value and publishes it, so every observing color button gets the
     * same size whichever tool changed.
     */
    private void setPenSize(int size) {
        this.penSize = size;
        sizeNotifier.publish(size);
    }

    private void setHighlightSize(int size) {
        this.highlightSize = size;
        sizeNotifier.publish(size);
    }

    private void setArrowSize(int size) {
        this.arrowSize = size;
        sizeNotifier.publish(size);
    }

    /**
     * Writes the static field, so the color carries over to every other panel instance.
     */
    private void setPenColor(int color) {
        penColor = color;
    }

    private void setHighlightColor(int color) {
        highlightColor = color;
    }

    /**
     * Cancels the pending idle message so the panel is not toggled while recording starts.
     */
    private void onRecordClick(View view) {
        this.mIdleHandler.removeMessages(1);
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onPageRecordClick(view);
        }
    }

    private void onCloseClick(View view) {
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onPageCloseClick(view);
        }
    }

    /**
     * Shows the main toolbar again and closes the tool tray and the palette;
     * onAnnotationToolsShow(false) fires only when the tray was actually open.
     */
    private void restoreMainPanel() {
        View view = this.mMainToolbar;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        ScrollView scrollView = this.annotationToolsScroll;
        if (scrollView != null && scrollView.getVisibility() != View.GONE) {
            this.annotationToolsScroll.setVisibility(View.GONE);
            if (this.mOnActionPanelEventListener != null) {
                this.mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        RadioGroup radioGroup = this.colorGroup;
        if (radioGroup != null) {
            radioGroup.setVisibility(View.GONE);
        }
        // The recording indicator is hidden here because the main toolbar is back on screen.
        if (this.mCallback != null && this.recStarted) {
            this.mCallback.showRecIndicator(false);
        }
    }

    /**
     * Hides the main toolbar and opens the tool tray; listener notices and hiding of the secondary
     * panels happen only when the tray was not already visible.
     */
    private void showAnnotationTools() {
        View view = this.mMainToolbar;
        if (view != null) {
            view.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        ScrollView scrollView = this.annotationToolsScroll;
        if (scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
            this.annotationToolsScroll.setVisibility(View.VISIBLE);
            // Scrolling is posted so it runs after the tray has become visible; the bottom is
            // where moveViewToEnd puts the latest tool.
            this.annotationToolsScroll.post(new Runnable() {
                @Override
                public void run() {
                    AbsActionPanel.this.annotationToolsScroll.fullScroll(View.FOCUS_DOWN);
                }
            });
            if (this.mOnActionPanelEventListener != null) {
                this.mOnActionPanelEventListener.onAnnotationToolsShow(true);
            }
            if (this.mSecondaryPanel1 != null) {
                this.mSecondaryPanel1.setVisibility(View.GONE);
            }
            if (this.secondaryPanel2 != null) {
                this.secondaryPanel2.setVisibility(View.GONE);
            }
            if (this.secondaryPanel3 != null) {
                this.secondaryPanel3.setVisibility(View.GONE);
            }
        }
        RadioGroup radioGroup = this.colorGroup;
        if (radioGroup != null) {
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between palette mode (true: palette shown, first secondary panel hidden) and its
     * reverse (false); the main toolbar and the tool tray are hidden in both cases.
     */
    void applyPanelMode(boolean visible) {
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        View view2 = this.mMainToolbar;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        ScrollView scrollView = this.annotationToolsScroll;
        if (scrollView != null && scrollView.getVisibility() != View.GONE) {
            this.annotationToolsScroll.setVisibility(View.GONE);
            if (this.mOnActionPanelEventListener != null) {
                this.mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        RadioGroup radioGroup = this.colorGroup;
        if (radioGroup != null) {
            radioGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // While recording, the indicator is hidden in palette mode and shown otherwise.
        if (this.mCallback != null && this.recStarted) {
            this.mCallback.showRecIndicator(!visible);
        }
    }

    /**
     * Acts as a toggle: with the tray open it returns to the annotation view for the checked tool;
     * otherwise it hides the swatch, the tool icon and the first two secondary panels and opens
     * the tray.
     */
    private void onSelectedToolClick(View view) {
        if (this.annotationToolsScroll.getVisibility() == View.VISIBLE) {
            switchToAnnotationTray();
            return;
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onPageSelectedToolClick(view);
        }
        ImageView imageView = this.selectedToolIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            this.selectedToolIcon.setImageResource(0);
        }
        if (this.selectedColorButton != null) {
            this.selectedColorButton.setVisibility(View.GONE);
        }
        showAnnotationTools();
    }

    /**
     * Turns the checked tool button into the drawable shown as the selected tool; 0 means no tool,
     * whether the group is missing, every button is hidden, or nothing is checked.
     */
    private int getSelectedToolResId() {
        RadioGroup radioGroup = this.toolGroup;
        if (radioGroup == null || !hasVisibleTool()) {
            return 0;
        }
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        }
        if (checkedId == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        }
        if (checkedId == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        }
        if (checkedId == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        }
        if (checkedId == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        }
        if (checkedId == R.id.annotation_text) {
            return R.drawable.annotation_text;
        }
        if (checkedId == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        }
        if (checkedId == R.id.annotation_line) {
            return R.drawable.annotation_line;
        }
        if (checkedId == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        }
        if (checkedId == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        }
        if (checkedId == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        }
        if (checkedId == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }
        return 0;
    }

    /**
     * Lists the tools whose color swatch is shown in switchToAnnotationTray; it includes the
     * indicator, which isPenLikeTool does not, so the swatch then keeps its earlier color.
     */
    private boolean isDrawingToolChecked() {
        if (this.toolGroup == null) {
            return false;
        }
        int checkedId = this.toolGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.annotation_draw) {
            return true;
        }
        if (checkedId == R.id.annotation_highlight) {
            return true;
        }
        if (checkedId == R.id.annotation_arrow) {
            return true;
        }
        if (checkedId == R.id.annotation_line) {
            return true;
        }
        if (checkedId == R.id.annotation_oval) {
            return true;
        }
        if (checkedId == R.id.annotation_rectangle) {
            return true;
        }
        if (checkedId == R.id.annotation_indicator) {
            return true;
        }
        return false;
    }

    /**
     * Puts the tool last in the tray, reports its view id and switches to the annotation view with
     * it.
     */
    private void onAnnotationToolClick(View view) {
        moveViewToEnd(this.toolGroup, view);
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onAnnotationToolSelected(view.getId());
        }
        switchToAnnotationTray();
    }

    /**
     * Example: with 4 children and the view at index 1 it is removed and appended, ending at index
     * 3; a view already at index 3 is left in place.
     */
    private void moveViewToEnd(RadioGroup group, View view) {
        int count = group.getChildCount();
        int last = count - 1;
        int index = group.indexOfChild(view);
        if (view != null && index != last) {
            group.removeView(view);
            group.addView(view);
        }
    }

    /**
     * With false it only acts if the tray is visible; with true it always calls
     * switchToAnnotationTray. It returns whether that call was made.
     */
    private boolean toggleAnnotationTray(boolean checkRemoteSelection) {
        if (!checkRemoteSelection) {
            ScrollView scrollView = this.annotationToolsScroll;
            if (scrollView == null) {
                return false;
            }
            if (scrollView.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        switchToAnnotationTray();
        return true;
    }

    /**
     * True when any tool button is visible; buttons hidden by selectLastActiveTool or
     * updateToolVisibility do not count.
     */
    private boolean hasVisibleTool() {
        RadioGroup radioGroup = this.toolGroup;
        if (radioGroup == null) {
            return false;
        }
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.toolGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Links each tool's numeric id to its radio button id; filterTools tests bit id + 1 of the
     * mask for the same ids, so id 0 is bit 1 and id 11 is bit 12.
     */
    private void setViewIdForTools(List<ToolEntry> tools) {
        if (tools == null) {
            return;
        }
        Iterator<ToolEntry> it = tools.iterator();
        while (it.hasNext()) {
            ToolEntry t = it.next();
            int id = t.getId();

            switch (id) {
                case 0:
                    t.setViewId(R.id.annotation_draw);
                    break;
                case 1:
                    t.setViewId(R.id.annotation_text);
                    break;
                case 2:
                    t.setViewId(R.id.annotation_rectangle);
                    break;
                case 3:
                    t.setViewId(R.id.annotation_arrow);
                    break;
                case 4:
                    t.setViewId(R.id.annotation_eraser);
                    break;
                case 5:
                    t.setViewId(R.id.annotation_highlight);
                    break;
                case 6:
                    t.setViewId(R.id.annotation_bubble);
                    break;
                case 7:
                    t.setViewId(R.id.annotation_picture);
                    break;
                case 8:
                    t.setViewId(R.id.annotation_oval);
                    break;
                case 9:
                    t.setViewId(R.id.annotation_line);
                    break;
                case 10:
                    t.setViewId(R.id.annotation_selecttool);
                    break;
                case 11:
                    t.setViewId(R.id.annotation_indicator);
                    break;
                default:
                    // -1 matches no button id, so isToolActive never finds such an entry and the
                    // tool has no button.
                    t.setViewId(-1);
                    break;
            }
        }
    }

    /**
     * Hides the alert and keeps it hidden for the rest of the recording; onRecStopped turns alerts
     * back on.
     */
    private void hideRecordAlert() {
        this.recordAlertEnabled = false;
        if (this.recordAlertPanel != null) {
            this.recordAlertPanel.setVisibility(View.GONE);
        }
    }

    /**
     * When true, onFinishInflate schedules the idle message.
     */
    protected boolean isAutoHidden() {
        return true;
    }

    /**
     * Filters the current list again rather than a fresh one, so a tool removed by an earlier mask
     * stays removed even if this mask allows it.
     */
    public void updateAnnotationTools(int activeToolMask) {
        this.activeToolMask = activeToolMask;
        applyActiveTools(filterTools(this.activeTools));
    }

    /**
     * Toggles the panel, then, if the tool tray is open, either opens more tools when no tool
     * button is visible or closes the tray by entering the annotation view.
     */
    public void onSingleTap() {
        // Taps are ignored entirely while the sign stage is 2.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return;
        }
        toggleActionPanelState(false);
        if (this.annotationToolsScroll == null || this.annotationToolsScroll.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!hasVisibleTool()) {
            ImageView imageView = this.moreButton;
            if (imageView != null) {
                imageView.performClick();
                return;
            }
            return;
        }
        toggleAnnotationTray(true);
    }

    public void setOnActionPanelEventListener(OnActionPanelListener listener) {
        this.mOnActionPanelEventListener = listener;
    }

    public void setCallback(ActionPanelCallback callback) {
        this.mCallback = callback;
    }

    public void setDefaultPenColor(int color) {
        this.defaultPenColor = color;
    }

    public void setDefaultHighlightColor(int color) {
        this.defaultHighlightColor = color;
    }

    public void setDefaultPenSize(int size) {
        this.defaultPenSize = size;
    }

    public void showTextFontMenu(boolean isShow) {
        if (this.textFontMenu == null) {
            return;
        }
    }

    public void setDefaultHighlightSize(int size) {
        this.defaultHighlightSize = size;
    }

    public void setDefaultArrowColor(int color) {
        this.defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int size) {
        this.defaultArrowSize = size;
    }

    /**
     * Looks up each child view, sets its starting visibility and this panel as its listener, and
     * fills the button-to-style map; most views are optional and skipped when absent.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        this.mSecondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        this.secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }
        this.secondaryPanel3 = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (this.secondaryPanel3 != null) {
            this.secondaryPanel3.setVisibility(View.GONE);
        }
        this.recordAlertPanel = super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (this.recordAlertPanel != null) {
            this.recordAlertPanel.setVisibility(View.GONE);
        }

        this.textFontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        this.initFontMenu();

        //region Thumbnails
        closeThumbnailsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }
        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(GONE);
        }
        thumbnailList = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbnailList != null) {
            thumbnailList.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
        }
        //endregion

        this.mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (this.mMainToolbar != null) {
            this.mMainToolbar.setVisibility(View.VISIBLE);
        }

        this.mBtnPageAnnotation = (ImageView) super.findViewById(R.id.page_annotation);
        this.mBtnPageAnnotation.setVisibility(View.VISIBLE);
        if (this.mBtnPageAnnotation != null) {
            this.mBtnPageAnnotation.setOnClickListener(this);
        }
        this.mBtnLaserPoint = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (this.mBtnLaserPoint != null) {
            // The laser pointer is mapped only if its checkbox exists, while the tool buttons
            // below are mapped whether or not they are found.
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            this.mBtnLaserPoint.setOnCheckedChangeListener(this);
        }
        this.doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (this.doneButton != null) {
            this.doneButton.setOnClickListener(this);
        }
        this.closeButton = super.findViewById(R.id.page_detail_close);
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(this);
        }

        this.toolGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (this.toolGroup != null) {
            this.toolGroup.setOnCheckedChangeListener(this);
        }
        this.annotationToolsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (this.annotationToolsScroll != null) {
            this.annotationToolsScroll.setVisibility(View.GONE);
        }
        this.colorGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (this.colorGroup != null) {
            this.colorGroup.setVisibility(View.GONE);
        }

        this.indicatorButton = (RadioButton) super.findViewById(R.id.annotation_indicator);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_indicator, ShapeDrawStyle.UserPointer);
        if (this.indicatorButton != null) {
            this.indicatorButton.setOnClickListener(this);
        }
        this.drawButton = (RadioButton) super.findViewById(R.id.annotation_draw);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw, ShapeDrawStyle.Points);
        if (this.drawButton != null) {
            this.drawButton.setOnClickListener(this);
        }
        this.highlightButton = (RadioButton) super.findViewById(R.id.annotation_highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
        if (this.highlightButton != null) {
            this.highlightButton.setOnClickListener(this);
        }
        this.bubbleButton = (RadioButton) super.findViewById(R.id.annotation_bubble);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
        if (this.bubbleButton != null) {
            this.bubbleButton.setOnClickListener(this);
        }
        this.pictureButton = (RadioButton) super.findViewById(R.id.annotation_picture);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture, ShapeDrawStyle.Image);
        if (this.pictureButton != null) {
            this.pictureButton.setOnClickListener(this);
        }
        this.arrowButton = (RadioButton) super.findViewById(R.id.annotation_arrow);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
        if (this.arrowButton != null) {
            this.arrowButton.setOnClickListener(this);
        }
        this.selectToolButton = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
        if (this.selectToolButton != null) {
            this.selectToolButton.setOnClickListener(this);
        }
        this.eraserButton = (RadioButton) super.findViewById(R.id.annotation_eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
        if (this.eraserButton != null) {
            this.eraserButton.setOnClickListener(this);
        }
        this.textButton = (RadioButton) super.findViewById(R.id.annotation_text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text, ShapeDrawStyle.Text);
        if (this.textButton != null) {
            this.textButton.setOnClickListener(this);
        }
        this.lineButton = (RadioButton) super.findViewById(R.id.annotation_line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line, ShapeDrawStyle.Line);
        if (this.lineButton != null) {
            this.lineButton.setOnClickListener(this);
        }
        this.ovalButton = (RadioButton) super.findViewById(R.id.annotation_oval);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
        if (this.ovalButton != null) {
            this.ovalButton.setOnClickListener(this);
        }
        this.rectangleButton = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
        if (this.rectangleButton != null) {
            this.rectangleButton.setOnClickListener(this);
        }
        this.moreButton = (ImageView) super.findViewById(R.id.annotation_more);
        if (this.moreButton != null) {
            this.moreButton.setOnClickListener(this);
        }
        this.titleText = (TextView) super.findViewById(R.id.txt_page_title);
        if (this.titleText != null) {
            this.titleText.setOnClickListener(this);
        }
        this.selectedToolIcon = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
        if (this.selectedToolIcon != null) {
            this.selectedToolIcon.setVisibility(View.GONE);
            this.selectedToolIcon.setOnClickListener(this);
        }
        this.selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (this.selectedColorButton != null) {
            // The swatch starts with the last palette color and stays hidden until a tool is
            // chosen.
            this.selectedColorButton.setFilledColor(COLORS[6]);
            this.selectedColorButton.setVisibility(View.GONE);
            this.selectedColorButton.setOnClickListener(this);
            // Registering as an observer lets setPenSize and the other size setters redraw the
            // swatch's stroke size.
            this.sizeNotifier.addObserver(this.selectedColorButton);
        }
        this.titlePanel = super.findViewById(R.id.page_title_panel);
        if (this.titlePanel != null) {
            // The title bar takes the organization's navigation color from OrgBranding.
            this.titlePanel.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        }
        this.undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }
        this.undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (this.undoButton != null) {
            this.undoButton.setOnClickListener(this);
            // Undo and redo start disabled until the owner calls setUndoEnabled or setRedoEnabled;
            // redo is looked up only when undo exists.
            this.undoButton.setEnabled(false);
            this.redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            this.redoButton.setOnClickListener(this);
            this.redoButton.setEnabled(false);
        }

        this.color1Button = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (this.color1Button != null) {
            this.color1Button.setOnClickListener(this);
            this.color1Button.setFilledColor(COLORS[0]);
            this.sizeNotifier.addObserver(this.color1Button);
        }
        this.color2Button = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (this.color2Button != null) {
            this.color2Button.setOnClickListener(this);
            this.color2Button.setFilledColor(COLORS[1]);
            this.sizeNotifier.addObserver(this.color2Button);
        }
        this.color3Button = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (this.color3Button != null) {
            this.color3Button.setOnClickListener(this);
            this.color3Button.setFilledColor(COLORS[2]);
            this.sizeNotifier.addObserver(this.color3Button);
        }
        this.color4Button = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (this.color4Button != null) {
            this.color4Button.setOnClickListener(this);
            this.color4Button.setFilledColor(COLORS[3]);
            this.sizeNotifier.addObserver(this.color4Button);
        }
        this.color5Button = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (this.color5Button != null) {
            this.color5Button.setOnClickListener(this);
            this.color5Button.setFilledColor(COLORS[4]);
            this.sizeNotifier.addObserver(this.color5Button);
        }
        this.color6Button = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (this.color6Button != null) {
            this.color6Button.setOnClickListener(this);
            this.color6Button.setFilledColor(COLORS[5]);
            this.sizeNotifier.addObserver(this.color6Button);
        }
        this.color7Button = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (this.color7Button != null) {
            this.color7Button.setOnClickListener(this);
            this.color7Button.setFilledColor(COLORS[6]);
            this.sizeNotifier.addObserver(this.color7Button);
        }

        this.recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);
        this.closeRecordAlertButton = super.findViewById(R.id.btn_close_record_alert);
        if (this.closeRecordAlertButton != null) {
            this.closeRecordAlertButton.setOnClickListener(this);
        }

        // Starts the idle timer unless thumbnails are shown; onIdleTimeout handles the message.
        if (isAutoHidden() && !this.thumbnailsShown) {
            this.mIdleHandler.sendEmptyMessageDelayed(1, 2000L);
        }
        // The presenter is told last, once every view field is bound.
        if (this.presenter != null) {
            this.presenter.onViewCreate(this);
        }
    }

    @Override
    public void setActiveTools(List<ToolEntry> tools) {
        applyActiveTools(filterTools(tools));
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    public HListView getPageThumbListView() {
        return this.thumbnailList;
    }

    /**
     * Clears the thumbnails flag first, so onActionPanelShown no longer restores the thumbnails
     * panel or hides the main toolbar.
     */
    protected void resetThumbnailListView() {
        this.thumbnailsShown = false;
        showThumbnailsView(false);
    }

    /**
     * Slides the thumbnails panel to offset 0 to show it, or by its own height to hide it; a panel
     * not yet laid out has height 0.
     */
    public void showThumbnailsView(boolean show) {
        if (this.thumbnailsPanel != null) {
            int height = this.thumbnailsPanel.getHeight();
            if (show) {
                AnimationHelper.translateY(this.thumbnailsPanel, 0, 0);
            } else {
                AnimationHelper.translateY(this.thumbnailsPanel, height, 8);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.sizeNotifier.deleteObservers();
        // A null token removes every message and callback on this handler, including the
        // popup-placement runnables posted by onSelectedColorClick.
        this.mIdleHandler.removeCallbacksAndMessages(null);
        if (this.strokePopup != null) {
            this.strokePopup.dismiss();
            this.strokePopup = null;
        }
        if (this.presenter != null) {
            this.presenter.onViewDestroy();
            this.presenter.cleanup();
            this.presenter = null;
        }
    }

    /**
     * Shows only the active tools' buttons and selects the active one that comes last in child
     * order, then enters the annotation view with it.
     */
    public void selectLastActiveTool() {
        List<ToolEntry> list = this.activeTools;
        if (list != null && !list.isEmpty() && this.toolGroup != null) {
            int childCount = this.toolGroup.getChildCount();
            View defView = null;
            for (int i = 0; i < childCount; i++) {
                View button = this.toolGroup.getChildAt(i);
                int i2 = 8;
                boolean active = isToolActive(button, this.activeTools);
                if (active) {
                    i2 = 0;
                }
                // Visibility 8 is View.GONE and 0 is View.VISIBLE.
                button.setVisibility(i2);
                if (active) {
                    defView = button;
                }
            }
            // With no active button defView stays null, so nothing is checked and annotation does
            // not start.
            if (defView instanceof Checkable) {
                ((Checkable) defView).setChecked(true);
                if (defView.getId() == R.id.annotation_picture) {
                    this.lastActiveImage = true;
                }
                onAnnotationToolClick(defView);
            }
        }
    }

    public boolean isAnnotationStarted() {
        return this.annotationStarted;
    }

    public boolean isAnnotationBarShown() {
        ScrollView scrollView = this.annotationToolsScroll;
        if (scrollView == null) {
            return false;
        }
        return scrollView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.page_detail_laser_point && this.mOnActionPanelEventListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AbsActionPanel.this.mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (viewId == R.id.page_annotation_done) {
            if (this.mOnActionPanelEventListener != null) {
                this.mOnActionPanelEventListener.onPageDoneClick(view);
            }
            // The listener hears about Done before stopAnnotation resets the panels and sends
            // onAnnotationStopped.
            stopAnnotation();
        } else if (viewId == R.id.page_detail_close) {
            onCloseClick(view);
        } else if (viewId == R.id.page_record) {
            onRecordClick(view);
        } else if (viewId == R.id.page_detail_selected_tool) {
            onSelectedToolClick(view);
        } else if (viewId == R.id.annotation_highlight || viewId == R.id.annotation_bubble || viewId == R.id.annotation_picture || viewId == R.id.annotation_arrow || viewId == R.id.annotation_line || viewId == R.id.annotation_oval || viewId == R.id.annotation_rectangle || viewId == R.id.annotation_selecttool || viewId == R.id.annotation_eraser || viewId == R.id.annotation_text || viewId == R.id.annotation_draw || viewId == R.id.annotation_indicator) {
            // A direct tool tap clears the picture flag; only selectLastActiveTool sets it.
            this.lastActiveImage = false;
            onAnnotationToolClick(view);
        } else if (viewId == R.id.page_detail_selected_color) {
            onSelectedColorClick(view);
        } else if (viewId == R.id.page_detail_color_1) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_2) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_3) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_4) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_5) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_6) {
            onColorClick(view);
        } else if (viewId == R.id.page_detail_color_7) {
            onColorClick(view);
        } else if (viewId == R.id.txt_page_title) {
            onTitleClick(view);
        } else if (viewId == R.id.page_detail_undo) {
            onUndoClick(view);
        } else if (viewId == R.id.page_detail_redo) {
            onRedoClick(view);
        } else if (viewId == R.id.annotation_more) {
            handleMoreTools(view);
        } else if (viewId == R.id.btn_close_record_alert) {
            hideRecordAlert();
        }
        ignoreViewClick(view);
    }

    /**
     * -2 is WRAP_CONTENT for both sides; the popup takes no focus but accepts touches, and outside
     * touches reach touchInterceptor.
     */
    protected PopupWindow createPopupWindow(View contentView, View.OnTouchListener touchInterceptor) {
        PopupWindow popupWindow = new PopupWindow(contentView, -2, -2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(15658734));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(touchInterceptor);
        return popupWindow;
    }

    public boolean isRecStarted() {
        return this.recStarted;
    }

    public boolean isRecPause() {
        return this.recPaused;
    }

    /**
     * Starting or stopping always clears the paused flag as well.
     */
    public void onRecStarted() {
        this.recStarted = true;
        this.recPaused = false;
    }

    /**
     * Also turns record alerts back on, undoing a close done during the recording.
     */
    public void onRecStopped() {
        this.recStarted = false;
        this.recPaused = false;
        if (this.recordAlertPanel != null) {
            this.recordAlertPanel.setVisibility(View.GONE);
        }
        this.recordAlertEnabled = true;
    }

    public void onRecPaused() {
        this.recPaused = true;
    }

    public void onRecResumed() {
        this.recPaused = false;
    }

    public void setPageTitle(String text) {
        if (this.titleText != null) {
            this.titleText.setText(text);
        }
    }

    /**
     * Empty, because tool selection is handled by click listeners on each button rather than by
     * check changes.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * toolId is a radio button id, with 0 meaning keep the current choice; syncBroadcast controls
     * whether onAnnotationStarted reports the checked button.
     */
    public void annotationStartWithTool(int toolId, boolean syncBroadcast) {
        OnActionPanelListener onActionPanelListener;
        if (toolId != 0) {
            // Checking happens before the web-note check, so a web note still gets the tool
            // checked before it returns.
            this.toolGroup.check(toolId);
        }
        OnActionPanelListener onActionPanelListener2 = this.mOnActionPanelEventListener;
        if (onActionPanelListener2 != null && onActionPanelListener2.isWebNote()) {
            this.mOnActionPanelEventListener.onWebPageEditStarted();
            return;
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onPageAnnotationClick();
        }
        // Only the first start with no tool given restores the last active tool, which also enters
        // the annotation view.
        if (!this.annotationStarted && toolId == 0) {
            selectLastActiveTool();
        }
        // Runs after selectLastActiveTool, whose annotation view closes the tray, so the tray ends
        // up open.
        showAnnotationTools();
        // setShapeDrawTool passes false, so a tool chosen from a drawing style is not reported
        // back through onAnnotationStarted.
        if (syncBroadcast && (onActionPanelListener = this.mOnActionPanelEventListener) != null && this.toolGroup != null) {
            onActionPanelListener.onAnnotationStarted(this.toolGroup.getCheckedRadioButtonId());
        }
    }

    public void annotationStartWithTool(int toolId) {
        annotationStartWithTool(toolId, true);
    }

    protected void annotationButtonPressed() {
        annotationStartWithTool(0);
    }

    /**
     * Ends annotation: hides Done, the swatch, the tool icon and undo/redo, returns to the main
     * toolbar and notifies the listener last.
     */
    public void stopAnnotation() {
        this.annotationStarted = false;
        this.doneButton.setVisibility(View.GONE);
        // The title comes back only when no recording is running and showTitlePanel has not marked
        // it hidden.
        if (this.titlePanel != null && !isRecStarted() && !this.titlePanelHidden) {
            this.titlePanel.setVisibility(View.VISIBLE);
        }
        if (this.mBtnLaserPoint != null) {
            this.mBtnLaserPoint.setChecked(false);
        }
        if (this.selectedColorButton != null) {
            this.selectedColorButton.setVisibility(View.GONE);
        }
        if (this.selectedToolIcon != null) {
            this.selectedToolIcon.setVisibility(View.GONE);
        }
        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (this.undoRedoPanel != null) {
            this.undoRedoPanel.setVisibility(View.GONE);
        }
        restoreMainPanel();
        if (this.mOnActionPanelEventListener != null) {
            this.mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    protected void onMainToolbarVisibilityChanged() {
    }

    /**
     * Enters the annotation view for the checked tool, and does nothing when getSelectedToolResId
     * gives 0.
     */
    public void switchToAnnotationTray() {
        int toolId = getSelectedToolResId();
        if (toolId != 0) {
            // Only the first switch sets the started flag, shows Done, hides the title and
            // unchecks the laser pointer; later switches just change tools.
            if (!this.annotationStarted) {
                this.annotationStarted = true;
                this.doneButton.setVisibility(View.VISIBLE);
                if (this.titlePanel != null && !this.titlePanelHidden) {
                    this.titlePanel.setVisibility(View.GONE);
                }
                if (this.mBtnLaserPoint != null) {
                    this.mBtnLaserPoint.setChecked(false);
                }
            }
            if (this.mMainToolbar != null) {
                this.mMainToolbar.setVisibility(View.GONE);
                onMainToolbarVisibilityChanged();
            }
            if (this.annotationToolsScroll != null && this.annotationToolsScroll.getVisibility() != View.GONE) {
                this.annotationToolsScroll.setVisibility(View.GONE);
                if (this.mOnActionPanelEventListener != null) {
                    this.mOnActionPanelEventListener.onAnnotationToolsShow(false);
                }
            }

            if (this.colorGroup != null) {
                this.colorGroup.setVisibility(View.GONE);
            }
            if (this.undoRedoPanel != null) {
                this.undoRedoPanel.setVisibility(View.VISIBLE);
            }
            if (this.mCallback != null && this.recStarted) {
                this.mCallback.showRecIndicator(true);
            }
            if (this.primaryPanel != null) {
                this.primaryPanel.setVisibility(View.VISIBLE);
            }
            if (this.mSecondaryPanel1 != null) {
                this.mSecondaryPanel1.setVisibility(View.VISIBLE);
            }
            if (this.secondaryPanel2 != null) {
                this.secondaryPanel2.setVisibility(View.VISIBLE);
            }
            if (this.secondaryPanel3 != null) {
                this.secondaryPanel3.setVisibility(View.VISIBLE);
            }
            if (this.selectedToolIcon != null) {
                this.selectedToolIcon.setVisibility(View.VISIBLE);
                this.selectedToolIcon.setImageResource(toolId);
            }
            if (this.selectedColorButton != null) {
                // Example: pen selected with penColor 0 and penSize 4 shows defaultPenColor on the
                // swatch with stroke size 4; any stored non-zero value wins over the default.
                if (isPenLikeTool(toolId)) {
                    int i2 = penColor;
                    if (i2 == 0) {
                        this.selectedColorButton.setFilledColor(this.defaultPenColor);
                    } else {
                        this.selectedColorButton.setFilledColor(i2);
                    }
                    int i3 = this.penSize;
                    if (i3 == 0) {
                        this.selectedColorButton.setStrokeSize(this.defaultPenSize);
                    } else {
                        this.selectedColorButton.setStrokeSize(i3);
                    }
                } else if (isHighlightTool(toolId)) {
                    int i4 = highlightColor;
                    if (i4 == 0) {
                        this.selectedColorButton.setFilledColor(this.defaultHighlightColor);
                    } else {
                        this.selectedColorButton.setFilledColor(i4);
                    }
                    int i5 = this.highlightSize;
                    if (i5 == 0) {
                        this.selectedColorButton.setStrokeSize(this.defaultHighlightSize);
                    } else {
                        this.selectedColorButton.setStrokeSize(i5);
                    }
                } else if (isArrowTool(toolId)) {
                    int i6 = arrowColor;
                    if (i6 == 0) {
                        this.selectedColorButton.setFilledColor(this.defaultArrowColor);
                    } else {
                        this.selectedColorButton.setFilledColor(i6);
                    }
                    int i7 = this.arrowSize;
                    if (i7 == 0) {
                        this.selectedColorButton.setStrokeSize(this.defaultArrowSize);
                    } else {
                        this.selectedColorButton.setStrokeSize(i7);
                    }
                }
                // The swatch is shown only for tools listed in isDrawingToolChecked; for the rest
                // it is hidden but still reported below.
                this.selectedColorButton.setVisibility(isDrawingToolChecked() ? View.VISIBLE : View.GONE);
                OnActionPanelListener onActionPanelListener = this.mOnActionPanelEventListener;
                if (onActionPanelListener != null) {
                    // The listener gets the swatch's color and stroke size, so it follows the
                    // values used for this tool.
                    onActionPanelListener.onColorPicked(this.selectedColorButton.getFilledColor());
                    this.mOnActionPanelEventListener.onStrokeSizeChanged(toolId, this.selectedColorButton.getStrokeSize());
                }
            }
            if (this.mCallback != null && this.recStarted) {
                this.mCallback.showRecIndicator(true);
            }
        }
    }

    void hideBtnPageAnnotation() {
        if (this.mBtnPageAnnotation != null) {
            this.mBtnPageAnnotation.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the annotation button's icon only when a listener exists to say whether this is a web
     * note; the laser pointer is hidden while recording is paused and unchecked when not offered.
     */
    public void showPageAnnotationButtonEnabled(boolean enable, boolean showLaserPoint) {
        if (this.mBtnPageAnnotation != null) {
            if (this.mOnActionPanelEventListener != null) {
                if (this.mOnActionPanelEventListener.isWebNote()) {
                    this.mBtnPageAnnotation.setImageResource(R.drawable.note_edit);
                } else {
                    this.mBtnPageAnnotation.setImageResource(R.drawable.page_annotation);
                }
            }
            this.mBtnPageAnnotation.setVisibility(View.VISIBLE);
            this.mBtnPageAnnotation.setEnabled(enable);
        }
        if (this.mBtnLaserPoint != null) {
            this.mBtnLaserPoint.setVisibility(showLaserPoint && !isRecPause() ? View.VISIBLE : View.GONE);
            if (!showLaserPoint) {
                this.mBtnLaserPoint.setChecked(false);
            }
        }
    }

    /**
     * The panel counts as shown when the primary panel is visible; primaryPanel is expected to
     * exist here.
     */
    public boolean isActionPanelShown() {
        return this.primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the idle timer, so a panel shown this way stays up.
     */
    protected void showActionPanel() {
        this.mIdleHandler.removeMessages(1);
        onActionPanelShown();
    }

    /**
     * URL pages and alwaysShown always show the panel; during annotation nothing changes;
     * otherwise an open tray is closed first, and only when no tray was open does the panel flip
     * between shown and hidden.
     */
    protected void toggleActionPanelState(boolean alwaysShown) {
        if (this.mOnActionPanelEventListener != null && this.mOnActionPanelEventListener.isUrlPage()) {
            onActionPanelShown();
        } else if (alwaysShown) {
            onActionPanelShown();
        } else if (!this.annotationStarted) {
            // Read before toggleAnnotationTray, which with false changes nothing when it returns
            // false, so the value is still current when used.
            boolean shown = isActionPanelShown();
            if (!toggleAnnotationTray(false)) {
                if (shown) {
                    onActionPanelHidden();
                } else {
                    onActionPanelShown();
                }
            }
        }
    }

    /**
     * Created with the field initializers, which run before any constructor body, so it exists by
     * onFinishInflate; it runs on the looper of the thread that builds the view.
     */
    protected Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AbsActionPanel.this.onIdleTimeout();
            }
        }
    };

    public void enableIdleHandler(boolean enabled) {
    }

    protected boolean isSignMode() {
        return false;
    }

    /**
     * The main toolbar returns unless thumbnails are shown or the annotation data is in
     * anonymous-sign mode; the second secondary panel shows only while annotating.
     */
    protected void onActionPanelShown() {
        if (this.mMainToolbar != null && !this.thumbnailsShown && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
            this.mMainToolbar.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        if (this.primaryPanel != null) {
            this.primaryPanel.setVisibility(View.VISIBLE);
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(isSignMode() ? View.GONE : View.VISIBLE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(this.annotationStarted ? View.VISIBLE : View.GONE);
        }
        if (this.secondaryPanel3 != null) {
            this.secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (this.thumbnailsPanel != null && this.thumbnailsShown) {
            this.thumbnailsPanel.setVisibility(View.VISIBLE);
        }
        // While recording, the indicator is hidden when the panel is shown and shown again by
        // onActionPanelHidden.
        if (this.mCallback != null && this.recStarted) {
            this.mCallback.showRecIndicator(false);
        }
    }

    /**
     * Also cancels the idle timer, so a hidden panel is not toggled back by a late idle message.
     */
    protected void onActionPanelHidden() {
        this.mIdleHandler.removeMessages(1);
        if (this.mMainToolbar != null) {
            this.mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (this.thumbnailsPanel != null && this.thumbnailsShown) {
            this.thumbnailsPanel.setVisibility(View.GONE);
        }
        if (this.primaryPanel != null) {
            this.primaryPanel.setVisibility(View.GONE);
        }
        if (this.mSecondaryPanel1 != null) {
            this.mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (this.secondaryPanel2 != null) {
            this.secondaryPanel2.setVisibility(View.GONE);
        }
        if (this.secondaryPanel3 != null) {
            this.secondaryPanel3.setVisibility(View.GONE);
        }
        if (this.mCallback != null && this.recStarted) {
            this.mCallback.showRecIndicator(true);
        }
    }

    public void setUndoEnabled(boolean enable) {
        if (this.undoButton != null) {
            this.undoButton.setEnabled(enable);
        }
    }

    public void setRedoEnabled(boolean enable) {
        if (this.redoButton != null) {
            this.redoButton.setEnabled(enable);
        }
    }

    /**
     * indexOfValue gives a position in the map, not a button id; keyAt turns it into the button
     * id, and -1 means the style has no button.
     */
    public void setShapeDrawTool(ShapeDrawStyle shape) {
        int btnId = this.mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(shape);
        if (btnId != -1) {
            annotationStartWithTool(this.mAnnotationBtnIdShapeDrawStyleMap.keyAt(btnId), false);
        }
    }

    /**
     * Shows the alert text only while alerts are enabled and the alert panel exists.
     */
    public void showRecordAlert(CharSequence text) {
        if (this.recordAlertEnabled) {
            if (this.recordAlertPanel == null) {
                return;
            }
            if (this.recordAlertPanel.getVisibility() == View.GONE) {
                this.recordAlertPanel.setVisibility(View.VISIBLE);
            }
            if (this.recordAlertText != null) {
                this.recordAlertText.setText(text);
            }
        }
    }

    public void setAnnotationMoreButtonVisibility(boolean visible) {
        this.annotationMoreVisible = visible;
        if (this.moreButton != null) {
            this.moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gets a fresh list from the presenter, which brings back tools that earlier masks removed,
     * then filters it with the current mask.
     */
    public void resetDefaultActiveTools() {
        setActiveTools(this.presenter.getActiveTools());
    }

    /**
     * show sets the title's visibility now; hide is kept for stopAnnotation and
     * switchToAnnotationTray, which leave the title alone while it is true.
     */
    protected void showTitlePanel(boolean hide, boolean show) {
        if (this.titlePanel != null) {
            this.titlePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        this.titlePanelHidden = hide;
    }

    public boolean isLastActiveImage() {
        return this.lastActiveImage;
    }
}

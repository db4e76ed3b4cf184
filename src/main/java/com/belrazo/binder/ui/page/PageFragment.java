/*
 * Rebuilds its entity from the objectId and itemId arguments, shows it in an ImagePageContainer
 * with an AnnotationLayer on top, and forwards the fragment lifecycle to the container. Taps, long
 * presses, bubble edits and field-button state go up to the parent fragment through instanceof
 * checks, so under any other parent they are dropped. Annotation edits sit between startEdit and
 * doneEdit: the layer collects the drawn, erased and moved elements, and doneEdit writes them
 * through a PageProfileInteractor when saving, then reloads the saved strokes either way. Sign
 * fields dropped by drag and drop are created through BinderInteractorImpl for the signee whose
 * actor equals AnnotationDataMgr's assignee.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.AnnotationLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.AbsPagerFragment;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One entry of the page viewer (a page, or a file by its first page) in its page container. It
 * keeps the page's editing state: annotating with a tool, colour and stroke width; placing or
 * filling sign fields with the selected field. Taps on the page go to the pager fragment; where
 * position comments are on, a tap first pins a new one there. The marks made while annotating
 * (strokes; a text typed where the text tool tapped; a speech bubble, whose tag the pager fragment
 * has edited, where the bubble tool tapped; the image picked) are the page's elements once the edit
 * is done and kept, as are the elements erased or moved.
 */
public class PageFragment extends Fragment {
    /**
     * Argument keys for the two ids from which onCreate rebuilds the entity.
     */
    private static final String ARG_OBJECT_ID = "objectId";
    private static final String ARG_ITEM_ID = "itemId";
    /** The sign field buttons' drag values, in element type order: 60, 70, 80, 90, 100. */
    private static final List<String> FIELD_KINDS = Arrays.asList("signature", "ab", "date", "text", "checkbox");

    /**
     * Either a BinderFile or a BinderPage, as found by EntityBase.of.
     */
    private EntityBase page;
    private PageContainer container;
    private AnnotationLayer annotationLayer;
    private boolean editing;
    /**
     * Null whenever no edit is under way; doneEdit resets it.
     */
    private ShapeDrawStyle tool;
    private int color = Color.BLACK;
    /**
     * Stored here and forwarded to the layer, which draws with it.
     */
    private int strokeWidth;
    /**
     * While true, drags are accepted and drops create fields.
     */
    private boolean assigningFields;
    /**
     * While true, each field placed is selected at once, and selecting marks it signed.
     */
    private boolean signing;
    private boolean positionCommentEnabled;
    /**
     * Null when no sign field is selected.
     */
    private String selectedElementId;
    /** The text being typed with the text tool, and the point of the page it was put at. */
    private OutlinedEditText textField;
    private PointF textAt;
    /** Where the bubble tool tapped, until its tag comes back from the editor. */
    private PointF bubbleAt;

    public static PageFragment newInstance(EntityBase page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // Only the two ids travel in the arguments, so a recreated fragment rebuilds the same
        // entity in onCreate.
        args.putString(ARG_OBJECT_ID, page.getObjectId());
        args.putString(ARG_ITEM_ID, page.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = EntityBase.of(getArguments().getString(ARG_OBJECT_ID), getArguments().getString(ARG_ITEM_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        BinderPage shown = shownPage();
        // The container is always an ImagePageContainer, which the casts in the tap and drop
        // handlers rely on.
        container = new ImagePageContainer(inflater.getContext(), shown);
        container.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report confirmed taps and
                // long presses.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ImagePageContainer image = (ImagePageContainer) container;
                // A tap pins a new position comment only when comments are enabled, no edit is
                // under way, no new pin is already shown, the sign stage is 0 and the parent is a
                // PagerFragmentImpl. Otherwise it goes to the parent as an ordinary tap.
                if (positionCommentEnabled && !editing && !image.hasNewPositionComment()
                        && AnnotationDataMgr.getInstance().getSignStage() == 0
                        && getParentFragment() instanceof PagerFragmentImpl) {
                    image.showNewPositionComment(e.getX(), e.getY());
                    // The pin is drawn at the touch point, while the parent receives the same
                    // point in page coordinates.
                    PointF at = image.toPagePoint(e.getX(), e.getY());
                    ((PagerFragmentImpl) getParentFragment()).addPositionComment(at.x, at.y);
                } else if (getParentFragment() instanceof AbsPagerFragment) {
                    ((AbsPagerFragment) getParentFragment()).onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (getParentFragment() instanceof AbsPagerFragment) {
                    ((AbsPagerFragment) getParentFragment()).onLongTapConfirmed(e);
                }
            }
        });
        container.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Returning assigningFields here makes the container take part in a drag only
                // while fields are being assigned.
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        return assigningFields;
                    case DragEvent.ACTION_DROP:
                        // The dragged button's clip text names the field kind, and placeField's
                        // result tells the system whether the drop was taken.
                        return placeField(String.valueOf(event.getClipData().getItemAt(0).getText()), event.getX(), event.getY());
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drag that ended without a taken drop re-enables every field button
                        // (type 0).
                        if (!event.getResult()) {
                            notifyFieldState(0);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        annotationLayer = new AnnotationLayer(inflater.getContext());
        annotationLayer.setOnPlaceListener(new AnnotationLayer.OnPlaceListener() {
            @Override
            public void onPlace(ShapeDrawStyle tool, float x, float y) {
                // The text tool opens an inline text field. Any other placing tool asks the parent
                // to edit a new bubble tag and remembers the point for placeBubble.
                if (tool == ShapeDrawStyle.Text) {
                    startText(x, y);
                } else if (getParentFragment() instanceof AbsPagerFragment) {
                    bubbleAt = new PointF(x, y);
                    ((AbsPagerFragment) getParentFragment()).editBubbleTag(new BubbleTagData(false));
                }
            }
        });
        // The layer covers the whole container, above the page image.
        container.addView(annotationLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The saved strokes are requested before the container's own onCreate runs.
        loadAnnotations();
        container.onCreate(savedInstanceState);
        return container;
    }

    /** The page shown: the page, or a file's first page. */
    private BinderPage shownPage() {
        // A BinderFile shows its first page; any other entity is taken as the page itself.
        return page instanceof BinderFile ? ((BinderFile) page).getFirstPage() : (BinderPage) page;
    }

    private PageProfileInteractor pageInteractor() {
        BinderPage shown = shownPage();
        // Null when there is no page to show, such as a file without a first page; the callers
        // then skip loading or saving.
        if (shown == null) {
            return null;
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(shown, null);
        return interactor;
    }

    /** Shows the strokes saved on the page. */
    private void loadAnnotations() {
        // The saved marks are cleared first, so reloading after doneEdit does not show them twice.
        annotationLayer.clearSaved();
        PageProfileInteractor interactor = pageInteractor();
        if (interactor == null) {
            return;
        }
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                for (BinderPageElement element : elements) {
                    annotationLayer.addSaved(element.getId(), element.getSvg());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w("PageFragment", "loadAnnotations: code={}, message={}", errorCode, message);
            }
        });
        interactor.cleanup();
    }

    @Override
    public void onResume() {
        super.onResume();
        container.onResume();
    }

    @Override
    public void onPause() {
        container.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        container.onDestroy();
        super.onDestroyView();
    }

    public EntityBase getPage() {
        return page;
    }

    public Object getPageContainer() {
        return container;
    }

    public void startEdit() {
        editing = true;
        // The undo history is emptied, so undo cannot reach past the start of this edit.
        UndoRedoManager.getInstance().clear();
        annotationLayer.setEditing(true);
    }

    /** @param save whether the annotations drawn are kept */
    public void doneEdit(boolean save) {
        // Pending text is committed before the layer leaves editing, so the typed text is among
        // the drawn marks taken below.
        commitText();
        editing = false;
        tool = null;
        UndoRedoManager.getInstance().clear();
        annotationLayer.setEditing(false);
        // The take calls drain the layer's pending changes; when they are not saved they are
        // simply dropped.
        List<String> drawn = annotationLayer.takeDrawn();
        List<String> erased = annotationLayer.takeErased();
        Map<String, String> moved = annotationLayer.takeMoved();
        // When save is false, or no page can be resolved, nothing is written, and the reload below
        // restores the saved state.
        PageProfileInteractor interactor = save ? pageInteractor() : null;
        if (interactor != null) {
            for (String svg : drawn) {
                // Each create, delete and update is passed a null callback, so failures are not
                // reported here.
                interactor.createElement(svg, null);
            }
            for (String id : erased) {
                // Erased and moved ids are element ids under the page's object id; moved maps each
                // id to the value that updateElement receives.
                interactor.deleteElement(EntityBase.ref(page.getObjectId(), id, BinderPageElement.class), null);
            }
            for (Map.Entry<String, String> element : moved.entrySet()) {
                interactor.updateElement(EntityBase.ref(page.getObjectId(), element.getKey(), BinderPageElement.class),
                        element.getValue(), null);
            }
            interactor.cleanup();
        }
        loadAnnotations();
    }

    /** Opens a text field at (x, y) of the page for the text tool's text. */
    private void startText(float x, float y) {
        // Any earlier field is committed first, so at most one text field is open at a time.
        commitText();
        textField = new OutlinedEditText(getContext());
        textField.setBackground(null);
        textField.setPadding(0, 0, 0, 0);
        textField.setTextColor(color);
        textAt = new PointF(x, y);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins put the field's top-left corner at the tapped point, rounded to whole
        // pixels.
        params.leftMargin = Math.round(x);
        params.topMargin = Math.round(y);
        container.addView(textField, params);
        // The field takes focus and the soft keyboard opens on it, so typing starts at once.
        textField.requestFocus();
        ((InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .showSoftInput(textField, 0);
    }

    /** The text typed goes on the page, where its field was. */
    private void commitText() {
        if (textField == null) {
            return;
        }
        // Text that is empty or only whitespace is dropped after trimming.
        String text = textField.getText().toString().trim();
        float size = textField.getTextSize();
        container.removeView(textField);
        textField = null;
        if (!text.isEmpty()) {
            // The text's y is the field's top plus its text size, because the field was placed by
            // its top edge: a field at y 100 with text size 40 draws the text at y 140.
            annotationLayer.addText(textAt.x, textAt.y + size, text, size, Typeface.NORMAL);
        }
    }

    /** The tag edited for the bubble tool's tap goes on the page there. */
    public void placeBubble(BubbleTagData tag) {
        if (bubbleAt != null && tag != null) {
            annotationLayer.addBubble(bubbleAt.x, bubbleAt.y, tag);
        }
        // bubbleAt is cleared even when tag is null, so a cancelled edit leaves nothing to place
        // later.
        bubbleAt = null;
    }

    /** The picture picked for the image tool goes in the middle of the page. */
    public void placeImage(Uri picture) {
        // try-with-resources closes the stream; an unreadable picture is logged instead of thrown.
        try (InputStream in = getContext().getContentResolver().openInputStream(picture)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The image is centred on the container's current size in view pixels.
                annotationLayer.addImage(container.getWidth() / 2f, container.getHeight() / 2f, bitmap);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("PageFragment", "placeImage: {}", e.toString());
        }
    }

    public boolean isEditing() {
        return editing;
    }

    public void setAnnotationTool(ShapeDrawStyle tool) {
        // Switching tools commits any text being typed.
        commitText();
        this.tool = tool;
        annotationLayer.setTool(tool);
    }

    public ShapeDrawStyle getCurrentAnnotationTool() {
        return tool;
    }

    public void setColor(int color) {
        this.color = color;
        annotationLayer.setColor(color);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        annotationLayer.setStrokeWidth(width);
    }

    /** A sign field button dropped at (x, y): the field is placed there for the signee being assigned. */
    private boolean placeField(String kind, float x, float y) {
        BinderPage shown = shownPage();
        BinderSignee signee = shown == null ? null : assignedSignee(shown);
        // The drop fails when no signee is assigned or the kind is not in FIELD_KINDS; returning
        // false marks it as not taken, and DRAG_ENDED then re-enables the buttons.
        if (signee == null || !FIELD_KINDS.contains(kind)) {
            return false;
        }
        // The type is 60 plus 10 for each position in FIELD_KINDS, so "date" at index 2 gives 80.
        final int type = 60 + 10 * FIELD_KINDS.indexOf(kind);
        PointF at = ((ImagePageContainer) container).toPagePoint(x, y);
        new BinderInteractorImpl().createSignatureElement(shown, signee, type, at.x, at.y,
                new Interactor.Callback<BinderSignatureElement>() {
                    @Override
                    public void onCompleted(BinderSignatureElement element) {
                        // The button of this type is re-enabled on success and on error alike.
                        notifyFieldState(type);
                        // While signing, the new field is selected at once, which also records it
                        // as signed.
                        if (signing) {
                            selectElementById(element.getId());
                        }
                        if (getParentFragment() instanceof PagerFragmentImpl) {
                            ((PagerFragmentImpl) getParentFragment()).checkSigneeHasElement(element);
                        }
                        invalidateSvgLayer();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w("PageFragment", "placeField: code={}, message={}", errorCode, message);
                        notifyFieldState(type);
                    }
                });
        // True is returned before the create completes, so the drop counts as taken even if
        // creation fails later; onError still re-enables the button.
        return true;
    }

    /** The signee of the page's signature file whose user is the assignee of new fields. */
    private BinderSignee assignedSignee(BinderPage shown) {
        UserObject assignee = (UserObject) AnnotationDataMgr.getInstance().getAssignee();
        // No signee is returned unless fields are being assigned, an assignee is set and the page
        // has a signature file; after that, the first signee in order whose actor equals the
        // assignee is returned.
        if (!assigningFields || assignee == null || shown.getSignatureFile() == null) {
            return null;
        }
        for (BinderSignee signee : shown.getSignatureFile().getOrderedSignees()) {
            if (assignee.equals(signee.getActor())) {
                return signee;
            }
        }
        return null;
    }

    /** The field button of the type (0: all) can be dragged again. */
    private void notifyFieldState(int type) {
        if (getParentFragment() instanceof PagerFragmentImpl) {
            ((PagerFragmentImpl) getParentFragment()).notifyFieldStateChange(type);
        }
    }

    public void startAssignFields() {
        assigningFields = true;
        // Sign stage 1 also stops taps from pinning position comments, because that check requires
        // stage 0.
        AnnotationDataMgr.getInstance().setSignStage(1);
    }

    public void doneAssignFields() {
        assigningFields = false;
        selectedElementId = null;
    }

    /** Signing a file of my own alone (sign now), I place my fields too, each filled as it is placed. */
    public void startSign(boolean mine) {
        signing = true;
        // While signing, drops are accepted only when signing a file of one's own.
        assigningFields = mine;
    }

    public void doneSign() {
        signing = false;
        assigningFields = false;
        selectedElementId = null;
    }

    public void donePreviewBeforeSign() {
        selectedElementId = null;
    }

    public boolean isElementSelected() {
        return selectedElementId != null;
    }

    public String getCurrentElementId() {
        return selectedElementId;
    }

    /** While signing, the field selected is filled (with the signer's signature, initials, date...). */
    public void selectElementById(String elementId) {
        selectedElementId = elementId;
        List<String> signed = AnnotationDataMgr.getInstance().getSignedElementIds();
        // The id goes into AnnotationDataMgr's shared list only while signing, and only once.
        if (signing && !signed.contains(elementId)) {
            signed.add(elementId);
        }
    }

    public void doneSelectedElement() {
        selectedElementId = null;
    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        doneSelectedElement();
        if (callback != null) {
            // The callback completes at once, on the calling thread, with null.
            callback.onCompleted(null);
        }
    }

    /** Back to the page's own scale. */
    public void resetSuppMatrix() {
        if (container != null) {
            // Only the container's view scale is reset to 1.
            container.setScaleX(1f);
            container.setScaleY(1f);
        }
    }

    public void invalidateSvgLayer() {
        if (container != null) {
            container.invalidate();
        }
    }

    public void notifyFileUpdated(BinderFile file) {
        // Only redraws the container.
        if (container != null) {
            container.invalidate();
        }
    }

    public void showOriginalImage() {
        // Only an image container can go back to its original image; the redraw runs either way.
        if (container instanceof ImagePageContainer) {
            ((ImagePageContainer) container).showOriginalImage();
        }
        invalidateSvgLayer();
    }

    public void setPositionCommentEnable(boolean enabled) {
        // The flag is read on the next confirmed tap.
        positionCommentEnabled = enabled;
    }
}

package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.pageview.AbsActionPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation and signing state shared by the page viewer and its pages: the sign stage (0 none,
 * 1 assigning fields, 2 signing, 3 viewing a sign file, 4 signing one's own fields), the current
 * signee and the assignee of new fields with their colour, the field labels and art, and the
 * signature and initials of the local user.
 */
public final class AnnotationDataMgr {

    /** The annotation colours, in tray order. */
    public static final int[] COLORS = AbsActionPanel.COLORS;

    private static final AnnotationDataMgr INSTANCE = new AnnotationDataMgr();

    private int signStage;
    private UserObject currentSignee;
    private UserObject assignee;
    private int fieldColor;
    private String labelSignature;
    private String labelInitials;
    private String labelDate;
    private String labelText;
    private String labelCheckbox;
    private float labelFontSize;
    private float density;
    private Resources resources;
    private String checkEmptyPath;
    private String checkCheckedPath;
    private String resizeHandlerPath;
    private String anonymousTmpSvgPath;
    private String mySignaturePath;
    private String myInitialPath;
    private String initialsText;
    private boolean anonymousSign;
    private boolean declined;
    /** The fields the local user filled while signing, until submitted or left. */
    private final List<String> signedElementIds = new ArrayList<>();

    private AnnotationDataMgr() {
    }

    public static AnnotationDataMgr getInstance() {
        return INSTANCE;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    /** No signee nor assignee yet; the stage stays (the viewer sets it before or after). */
    public void resetSignStatus() {
        currentSignee = null;
        assignee = null;
    }

    public void setCurrentSignee(UserObject signee) {
        currentSignee = signee;
    }

    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public Object getAssignee() {
        return assignee;
    }

    public String getAssigneeEmail() {
        return assignee == null ? null : assignee.getEmail();
    }

    public void setFieldColor(int color) {
        fieldColor = color;
    }

    public int getFieldColor() {
        return fieldColor;
    }

    public void setLabelSignature(String label) {
        labelSignature = label;
    }

    public void setLabelInitials(String label) {
        labelInitials = label;
    }

    public void setLabelDate(String label) {
        labelDate = label;
    }

    public void setLabelText(String label) {
        labelText = label;
    }

    public void setLabelCheckbox(String label) {
        labelCheckbox = label;
    }

    public void setLabelFontSize(float size) {
        labelFontSize = size;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setCheckEmptyPath(String path) {
        checkEmptyPath = path;
    }

    public void setCheckCheckedPath(String path) {
        checkCheckedPath = path;
    }

    public void setResizeHandlerPath(String path) {
        resizeHandlerPath = path;
    }

    public void setAnonymousTmpSvgPath(String path) {
        anonymousTmpSvgPath = path;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String path) {
        mySignaturePath = path;
    }

    public void setMyInitialPath(String path) {
        myInitialPath = path;
    }

    public void setInitialsText(String text) {
        initialsText = text;
    }

    public boolean isAnonymousSign() {
        return anonymousSign;
    }

    public void setAnonymousSign(boolean anonymous) {
        anonymousSign = anonymous;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public List<String> getSignedElementIds() {
        return signedElementIds;
    }
}

package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools a page can draw with.
 */
public enum ShapeDrawStyle {
    Points, Highlight, ArrowLine, Line, Ellipse, Rect, Text, AudioBubble, Image, Eraser, Select, LaserPointer,
    UserPointer
}

package com.belrazo.binder.ui.annotation.model;

/**
 * The text style of a text tag: bold, italic, alignment, font, colour and outline colour.
 */
public class TextTagData {
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public String mAlign;
    public String mFontName;
    public int mFontColor;
    public Integer mOutlineColor;
}

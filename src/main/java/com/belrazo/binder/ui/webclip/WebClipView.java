package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * A screen that clips web content into a chat; the files it makes are announced on the bus.
 */
public interface WebClipView extends MvpView {
}

/*
 * Runs after the stroke-size popup closes: it shows the third secondary panel again, closes the
 * palette through applyPanelMode(false), and tells the listener the popup closed.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

class StrokeWindowDismissTask implements Runnable {

	final AbsActionPanel.StrokeWindowDismissListener	listener;

	StrokeWindowDismissTask(AbsActionPanel.StrokeWindowDismissListener l) {
		listener = l;
	}

	@Override
	public void run() {
		if (listener.panel.secondaryPanel3 != null) {
			listener.panel.secondaryPanel3.setVisibility(View.VISIBLE);
		}
		listener.panel.applyPanelMode(false);
		OnActionPanelListener l = listener.panel.mOnActionPanelEventListener;
		if (l != null) {
			l.onStrokeSizeWindowClosed();
		}
	}

}

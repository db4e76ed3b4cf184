package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MXFragment;

/**
 * The global search screen. A MyTodoFragment shown inside it hands to-do taps to the host's
 * GlobalSearchController.
 */
public class GlobalSearchFragment extends MXFragment {
}

package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The container of the signing screens (signers, signature and initials): a stack activity of its
 * own, so that those screens can be closed together.
 */
public class MXSignActivity extends MXStackActivity {
}

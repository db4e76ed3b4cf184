package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The detail screen of a flow about a text message.
 */
public interface TextMessageFlowDetailsView extends FlowDetailsView {
}

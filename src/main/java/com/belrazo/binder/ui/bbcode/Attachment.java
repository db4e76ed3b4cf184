package com.belrazo.binder.ui.bbcode;

/**
 * A file attached inside a rich text ([attach=address]name[/attach]), which
 * {@link FlexibleRichTextView.OnViewClickListener#onAttClick} hands to its listener.
 */
public class Attachment {
    private final String name;
    private final String address;

    public Attachment(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

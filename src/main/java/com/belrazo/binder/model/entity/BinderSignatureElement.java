package com.belrazo.binder.model.entity;

/** A field of a page to be filled by a signee: an item of type "signature_element" with "page_id" and "signee_id". */
public class BinderSignatureElement extends BinderPageElement {
}

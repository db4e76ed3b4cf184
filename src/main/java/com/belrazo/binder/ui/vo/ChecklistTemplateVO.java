package com.belrazo.binder.ui.vo;

/** The ids of a saved checklist. */
public class ChecklistTemplateVO extends EntityVO {
}

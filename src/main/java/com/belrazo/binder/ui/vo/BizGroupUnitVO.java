package com.belrazo.binder.ui.vo;

/** The ids of an organisation group. */
public class BizGroupUnitVO extends EntityVO {
}

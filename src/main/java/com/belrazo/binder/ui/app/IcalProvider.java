package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RepeatEntity;

/**
 * Provider who can help transfer between vCal and developer defined {@link RepeatEntity}.
 */
public interface IcalProvider {

    /**
     * Serialize developer defined {@link RepeatEntity} to a vCal repeat rule.
     *
     * @param entity developer define repeat entity
     * @return vCal defined repeat rule
     */
    String toRRule(RepeatEntity entity);

    /**
     * Translate a vCal repeat rule to developer defined {@link RepeatEntity}.
     *
     * @param rrule vCal repeat rule
     * @return developer defined repeat entity
     */
    RepeatEntity fromRRule(String rrule);
}

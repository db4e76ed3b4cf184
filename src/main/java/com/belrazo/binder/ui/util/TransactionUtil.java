package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransactionUtil {

    private TransactionUtil() {
    }

    /**
     * Sorts the steps in place by their order number, lowest first. Null lists are left alone.
     */
    public static void sort(List<BinderTransaction.Step> steps) {
        if (steps == null || steps.size() < 2) {
            return;
        }
        Collections.sort(steps, new Comparator<BinderTransaction.Step>() {
            @Override
            public int compare(BinderTransaction.Step a, BinderTransaction.Step b) {
                return Integer.compare(a.getOrderNumber(), b.getOrderNumber());
            }
        });
    }
}

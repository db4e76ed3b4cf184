package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * How a meet repeats, as the host's {@link com.belrazo.binder.ui.app.IcalProvider} reads it from an
 * iCal rule: how often (a frequency type, NEVER for once) and until when (an end type, NEVER for no
 * end, with the end date otherwise).
 */
public class RepeatEntity {
    public static final int FREQUENCY_TYPE_NEVER = 0;
    public static final int END_TYPE_NEVER = 0;

    private int freqType = FREQUENCY_TYPE_NEVER;
    private int endType = END_TYPE_NEVER;
    private Date endDate;

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

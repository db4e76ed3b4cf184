/*
 * Names the states a call log's numeric status can take, with codes from 100 to 130 and from 200
 * to 240. fromCode maps a status to its state, and isEnded is true just for the 200 to 240 group.
 */
package com.belrazo.sdk2.meet.model;

public enum CallState {

    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240),;

    private int code;

    CallState(final int code) {
        this.code = code;
    }

    /**
     * Any code not listed, such as 0 or 150, yields INVALID, which isEnded reports as not ended.
     */
    public static CallState fromCode(final int code) {
        CallState ret = INVALID;
        switch (code) {
            case 100:
                ret = INITIALIZED;
                break;
            case 110:
                ret = RINGING;
                break;
            case 120:
                ret = CONNECTING;
                break;
            case 130:
                ret = CONNECTED;
                break;
            case 200:
                ret = CANCELED;
                break;
            case 210:
                ret = NO_ANSWER;
                break;
            case 220:
                ret = DECLINED;
                break;
            case 230:
                ret = ENDED;
                break;
            case 240:
                ret = FAILED;
                break;
            default:
                ret = INVALID;
        }
        return ret;
    }

    /**
     * Switches on the code stored by the constructor, so a constant's own code decides the result;
     * INVALID's 0 falls to the default.
     */
    public boolean isEnded() {
        switch (code) {
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
            default:
                return false;
        }
    }

    public int getCode() {
        return code;
    }
}

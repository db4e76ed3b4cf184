/*
 * Maps a numeric peer client type to UC (10) or PHONE (20); any other number, including 0, becomes
 * INVALID.
 */
package com.belrazo.sdk2.meet.model;

public enum CallPeerType {
    INVALID(0),
    UC(10),
    PHONE(20);
    CallPeerType(int value) {
    }
    public static CallPeerType fromValue(int value) {
        CallPeerType ret = INVALID;
        switch (value) {
            case 10:
                ret = UC;
                break;
            case 20:
                ret = PHONE;
                break;
        }
        return ret;
    }
}

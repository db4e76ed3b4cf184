package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Reads SIP contact addresses such as {@code "Jane Doe" <sip:+1555123@pbx.example.com;transport=tls>}.
 */
public class SipUri {

    public static class ParsedSipContactInfos {
        public String displayName = "";
        public String userName = "";
        public String domain = "";

        /** user@domain, or the user part alone when there is no domain. */
        public String getContactAddress() {
            return TextUtils.isEmpty(domain) ? userName : userName + "@" + domain;
        }
    }

    private SipUri() {
    }

    /**
     * Never returns null: an empty or null address gives empty parts.
     */
    public static ParsedSipContactInfos parseSipContact(String address) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (TextUtils.isEmpty(address)) {
            return infos;
        }
        String uri = address.trim();
        int lt = uri.indexOf('<');
        int gt = uri.indexOf('>', lt + 1);
        if (lt >= 0 && gt > lt) {
            String name = uri.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            infos.displayName = name;
            uri = uri.substring(lt + 1, gt).trim();
        }
        String lower = uri.toLowerCase();
        for (String scheme : new String[]{"sip:", "sips:", "tel:"}) {
            if (lower.startsWith(scheme)) {
                uri = uri.substring(scheme.length());
                break;
            }
        }
        int end = uri.length();
        for (char c : new char[]{';', '?'}) {
            int i = uri.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        uri = uri.substring(0, end);
        int at = uri.indexOf('@');
        String user = at >= 0 ? uri.substring(0, at) : uri;
        int colon = user.indexOf(':');
        if (colon >= 0) {
            // user:password
            user = user.substring(0, colon);
        }
        infos.userName = user;
        infos.domain = at >= 0 ? uri.substring(at + 1) : "";
        return infos;
    }

    /**
     * The user part when it is a phone number (digits with +, spaces, dashes, dots or brackets),
     * otherwise "".
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        if (infos == null || TextUtils.isEmpty(infos.userName)) {
            return "";
        }
        String user = infos.userName;
        return user.matches("\\+?[0-9 ()\\-.#*]*[0-9][0-9 ()\\-.#*]*") ? user : "";
    }
}

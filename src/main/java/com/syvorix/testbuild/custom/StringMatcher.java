package com.syvorix.testbuild.custom;

/**
 * Matches list section letters for the contacts index.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case, e.g. ("anna", "A") or ("7", "7"). A
     * null or empty value or keyword never matches.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || value.isEmpty() || keyword.isEmpty())
            return false;
        return value.toUpperCase().startsWith(keyword.toUpperCase());
    }
}

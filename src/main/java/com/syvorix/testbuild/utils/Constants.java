/*
 * Fixed account type, name, token and token-type strings; Authenticator returns the type and
 * token.
 */
package com.syvorix.testbuild.utils;

public class Constants {
    public static final String ACCOUNT_TYPE = "com.syvorix.main.profile";
    public static final String ACCOUNT_NAME = "MyAccount";
    public static final String ACCOUNT_TOKEN = "12345";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
}

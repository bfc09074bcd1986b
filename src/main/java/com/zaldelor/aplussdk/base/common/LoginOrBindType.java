/*
 * Maps the login, bind and unbind actions to their string values and back again.
 */
package com.zaldelor.aplussdk.base.common;

public enum LoginOrBindType {
    Login("login"),
    Bind("bind"),
    UnBind("unbind");

    private final String value;

    LoginOrBindType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares case-sensitively against each constant's value; an unknown string or null matches
     * nothing and yields null.
     */
    public static LoginOrBindType getType(String value) {
        for (LoginOrBindType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}

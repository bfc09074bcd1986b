/*
 * Maps the server's numeric account type to a constant; getType checks every constant and returns
 * null for an unknown number such as 0.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJAccountType {
    APJ(1),
    Guest(2),
    Third(3);

    private final int value;

    APJAccountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static APJAccountType getType(int value) {
        for (APJAccountType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

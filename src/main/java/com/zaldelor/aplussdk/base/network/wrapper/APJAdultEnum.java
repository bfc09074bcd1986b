/*
 * Turns the server's adult flag string into one of three constants.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

/**
 * 服务器的 isAdult：1 成年，0 未成年，空表示未设置生日
 */
public enum APJAdultEnum {
    NotSet(""),
    NotAdult("0"),
    Adult("1");

    private final String value;

    APJAdultEnum(String value) {
        this.value = value;
    }

    /**
     * Matches the string exactly; null or any unknown value falls through to NotSet, so the result
     * is never null.
     */
    public static APJAdultEnum fromString(String value) {
        for (APJAdultEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return NotSet;
    }
}

/*
 * Login methods, each with a numeric code and a name; the code's text form is what the login flows
 * store under Current_Login_Type_Key.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJLoginType {
    APJ(1, "APJ"),
    Guest(2, "Guest"),
    Google(3, "Google"),
    Apple(4, "Apple"),
    Crunchyroll(5, "Crunchyroll");

    private final int value;
    private final String name;

    APJLoginType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getValueString() {
        return String.valueOf(value);
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the text exactly: "3" gives Google, while "" or " 3" give null, which APJUserModel
     * treats as APJ.
     */
    public static APJLoginType getType(String valueString) {
        for (APJLoginType type : values()) {
            if (type.getValueString().equals(valueString)) {
                return type;
            }
        }
        return null;
    }
}

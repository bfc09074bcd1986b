/*
 * getType sorts an age in whole years into a bracket: 15 or any negative number gives Below16, 16
 * and 17 give Below18, and 18 or more gives Adult.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * Age brackets of the Japanese purchase limits.
 */
public enum APJAgeType_JP {
    Below16("16歳未満（月間課金上限 5,000円）"),
    Below18("16歳以上18歳未満（月間課金上限 10,000円）"),
    Adult("18歳以上（課金上限なし）");

    private final String description;

    APJAgeType_JP(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static APJAgeType_JP getType(int age) {
        if (age < 16) {
            return Below16;
        }
        return age < 18 ? Below18 : Adult;
    }
}

/*
 * Lists the supported languages, each carrying its locale string, which getValue returns; the enum
 * itself has no lookup from string to constant.
 */
package com.zaldelor.aplussdk.base.language;

/**
 * 支持的语言，value 与 language.json / code.json 的第一层键一致
 */
public enum APJLanguageType {
    EN("en"),
    CN("zh-CN"),
    TW("zh-TW"),
    DE("de"),
    FR("fr"),
    PT("pt"),
    ES("es"),
    Ar("ar"),
    JP("ja"),
    KR("ko");

    private final String value;

    APJLanguageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

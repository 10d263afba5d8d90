/*
 * Three third-party account binding states, each carrying a lowercase string code returned by
 * getValue.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 三方平台帐号绑定状态
 */
public enum BindingState implements Serializable{
    UnBind("unbind"), Binded("binded"), ReBind("rebind");
    
    private BindingState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private final String value;
}

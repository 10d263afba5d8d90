/*
 * Checks a string against a fixed mobile-number pattern, and rejects null before it reaches the
 * matcher.
 */
package com.soltedex.dogblood.common.util;

import java.util.regex.Pattern;

/**
 * 手机号码校验：中国大陆手机号，11位，以1[3-9]开头
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}

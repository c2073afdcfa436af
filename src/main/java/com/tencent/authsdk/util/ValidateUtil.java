/*
 * Static format checks: an 18-character ID number whose last character must match a weighted check
 * code, and a name of 2 to 30 CJK characters or middle dots.
 */
package com.tencent.authsdk.util;

/**
 * 身份信息格式校验
 */
public class ValidateUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 18 位居民身份证号码: 17 位数字加校验码 (数字或 X)
     */
    public static boolean isIdNumber(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // The weighted sum of the first 17 digits, taken mod 11, picks the expected last character
        // from ID_CHECK_CODES; a remainder of 2, for example, requires X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing the last character lets x and X both match.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }

    /**
     * 中文姓名, 可含间隔号
     */
    public static boolean isName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,30}");
    }
}

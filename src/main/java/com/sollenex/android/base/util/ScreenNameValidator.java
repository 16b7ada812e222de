package com.sollenex.android.base.util;

public final class ScreenNameValidator {

    /**
     * 用户名只能由"a-zA-Z0-9\u4e00-\u9fa5_-"构成, 且用户名按 GBK 编码的字节长度范围为[4, 16]
     *
     * @param screenName 用户名
     * @return true if screenName is valid
     */
    public static boolean isValidScreenName(String screenName) {
        // GBK uses 2 bytes per Chinese character and 1 per ASCII character, so 2–8 Chinese or 4–16
        // ASCII characters pass. Null or empty input returns false.
        boolean isValid = false;
        try {
            int byteLength = screenName.getBytes("GBK").length;
            if (byteLength >= 4 && byteLength <= 16) {
                isValid = screenName.matches("^[a-zA-Z0-9\u4e00-\u9fa5_-]*$");
            }
        } catch (Exception e) {
            Logger.debug("validateScreenName", e.toString());
        }
        return isValid;
    }
}

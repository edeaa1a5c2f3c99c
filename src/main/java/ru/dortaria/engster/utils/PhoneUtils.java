package ru.dortaria.engster.utils;

public class PhoneUtils {

    /**
     * The digits of the stored number without the country code, for the phone field that follows
     * the code view. A number without that prefix is kept whole. Example: "7" and "79001234567"
     * give "9001234567".
     */
    public static String phoneToString(String code, String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (code != null && code.length() != 0 && digits.startsWith(code)) {
            digits = digits.substring(code.length());
        }
        return digits;
    }
}

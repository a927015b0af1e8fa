/*
 * Every method parses a number the same way. The text is lower-cased and split once at the first
 * "x", "ext" or "ext." into the number and an extension, and only the digits of the number part
 * count. formatPhoneNumber and normalizePhoneNumber build display and stored forms from that
 * split. isEqual compares through normalizePhoneNumber with a leading country code dropped. The
 * dialling methods open the system dialler or messaging app with the normalized form and report
 * the user's choice through PhoneActionCallback.
 */
package com.aldevex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.aldevex.BaseApplication;

/**
 * North American phone numbers: checking, formatting and dialling them. A number is valid with its
 * ten digits (an 11th leading 1 is the country code); an extension ("x12") may follow where allowed.
 */
public class PhoneUtils {

    /**
     * Told whether the user chose to call or to text a number (or neither: null).
     */
    public interface PhoneActionCallback {
        void onPhoneAction(String action);
    }

    public static boolean isValidPhoneNumber(String number, boolean allowExtension) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // The limit of 2 keeps any later "x" inside the extension, where it then fails the digit
        // check. For example, "208 555 0141 x12" splits into "208 555 0141 " and "12".
        String[] parts = number.toLowerCase().split("x|ext\\.?", 2);
        // Rejected when an extension is not allowed, or when it is not one to six digits after
        // trimming. "2085550141x" leaves an empty extension and fails too.
        if (parts.length > 1 && (!allowExtension || !parts[1].trim().matches("\\d{1,6}"))) {
            return false;
        }
        // Only digits, spaces, parentheses, dots, plus and hyphen may appear, so any letter
        // outside an extension makes the number invalid.
        if (!parts[0].matches("[\\d\\s().+-]+")) {
            return false;
        }
        String digits = parts[0].replaceAll("\\D", "");
        // "+1 (208) 555-0141" gives 12085550141, eleven digits starting with 1, so it is valid;
        // "208-555-014" gives nine digits and is not.
        return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
    }

    /**
     * The digits of a valid number as (208) 555-0141, keeping an extension; any other text as it is.
     */
    public static String formatPhoneNumber(String number) {
        if (!isValidPhoneNumber(number, true)) {
            return number;
        }
        String[] parts = number.toLowerCase().split("x|ext\\.?", 2);
        String digits = parts[0].replaceAll("\\D", "");
        // Keeps the last ten digits, which drops the leading country code 1 that validation
        // allowed.
        digits = digits.substring(digits.length() - 10);
        String formatted = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        // The extension is kept as trimmed, so "2085550141 ext. 7" gives "(208) 555-0141 x7".
        return parts.length > 1 ? formatted + " x" + parts[1].trim() : formatted;
    }

    /**
     * Only the digits (and an extension as "x" and its digits) of a number, as servers store it; null
     * or empty gives "".
     */
    public static String normalizePhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String[] parts = number.toLowerCase().split("x|ext\\.?", 2);
        String digits = parts[0].replaceAll("\\D", "");
        // Nothing is validated, so any text yields its digits: "Call 208-555-0141 ext. 12" gives
        // "2085550141x12".
        return parts.length > 1 ? digits + "x" + parts[1].replaceAll("\\D", "") : digits;
    }

    /**
     * Whether two texts are the same: the same number however it is written, or the same text.
     */
    public static boolean isEqual(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String digits = comparableDigits(a);
        // Same trimmed text, ignoring case, matches first. Otherwise the digits must be non-empty,
        // so two texts without digits are not equal just because both normalize to "". "+1 208 555
        // 0141" and "(208) 555-0141" both compare as 2085550141.
        return a.trim().equalsIgnoreCase(b.trim()) || (!digits.isEmpty() && digits.equals(comparableDigits(b)));
    }

    private static String comparableDigits(String number) {
        String digits = normalizePhoneNumber(number);
        int ext = digits.indexOf('x');
        int length = ext < 0 ? digits.length() : ext;
        // Only the part before the extension is measured, so "12085550141x5" becomes
        // "2085550141x5".
        return length == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
    }

    /**
     * Whether the device can place calls.
     */
    public static boolean hasTelephony() {
        return BaseApplication.requireInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Opens the dialler with the number.
     */
    public static void call(Context context, String number) {
        dialPhoneNumber(context, number, null);
    }

    /**
     * Asks whether to call the number; the callback is told "call", or null when the user cancels.
     */
    public static void showCallOptions(final Activity activity, final String number, final PhoneActionCallback callback) {
        new AlertDialog.Builder(activity).setTitle(formatPhoneNumber(number))
                .setPositiveButton("Call", (dialog, which) -> dialPhoneNumber(activity, number, callback))
                .setNegativeButton("Cancel", (dialog, which) -> { if (callback != null) callback.onPhoneAction(null); })
                .show();
    }

    /**
     * Asks whether to call the number or text it; the callback is told "call" or "text", or null
     * when the user cancels.
     */
    public static void showCallOrTextOptions(final Activity activity, final String number, final PhoneActionCallback callback) {
        new AlertDialog.Builder(activity).setTitle(formatPhoneNumber(number))
                .setPositiveButton("Call", (dialog, which) -> dialPhoneNumber(activity, number, callback))
                .setNeutralButton("Text", (dialog, which) -> {
                    // The sms address is the normalized form, so an extension goes in as "x" and
                    // its digits.
                    activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", normalizePhoneNumber(number), null)));
                    if (callback != null) callback.onPhoneAction("text");
                })
                .setNegativeButton("Cancel", (dialog, which) -> { if (callback != null) callback.onPhoneAction(null); })
                .show();
    }

    /**
     * Opens the dialler with the number; the callback is told "call".
     */
    public static void dialPhoneNumber(Context context, String number, PhoneActionCallback callback) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", normalizePhoneNumber(number), null));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The callback hears "call" once the dialler is opened; whether the user actually places
        // the call is not known here.
        if (callback != null) {
            callback.onPhoneAction("call");
        }
    }
}

/*
 * Static helpers used across the app for input checks, hashing and AES encryption, date and time
 * formatting, device identity and display facts, keyboard control, and stream closing. Most
 * helpers read the context from BaseApplication.getAppContext(), but playVideo, displayMetrics,
 * deviceImei, deviceIdentifier and weekdayName read the static app field instead, so
 * setApplication must run before any of those. encrypt and decrypt share one key path: makeKey
 * turns the key string into bytes through hexToBytes and pads or cuts them to a 32-byte AES key.
 * Failures are mostly caught, printed and turned into null, "", 0 or false rather than thrown.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import text.TextUtil;
import org.apache.commons.lang3.time.DateUtils;

public abstract class AppUtils {

    private static final String TAG = "a";

    /**
     * Set only through setApplication; until then the helpers that read it throw a
     * NullPointerException.
     */
    private static BaseApplication app;

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, so reaching
     * the return means it is present.
     */
    public static boolean hasHealthDataApp() {
        try {
            BaseApplication.getAppContext().getPackageManager().getPackageInfo("com.google.android.apps.healthdata", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The window token, not the view, is what the input method service needs to close the
     * keyboard; a null view or a missing service makes this a no-op.
     */
    public static void hideKeyboard(EditText view) {
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            InputMethodManager imm = (InputMethodManager) BaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Accepts one uppercase letter, a 1 or 2, then exactly 8 digits, so "A123456789" passes and
     * "a123456789" fails; a null input throws.
     */
    public static boolean isValidId(String input) {
        //身分證格式：英文字母A-Z酌加上一個數字1或2，然後再接著8個數字0-9
        return input.matches("^[A-Z][12]\\d{8}$");
    }

    /**
     * Parses from index 0 with the default-locale NumberFormat and counts the string numeric only
     * if parsing consumed every character: "12a" stops at index 2, which is not 3, so it is false.
     * The empty-string check comes first because an empty parse would also end at index 0 and
     * match the length.
     */
    public static boolean isNumeric(String str) {
        if (str.length() == 0) return false;
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    /**
     * Uses the 600dp smallest-width threshold, so the result does not change with rotation.
     */
    public static boolean isTablet() {
        return BaseApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The body is empty; calls to it have no effect.
     */
    public static void doNothing(String monitorType, String userId, String data) {

    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long, or "" if the digest
     * cannot be obtained.
     */
    public static String md5(String input) {
        MessageDigest mdEnc;
        try {
            mdEnc = MessageDigest.getInstance("MD5");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        byte[] array = mdEnc.digest(bytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            // Masking with 0xFF gives the unsigned value, and values below 16 get a leading zero
            // so each byte always takes two hex digits, for example 0x0A becomes "0a".
            int value = array[i] & 0xFF;
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Returns 11 flag strings: index 0 is "true" only when isUrgent equals "1", and indexes 1 to
     * 10 are set from symptom keywords found in input, which is split on the enumeration comma.
     * The first keyword must match a token exactly while the rest only need to be contained in it,
     * and the else-if chain lets each token set at most one flag. Any exception is logged and the
     * flags set so far are returned.
     */
    public static String[] parseSymptoms(String input, String isUrgent) {
        String[] symptoms = new String[]{"false", "false", "false", "false", "false",
                "false", "false", "false", "false", "false", "false"};
        if (StringUtils.equals(isUrgent, "1")) {
            symptoms[0] = "true";
        }
        try {
            String[] tmp;
            tmp = TextUtil.split(input, "、");
            if (tmp != null && tmp.length > 0) {
                for (String value : tmp) {
                    if (StringUtils.equals(value, "頭痛")) {
                        symptoms[1] = "true";
                    } else if (StringUtils.contains(value, "咳嗽")) {
                        symptoms[2] = "true";
                    } else if (StringUtils.contains(value, "喉嚨痛")) {
                        symptoms[3] = "true";
                    } else if (StringUtils.contains(value, "流鼻涕")) {
                        symptoms[4] = "true";
                    } else if (StringUtils.contains(value, "肌肉痠痛")) {
                        symptoms[5] = "true";
                    } else if (StringUtils.contains(value, "全身無力")) {
                        symptoms[6] = "true";
                    } else if (StringUtils.contains(value, "噁心")) {
                        symptoms[7] = "true";
                    } else if (StringUtils.contains(value, "腹瀉")) {
                        symptoms[8] = "true";
                    } else if (StringUtils.contains(value, "味覺異常")) {
                        symptoms[9] = "true";
                    } else if (StringUtils.contains(value, "呼吸急促")) {
                        symptoms[10] = "true";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseSymptoms exception: ", e);
        }
        return symptoms;
    }

    /**
     * Starts a view intent for any video type through the main activity held by app, so
     * setApplication must have run.
     */
    public static void playVideo(String url) {
        Uri selectedVideoPath = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedVideoPath, "video/*");
        app.getMainActivity().startActivity(intent);
    }

    /**
     * Cuts everything from the first dot, so "12.5" gives "12" and ".5" gives ""; null and empty
     * input come back unchanged.
     */
    public static String stripDecimal(String input) {
        if (input != null && input.length() > 0 && input.contains(".")) {
            input = input.substring(0, input.indexOf("."));
        }
        return input;
    }

    /**
     * Close helpers (this one and the two that follow) ignore null and print, rather than rethrow,
     * any exception from close.
     */
    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeWriter(Writer w) {
        if (w != null) {
            try {
                w.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setApplication(BaseApplication app) {
        AppUtils.app = app;
    }

    /**
     * Builds a mask that is nonzero only when the current bit differs from the wanted one, then
     * XORs it in. Example: input 10 (1010), bit 1, set false: (0<<1) ^ (2 & 10) = 2, and 10 ^ 2 =
     * 8 (1000); with bit 0 and set true: 1 ^ (1 & 10) = 1, and 10 ^ 1 = 11.
     */
    public static int setBit(int input, int bit, boolean set) {
        int diff = ((set ? 1 : 0) << bit) ^ ((1 << bit) & input);
        return input ^ diff;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex through
     * toHex; the result stays null if SHA-256 is unavailable.
     */
    public static String sha256(String base) {
        byte[] bytes = base.getBytes();
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    /**
     * Focus is requested after the show call only when the input method service exists.
     */
    public static void showKeyboard(EditText view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) BaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
                view.requestFocus();
            }
        }
    }

    /**
     * The initial capacity is the ceiling of length over the chunk size, and the last chunk holds
     * the remainder: "abcde" with 2 gives "ab", "cd", "e". A null string or a length of 0 throws
     * inside the try, so null is returned.
     */
    public static List splitByLength(String strings, int length) {
        List<String> stringList = null;
        try {
            stringList = new ArrayList<>((strings.length() + length - 1) / length);
            for (int start = 0; start < strings.length(); start += length) {
                stringList.add(strings.substring(start, Math.min(strings.length(), start + length)));
            }
        } catch (Exception e) {
        }
        return stringList;
    }

    /**
     * Parsing with a ParsePosition returns null on failure instead of throwing ParseException, so
     * callers must check for null.
     */
    public static Date parseDateTime(String date) {
        String format = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.TAIWAN);
        ParsePosition pos = new ParsePosition(0);
        return sdf.parse(date, pos);
    }

    /**
     * Unlike stripDecimal, a dot at index 0 is kept, so ".5" is returned unchanged; a null input
     * throws.
     */
    public static String stripFraction(String input) {
        int index = input.indexOf(".");
        if (index > 0) {
            try {
                return input.substring(0, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return input;
    }

    /**
     * Each character's code is written as hex and the concatenated digits are read back two at a
     * time, so for characters whose codes take two hex digits each byte equals the character code:
     * "AB" becomes "4142", then the bytes 0x41 and 0x42.
     */
    private static byte[] hexToBytes(final String data) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < data.length(); k++) {
            sb.append(Integer.toHexString((int) data.charAt(k)));
        }
        String s = sb.toString();

        byte[] a = new byte[s.length() / 2];

        for (int k = 0; k < a.length; k++) {
            a[k] = (byte) Integer.valueOf(s.substring(k * 2, k * 2 + 2), 16).intValue();
        }
        return a;
    }

    /**
     * A null or empty pattern falls back to "yyyy/MM/dd HH:mm:ss", and a null locale uses the
     * default one; an unparseable input is printed and gives 0.
     */
    public static long parseTime(String input, String pattern, Locale locale) {
        try {
            if (pattern == null || pattern.length() == 0) {
                pattern = "yyyy/MM/dd HH:mm:ss";
            }
            SimpleDateFormat format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
            return format.parse(input).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Formats with Android's DateFormat on a Calendar set to the given millis, and returns null on
     * any exception.
     */
    public static String formatTime(long timeInMillis, String pattern, Locale locale) {
        try {
            Calendar cal = locale == null ? Calendar.getInstance() : Calendar.getInstance(locale);
            cal.setTimeInMillis(timeInMillis);
            return DateFormat.format(pattern, cal).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts with the key built by makeKey and the 16-byte
     * zero IV, and reads the result as UTF-8. Empty or null inputs, a failed key build or any
     * decryption error give null.
     */
    public static String decrypt(String ciphertext, String key) {

        if (ciphertext == null || "".equals(ciphertext) || key == null || "".equals(key)) {
            return null;
        }

        try {
            SecretKeySpec skeySpec = makeKey(key);
            if (skeySpec == null) {
                return null;
            }

            byte[] ivBytes = new byte[16];
            Arrays.fill(ivBytes, (byte) 0);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            byte[] ciphertextBytes = Base64.decode(ciphertext, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] decryptText = cipher.doFinal(ciphertextBytes);
            return new String(decryptText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the text as UTF-8, encrypts it with the key from makeKey and a 16-byte IV filled
     * with zeros, and returns Base64 with the default flags, which include line breaks. Returns
     * null on empty input or any error.
     */
    public static String encrypt(String text, String key) {
        if (text == null || "".equals(text) || key == null || "".equals(key)) {
            return null;
        }
        try {
            SecretKeySpec skeySpec = makeKey(key);
            Log.d("AES", "keySpec = " + skeySpec);
            if (skeySpec == null) {
                return null;
            }

            byte[] clearText = text.getBytes("UTF8");

            byte[] ivBytes = new byte[16];
            Arrays.fill(ivBytes, (byte) 0);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            return Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The ^ and $ anchors make find() act as a full match: 1 to 30 letters, digits or underscores.
     */
    public static boolean isValidUsername(String username) {
        Pattern pattern;
        Matcher matcher;
        String USERNAME_PATTERN = "^[a-zA-Z0-9_]{1,30}$";

        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(username);
        return matcher.find();
    }

    /**
     * Same hex encoding as in md5: two lowercase digits per byte.
     */
    private static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            int value = b & 0xff;
            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns "" for null or empty input and only changes the first character.
     */
    private static String capitalize(final String original) {
        if (original == null || original.length() == 0) {
            return "";
        }
        char c = original.charAt(0);
        if (Character.isUpperCase(c)) {
            return original;
        } else {
            return Character.toUpperCase(c) + original.substring(1);
        }
    }

    /**
     * For example, 10dp at density 2.0 gives 20.
     */
    public static float dpToPx(float dp) {
        return dp * screenDensity();
    }

    /**
     * Multiplies by the density from displayMetrics, which reads app, so setApplication must have
     * run.
     */
    public static float pxToDp(float px) {
        return px * displayMetrics().density;
    }

    /**
     * Returns true only when the file existed and the delete succeeded.
     */
    public static boolean deleteImageFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "MyImage.jpg");
        return file.exists() && file.delete();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * MONTH is 0-based, hence the +1, and HOUR is the 12-hour field from 0 to 11, paired with the
     * AM or PM string. For example, 14:05 on 7 March prints "03/07 <pm string> 02:05".
     */
    public static String formatBirthday(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        String dayStr = c.get(Calendar.AM_PM) == 0 ? BaseApplication.getAppContext().getString(R.string.am) : BaseApplication.getAppContext().getString(R.string.pm);
        return String.format(Locale.TAIWAN, "%02d/%02d %s %02d:%02d", (c.get(Calendar.MONTH)+1), c.get(Calendar.DAY_OF_MONTH), dayStr, c.get(Calendar.HOUR), c.get(Calendar.MINUTE));
    }

    /**
     * Starts from 32 zero bytes and copies in at most 32 bytes from hexToBytes, so shorter keys
     * are padded with zeros and longer ones are cut. A 16-character ASCII key gives 16 key bytes
     * and 16 zeros, still a 32-byte AES key.
     */
    private static SecretKeySpec makeKey(String hexKey) {
        if (hexKey == null || "".equals(hexKey)) {
            return null;
        }
        try {
            byte[] key = new byte[32];
            Arrays.fill(key, (byte) 0x0);
            byte[] keyBytes = hexToBytes(hexKey);
            System.arraycopy(keyBytes, 0, key, 0, keyBytes.length < key.length ? keyBytes.length : key.length);
            return new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Years and months are counted in 28-day months: a difference of 1 to 99 such years prints
     * years, otherwise 1 to 11 months prints months. Otherwise the text is today plus HH:mm when
     * the date is the same calendar day, or else the day count between midnight-truncated dates
     * plus HH:mm. Example: 3 days ago gives diffMonths 0, not the same day, so "3天前" and the time.
     * A parse failure is logged and "" is returned.
     */
    public static String timeAgo(String input) {
        String dateTime = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Date historyDate = dateFormat.parse(input);
            Calendar dateCal = new GregorianCalendar();
            dateCal.setTime(dateFormat.parse(input));
            String time = String.format(Locale.TAIWAN, "%02d:%02d", dateCal.get(Calendar.HOUR_OF_DAY), dateCal.get(Calendar.MINUTE));
            Date currentDate = new Date();
            long diff = currentDate.getTime() - parseDateTime(input).getTime();
            NumberFormat fmt = new DecimalFormat("#");
            int diffYears = (int) Math.floor(diff / (29030400000l)); //12months * 28days in months * 24hours * 60minutes * 60secs * 1000millsecs
            int diffMonths = (int) Math.floor(diff / (2419200000l)); //28days in months * 24hours * 60minutes * 60secs * 1000millsecs 2419200000
            int diffWeeks = (int) Math.floor(diff / (604800000l));
            int diffDays = (int) Math.floor(diff / (86400000l));

            if (diffYears < 100 && diffYears > 0) {
                dateTime = fmt.format(diffYears) + "年前";
            } else if (diffMonths < 12 && diffMonths > 0) {
                dateTime = fmt.format(diffMonths) + "個月前";
            } else if (DateUtils.isSameDay(historyDate, currentDate)) {
                dateTime = String.format(Locale.TAIWAN, "今天\n%s", time);
            } else {
                // Truncating both dates to midnight counts calendar days, and rounding absorbs the
                // hour lost or gained on days where the clock shifts.
                dateTime = String.format(Locale.TAIWAN, "%s天前\n%s", fmt.format(Math.round((DateUtils.truncate(currentDate, Calendar.DATE).getTime() - DateUtils.truncate(historyDate, Calendar.DATE).getTime()) / 86400000d)), time);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getDateTimeFromNow exception: ", e);
        }
        return dateTime;
    }

    /**
     * Reads through getAppContext, so unlike displayMetrics it does not need setApplication.
     */
    public static float screenDensity() {
        return BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Build.getSerial throws SecurityException without the needed permission; both that case and
     * null become "".
     */
    public static String deviceSerial() {
        String serial;
        try {
            serial = Build.getSerial();
        } catch (SecurityException e) {
            e.printStackTrace();
            serial = "";
        }
        return serial == null ? "" : serial;
    }

    /**
     * Avoids repeating the maker: a model that already starts with the manufacturer name,
     * case-insensitively, is returned alone, otherwise the capitalized manufacturer is put in
     * front.
     */
    public static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static DisplayMetrics displayMetrics() {
        return app.getResources().getDisplayMetrics();
    }

    /**
     * Without permission or telephony the result is "", never null, which deviceIdentifier relies
     * on when it calls length().
     */
    public static String deviceImei() {
        String imei;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
            imei = telephonyManager != null ? telephonyManager.getDeviceId() : "";
        } catch (SecurityException e) {
            e.printStackTrace();
            imei = "";
        }
        return imei == null ? "" : imei;
    }

    /**
     * Returns width and height in pixels as "width,height", for example "1080,1920".
     */
    public static String screenSize() {
        DisplayMetrics metrics = AppUtils.displayMetrics();
        return metrics.widthPixels + "," + metrics.heightPixels;
    }

    /**
     * Tests bit (bit - unit): with bit 3 and unit 1 it checks bit 2, so an input of 4 gives true
     * and 3 gives false.
     */
    public static boolean isBitSet(int input, int bit, int unit) {
        int value = (input >> (bit - unit)) & 1;
        return value == 1;
    }

    /**
     * Month is made 0-based for Calendar; seconds and milliseconds are not cleared, so they keep
     * the values of the moment of the call.
     */
    public static String toMillis(String year, String month, String day, String hour, String minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));
        return cal.getTimeInMillis() + "";
    }

    /**
     * Falls back from IMEI to serial to ANDROID_ID, taking the first non-empty value, and never
     * returns null.
     */
    public static String deviceIdentifier() {
        String did = deviceImei();
        if (did.length() <= 0) {
            did = deviceSerial();
        }

        if (did == null || did.length() == 0) {
            did = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return did == null ? "" : did;
    }

    public static String weekdayName(String year, String month, String day) {
        Calendar cal = Calendar.getInstance();
        // Month is shifted to 0-based; the day-of-week result picks a localized string resource.
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY == weekday) {
            return app.getString(R.string.monday);
        } else if (Calendar.TUESDAY == weekday) {
            return app.getString(R.string.tuesday);
        } else if (Calendar.WEDNESDAY == weekday) {
            return app.getString(R.string.wednesday);
        } else if (Calendar.THURSDAY == weekday) {
            return app.getString(R.string.thursday);
        } else if (Calendar.FRIDAY == weekday) {
            return app.getString(R.string.friday);
        } else if (Calendar.SATURDAY == weekday) {
            return app.getString(R.string.saturday);
        } else if (Calendar.SUNDAY == weekday) {
            return app.getString(R.string.sunday);
        }
        return "";
    }

    public static boolean isFitnessInstalled() {
        try {
            BaseApplication.getAppContext().getPackageManager().getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static boolean hasInvalidChars(final String text) {
        Pattern pattern;
        Matcher matcher;
        String USERNAME_PATTERN = "[^A-Za-z0-9_•@.]";
        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(text);
        return matcher.find();
    }

    public static boolean hasTelephony() {
        return BaseApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}

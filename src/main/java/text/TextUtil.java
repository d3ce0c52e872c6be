package text;

/**
 * The app's own string checks. The general ones come from commons-lang3 StringUtils.
 */
public class TextUtil {

    /**
     * An SMS one-time password: exactly six digits.
     */
    public static boolean isValidOtp(String otp) {
        return otp != null && otp.matches("\\d{6}");
    }

    /**
     * Splits on a regular expression, as String.split does; null gives an empty array.
     */
    public static String[] split(String s, String regex) {
        return s == null ? new String[0] : s.split(regex);
    }
}

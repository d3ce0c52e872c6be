package app.model;

import java.text.DateFormatSymbols;

/**
 * X-axis labels of the record charts. The first and last entries stand for the padding slots left
 * and right of the data. Hours: index i sits at x = 2i - 2. Month tables: index i sits at
 * x = 2i - 2, i.e. day 2i - 1, blank past the month's last day.
 */
public class ChartLabels {

    public static final String[] dayLabels = {"", "0", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", ""};

    public static final String[] monthLabels28 = monthLabels(28, 16);
    public static final String[] monthLabels29 = monthLabels(29, 17);
    public static final String[] monthLabels30 = monthLabels(30, 17);
    public static final String[] monthLabels31 = monthLabels(31, 18);

    private static String[] monthLabels(int days, int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            int day = 2 * i - 1;
            labels[i] = day >= 1 && day <= days ? String.valueOf(day) : "";
        }
        return labels;
    }

    /**
     * Padding, Sunday .. Saturday, padding (x = DAY_OF_WEEK - 1), in the device language.
     */
    public static String[] getWeekLabels() {
        String[] days = new DateFormatSymbols().getShortWeekdays();
        String[] labels = new String[9];
        labels[0] = "";
        labels[8] = "";
        System.arraycopy(days, 1, labels, 1, 7);
        return labels;
    }

    /**
     * Padding, January .. December, padding (x = Calendar.MONTH), in the device language.
     */
    public static String[] getYearLabels() {
        String[] months = new DateFormatSymbols().getShortMonths();
        String[] labels = new String[14];
        labels[0] = "";
        labels[13] = "";
        System.arraycopy(months, 0, labels, 1, 12);
        return labels;
    }
}

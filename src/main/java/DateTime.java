/*
 * Holds a calendar date and time and converts it to and from a packed count of seconds. The packed
 * constructor splits that count into whole days and time of day, walks years and then months to
 * find the date, and sets weekday. toSeconds rebuilds the count through dayNumber, whose offset
 * mirrors the constructor's. The no-argument constructor reads the current time in GMT, and
 * toDisplayString names the weekday and month from the French tables.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int weekday;
    /**
     * February holds 29 here; the month loop in the packed constructor takes one off in common
     * years.
     */
    private static final int[] DAYS_IN_MONTH = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Days before the first of each month in a common year; dayNumber adds one for months after
     * February in leap years.
     */
    private static final int[] CUMULATIVE_DAYS = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    public static final String[] WEEKDAYS = {
        "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"
    };
    public static final String[] MONTHS = {
        "Janvier", "F\u00e9vrier", "Mars", "Avril", "Mai", "Juin",
        "Juillet", "Ao\u00fbt", "Septembre", "Octobre", "Novembre", "D\u00e9cembre"
    };

    public DateTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date());
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);
        this.second = cal.get(Calendar.SECOND);
    }

    public DateTime(int packed) {
        // 86400 = 128 * 675; shifting first keeps the division unsigned
        int dayNum = (packed >>> 7) / 675;
        // Example: packed 90061 gives 703 after the shift, so dayNum is 1 and the remainder 3661,
        // which splits into hour 1, minute 1, second 1.
        int remainder = packed - dayNum * 86400;
        this.hour = remainder / 3600;
        int rem2 = remainder - this.hour * 3600;
        this.minute = rem2 / 60;
        this.second = rem2 - this.minute * 60;
        int totalDays = dayNum + 726468;
        this.weekday = totalDays % 7;
        // Dividing by 366 gives a starting year; subtracting the days of all years up to it leaves
        // a 1-based day count, and the loop below moves forward a year at a time while that count
        // exceeds the year's length.
        this.year = totalDays / 366;
        int remainingDays = totalDays - (this.year * 365 + this.year / 4 - this.year / 100 + this.year / 400);
        int yr = ++this.year;
        while (true) {
            int diy = (yr % 4 == 0 && (yr % 100 != 0 || yr % 400 == 0)) ? 366 : 365;
            if (remainingDays <= diy) {
                break;
            }
            remainingDays -= diy;
            this.year = ++yr;
        }
        for (int m = 0; m < 12; m++) {
            int mdays = DAYS_IN_MONTH[m];
            if (m == 1 && (yr % 4 != 0 || (yr % 100 == 0 && yr % 400 != 0))) {
                mdays--;
            }
            if (remainingDays <= mdays) {
                this.month = m + 1;
                this.day = remainingDays;
                break;
            }
            remainingDays -= mdays;
        }
    }

    public String toString() {
        return new StringBuffer().append(this.year).append(".")
                .append(this.month).append(".")
                .append(this.day).append("-")
                .append(this.hour).append(":")
                .append(this.minute).append(":")
                .append(this.second).toString();
    }

    public int toSeconds() {
        return this.second + this.minute * 60 + this.hour * 3600 + this.dayNumber() * 86400;
    }

    public String toDisplayString() {
        return new StringBuffer().append(WEEKDAYS[this.weekday]).append(", ")
                .append(this.day).append(" ")
                .append(MONTHS[this.month - 1]).append(" ")
                .append(this.year).append(" ")
                .append(this.hour).append("h")
                .append(this.minute < 10 ? "0" : "").append(this.minute).toString();
    }

    private int dayNumber() {
        int mon = this.month - 1;
        int yr = this.year;
        int dayOfYear = CUMULATIVE_DAYS[mon] + this.day - 1;
        if (mon > 1 && yr % 4 == 0 && (yr % 100 != 0 || yr % 400 == 0)) {
            dayOfYear++;
        }
        // yr is lowered first, so priorYears counts the days in years 1 through year-1; with
        // dayOfYear counted from 0, the 726467 offset gives back the constructor's dayNum.
        int priorYears = --yr * 365 + yr / 4 - yr / 100 + yr / 400;
        return priorYears + dayOfYear - 726467;
    }
}

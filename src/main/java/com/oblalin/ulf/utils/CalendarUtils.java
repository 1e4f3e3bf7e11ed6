package com.oblalin.ulf.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This util methods are used for the Calendar to work with the dates
 */
public class CalendarUtils {
    /**
     * This method returns a new time-object starting at 0:00 on the passed date
     *
     * @param date      The date to take the time object from.
     * @return          A time-object with the date given in the parameters
     */
    public static Calendar getDatePart(Date date){
        // The default time zone and locale are used, so the result is local midnight of the date's
        // local day.
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * This method returns a date which is parsed to fit into the proposed pattern
     *
     * @param date      The date which will be parsed
     * @return          A key of the form MM_yyyy for the given date
     */
    public static String dateToHashMapKey(Date date) {
        // MM pads the month to two digits, so March becomes "03_" followed by the four-digit year.
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("MM_yyyy");
        return sdf.format(date);
    }

    /**
     * @param realDate                      The date who will be looked upon
     * @param minDate                       The start date that has been chosen by the user
     * @param maxDate                       The end date that has been chosen by the user
     * @return  True if the date lies in between the borders and false if it does not
     */
    public static boolean isDayBetween(Date realDate, Date minDate, Date maxDate){
        // Times are stripped first, so both bounds include their whole day, and any time on
        // maxDate's day counts.
        Calendar realDateCal = CalendarUtils.getDatePart(realDate);
        Calendar minDateCal = CalendarUtils.getDatePart(minDate);
        Calendar maxDateCal = CalendarUtils.getDatePart(maxDate);

        return (realDateCal.compareTo(minDateCal) >= 0 && realDateCal.compareTo(maxDateCal) <= 0);
    }

    /**
     * A Util-method calculating the amount of months between the selected months
     *
     * @param startDate the minimum date of the interval
     * @param endDate   the maximum date of the interval
     *
     * @return the amount of months between the selected dates
     */
    public static int getMonthsDistance(Date startDate, Date endDate) {
        Calendar sDate = Calendar.getInstance();
        Calendar eDate = Calendar.getInstance();

        sDate.setTime(startDate);
        eDate.setTime(endDate);

        // Only the year and month fields count, not the day. December to January of the next year
        // gives 12 + (0 - 11) = 1. The result is negative when endDate's month is earlier.
        int yearDiff = (eDate.get(Calendar.YEAR) - sDate.get(Calendar.YEAR)) * 12;
        int monthDiff = eDate.get((Calendar.MONTH)) - sDate.get(Calendar.MONTH);

        return yearDiff + monthDiff;
    }

    /**
     * Utility-method in order to calculate the days between two selected dates
     *
     * @param startDate         the beginning date
     * @param endDate           the ending date
     * @return                  the amount of days from the beginning date to the ending date
     */
    public static long daysBetween(Calendar cal, Date startDate, Date endDate) {
        Calendar sDate = CalendarUtils.getDatePart(startDate);
        Calendar eDate = CalendarUtils.getDatePart(endDate);
        long daysBetween = 0;
        // The loop steps one calendar day at a time from start midnight, so a day with a daylight
        // saving shift still counts as one. It returns 0 when endDate's day is not after
        // startDate's.
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DATE, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Method to get the first day of this month from a given timeInMillis
     *
     * @param cal               the Calendar instance to use for the method
     * @param timeInMillis      the current time
     * @return                  the first date of this month as a java date object
     */
    public static Date getFirstDayThisMonth(Calendar cal, long timeInMillis) {
        // The passed Calendar is modified and left pointing at the first of the month.
        cal.setTimeInMillis(timeInMillis);
        // set date to the first day of this month
        cal.set(Calendar.DATE, 1);
        // set the date to 0:0:0:0
        Calendar datePart = CalendarUtils.getDatePart(cal.getTime());
        return new Date(datePart.getTimeInMillis());
    }

    /**
     * Method to get the first day of next month from a given timeInMillis
     *
     * @param cal               the Calendar instance to use for the method
     * @param timeInMillis      the current time to use for a date base
     * @return                  the first day of next month as a java date object
     */
    public static Date getFirstDayNextMonth(Calendar cal, long timeInMillis) {
        // With the day already set to 1, adding a month lands on the first of the next month, and
        // December rolls over to January of the next year.
        cal.setTimeInMillis(timeInMillis);
        // set date to the first day of this month
        cal.set(Calendar.DATE, 1);
        // move the date to the next month
        cal.add(Calendar.MONTH, 1);
        // set the date to 0:0:0:0
        Calendar datePart = CalendarUtils.getDatePart(cal.getTime());
        // return the first day of next month
        return new Date(datePart.getTimeInMillis());
    }

    /**
     * Method to check if a given date is in a specified month
     * @param cal   the Calendar instance to use for the method
     * @param date  the date
     * @param month the specified month
     * @return      true if the date is in the month, false if not
     */
    public static boolean isInMonth(Calendar cal, long date, long month) {
        // month may be any millisecond inside the target month. The range is half-open, from the
        // first of the month to the first of the next month. Both calls reuse cal, which ends set
        // to the next month.
        Date minDate = getFirstDayThisMonth(cal, month);
        Date maxDate = getFirstDayNextMonth(cal, month);
        // return true if the given date is after or on the first day of this month and before the first date of next month
        return date >= minDate.getTime() && date < maxDate.getTime();
    }
}

/*
 * Cuts DateUtil.getTodayString to the precision each constant names and can pad that cut back out
 * to 14 positions.
 */
package com.belmeto.utility.utils.date;

public enum DateType {
    YEAR, MONTH, DAY, HOUR, MIN, SEC;

    /**
     * The prefix lengths used here need a source string of at least 12 characters.
     */
    public String toTodayString() {

        String today = DateUtil.getTodayString();

        switch (this) {
            case YEAR:
                return today.substring(0, 4);
            case MONTH:
                return today.substring(0, 6);
            case DAY:
                return today.substring(0, 8);
            case HOUR:
                return today.substring(0, 10);
            case MIN:
                return today.substring(0, 12);
            case SEC:
                return today;
            default:
                return null;
        }
    }

    /**
     * Appends inadequateString once for each position short of 14, so MONTH with "0" gives the
     * 6-character prefix plus eight zeros; a longer filler makes the result longer than 14.
     */
    public String to14TodayString(String inadequateString) {
        String originalDate = this.toTodayString();

        if(originalDate.length()!=14) {
            int inadequateLength = 14 - originalDate.length();
            for(int i=0; i<inadequateLength; i++) {
                originalDate = originalDate + inadequateString;
            }
        }
        return originalDate;
    }
}

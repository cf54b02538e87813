/*
 * Converts between millisecond durations and "h:m:ss" or "m:ss" strings, and between positions and
 * whole-number percentages. Every method truncates to whole seconds before it calculates.
 */
package com.zendanor.audioebookreader;

/**
 * This is the Utilities class for converting from milliseconds to minutes and seconds;
 * calculating progress percentage
 */
public class Utilities {
    /**
     * Example: 3,725,000 ms gives hours1 = 1, minutes = 125,000 / 60,000 = 2, seconds = 5, so the
     * result is "1:2:05". 65,000 ms gives "1:05". Seconds are zero-padded; minutes and hours are
     * not.
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
        String hours = "";

        // Convert total duration into time
         int hours1 = (int) (milliseconds / (1000 * 60 * 60));
         int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
         int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours1 > 0) {
            hours = hours1 + ":";
        }
        // minutes is a remainder divided by 60,000, so it is at most 59 here, and the minutes part
        // with its colon is always written.
        if (minutes < 100) {
            minutesString = minutes + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = hours + minutesString + secondsString;

        // return timer string
        return finalTimerString;
    }

    // Get Progress percentage
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Example: 90,500 ms of 181,000 ms gives 90 / 181 × 100 ≈ 49.7, returned as 49. When
        // totalDuration is below 1000, totalSeconds is 0: the result is 0 if current is also 0
        // (NaN), and Integer.MAX_VALUE otherwise (Infinity).
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    // Convert a progress percentage to a position in the track
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        // Example: progress 50 of 181,500 ms gives 181 s, then 90.5, truncated to 90, and returns
        // 90,000 ms.
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Parses what milliSecondsToTimer produces: "1:2:05" gives 3,600,000 + 120,000 + 5,000 =
     * 3,725,000. Any part count other than 2 or 3 returns 0. Non-numeric parts throw
     * NumberFormatException. The locals milliSec and seconds just hold the two partial sums.
     */
    public long  convertTimerToMillis(String formattedTimer) {
        String [] timerSplitted = formattedTimer.split(":");
        int milliSec;
        int seconds;
        if (timerSplitted.length == 3) {
            int hoursInMilli = Integer.parseInt(timerSplitted[0]) * 1000 * 60 * 60;
            int minutesInMilli = Integer.parseInt(timerSplitted[1]) * 1000 * 60;
            int secondsInMilli = Integer.parseInt(timerSplitted[2]) * 1000;
             milliSec = secondsInMilli+minutesInMilli;
             seconds = hoursInMilli;

        }else if (timerSplitted.length == 2){
            int secondsInMilli = Integer.parseInt(timerSplitted[1]) * 1000;
            int minutesInMilli = Integer.parseInt(timerSplitted[0]) * 1000 * 60;
            milliSec = secondsInMilli;
            seconds = minutesInMilli;
        }else{
            return 0;
        }
        return milliSec+seconds;
    }
}

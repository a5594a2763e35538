package manager.sound.jp.soundmanager.utils.soundutil;

import android.content.Context;

import manager.sound.jp.soundmanager.R;

/**
 * Formatting and conversion helpers for playback time and seek-bar progress.
 */
public class MusicUtils {
    /**
     * Function to convert milliseconds time to a Minutes:Seconds timer string
     * */
    public String milliSecondsToTimer(Context context, long milliseconds){
        String finalTimerString = "";
        
        // Convert total duration into time
            int hours = (int)( milliseconds / (1000*60*60));
            // Minutes and seconds are both taken within the hour: 3,725,000 ms gives 1 h, 2 min, 5
            // s.
            int minutes = (int)( milliseconds % (1000*60*60) ) / (1000*60);
            int seconds = (int) ( milliseconds % (1000*60*60) % (1000*60) / 1000 );
            // Add hours if there 
            if(hours > 0){
                finalTimerString = hours + ":";
            }
            
            finalTimerString += String.format(context.getString(R.string.default_duration_format), minutes, seconds);
            
        // return timer string
        return finalTimerString;
    }
    
    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
        
        // Both values are cut to whole seconds first: 1,999 of 10,000 ms counts as 1 of 10, which
        // is 10%. A total under 1000 ms divides by 0, giving NaN (0) or Infinity
        // (Integer.MAX_VALUE).
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
        
        // return percentage
        return percentage.intValue();
    }
    
    /**
     * Function to change progress to timer
     * @param progress
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        // Works in whole seconds: progress 50 of 125,700 ms gives 125 s, then 62 s, then 62,000
        // ms.
        totalDuration = totalDuration / 1000;
        int currentDuration = 0;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}

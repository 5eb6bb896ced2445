package pritedor.herzberg.com.pedometer;

import java.util.Calendar;
import java.util.GregorianCalendar;

class WeekNumberCalculator {

    /**
     * Gives a week number that keeps rising across years: 53 per year since the start year, plus
     * WEEK_OF_YEAR. A date in 2019 whose week is 2 gives 2 + 2*53 = 108.
     */
    static int weekOfYear(String date)
    {
        String[] dateParts = date.split("\\.");
        int weekOffset=0,dateYear=0;

        int startYear=2017;
        try {
            // If the year can't be read, dateYear stays 0 and no offset is added. Years up to 2017
            // also add nothing.
            dateYear = Integer.valueOf(dateParts[2]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        int year=startYear;
            while (year<dateYear){// calculate weeks from constant start year to selected year
              weekOffset+=53;// add 53 weeks per year

            year++;
        }


        // Any other number of parts returns week 1.
        if(dateParts.length==3) {
            GregorianCalendar calendar =new GregorianCalendar(Integer.valueOf(dateParts[2]),Integer.valueOf(dateParts[1])-1,Integer.valueOf(dateParts[0]));
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            // a week that spans new year belongs to the year it is numbered in
            if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1) weekOffset += 53;
            else if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && week >= 52) weekOffset -= 53;
            return  week+weekOffset;
        }else
            return 1;
    }
}

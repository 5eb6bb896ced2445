package pritedor.herzberg.com.pedometer;

import java.util.Calendar;
import java.util.GregorianCalendar;

class WeekNumberCalculator {

    static int weekOfYear(String date)
    {
        String[] str_date = date.split("\\.");
        int months=0,years=0;

        int startYear=2017;
        try {
            years = Integer.valueOf(str_date[2]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        int year=startYear;
            while (year<years){// calculate weeks from constant start year to selected year
              months+=53;// add 53 weeks per year

            year++;
        }


        if(str_date.length==3) {
            GregorianCalendar calendar =new GregorianCalendar(Integer.valueOf(str_date[2]),Integer.valueOf(str_date[1])-1,Integer.valueOf(str_date[0]));
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            // a week that spans new year belongs to the year it is numbered in
            if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1) months += 53;
            else if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && week >= 52) months -= 53;
            return  week+months;
        }else
            return 1;
    }
}

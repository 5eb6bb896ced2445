/*
 * Home-screen widget that shows today's steps with distance, calories and walking time, all
 * computed from values the app keeps in its "mainActivityPreffs" preferences. onUpdate rebuilds
 * the RemoteViews for each widget id. It reads today's step count, language and theme, picks a
 * reward icon by step tier, derives the three figures, localises the titles and pushes the views.
 * onReceive first resets all instances to the bare layout on an update broadcast, then lets the
 * base provider dispatch to onUpdate. Tapping the widget opens MainActivity_Pedometer.
 */
package pritedor.herzberg.com.pedometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.util.Locale;

import pritedor.herzberg.com.stepcounterpro.R;

public class Widget_Steps extends AppWidgetProvider {
    /**
     * Static fields carry values between widget ids and between updates; each loop pass overwrites
     * them from the preferences when those are returned.
     */
    private static int steps = 0;
    private static float strideLengthCm;
    private static String unitSystem;
    private static float weightKg;

    @Override
    public void onUpdate(Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds ) {
        try{

            for(int i = 0 ; i<appWidgetIds.length ; i++){
                int widgetId = appWidgetIds[i];
                Intent intent = new Intent(context , MainActivity_Pedometer.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context , 0 , intent ,0);
                SharedPreferences spWidget = context.getSharedPreferences("mainActivityPreffs" , Context.MODE_PRIVATE);
                // Falls back to the activity's static language and theme when no preferences
                // object is returned.
                String currentLangCode = MainActivity_Pedometer.languageCode ;
                boolean darkTheme = MainActivity_Pedometer.useDarkTheme ;
                if(spWidget != null){
                    // Today's count is stored under the key from todayDate(), so a day with no
                    // saved entry reads 0.
                    steps = spWidget.getInt(MainActivity_Pedometer.todayDate() , 0);
                    currentLangCode = spWidget.getString("currentLanguageCode" , Locale.getDefault().getLanguage());
                    darkTheme = spWidget.getBoolean("useDarkTheme" , false);
                }
                // An empty stored language code is swapped for the device language before new
                // Locale uses it below.
                if(currentLangCode.equalsIgnoreCase("")) currentLangCode = Locale.getDefault().getLanguage();
                RemoteViews remoteViews = new RemoteViews(context.getPackageName() , R.layout.widget_steps);
                if(steps >= 0){
                    remoteViews.setTextViewText(R.id.tv_steps, String.valueOf(steps));
                }
                // Picks the icon of the highest tier reached, checked from the top down, e.g.
                // 12000 steps falls through to the 10000 tier and gets trophy_2; under 3000 steps
                // gets medal_1_white.
                if(steps>=30000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.crown_1);
                }else if(steps>=25000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.dimond_1);
                }else if(steps>=20000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.trophy_4);
                }else if(steps>=15000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.trophy_3);
                }else if(steps>=10000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.trophy_2);
                }else if(steps>=5000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.medal_2);
                }else if(steps>=3000){
                    remoteViews.setInt(R.id.btn_step , "setBackgroundResource" , R.drawable.medal_1);
                }else {
                    remoteViews.setInt(R.id.btn_step ,"setBackgroundResource" , R.drawable.medal_1_white);
                }
                // setting background according to theme :
                if(darkTheme){
                    remoteViews.setImageViewResource(R.id.iv_background , R.drawable.shape_darkwidget);
                }else {
                    remoteViews.setImageViewResource(R.id.iv_background , R.drawable.shape_lightghost);
                }

                try{
                    if(spWidget != null){
                        strideLengthCm = spWidget.getFloat("strideLength_CM" , 70f);
                        unitSystem = spWidget.getString("chosenSystem" , context.getString(R.string.metric));
                        weightKg = spWidget.getFloat("weightKG" , 70f);
                    }
                    // Stride is in centimetres and 100000 cm make a kilometre, e.g. 10000 steps at
                    // 70 cm give 7 km.
                    float kmWalked = (steps*strideLengthCm)/100000f ;
                    // about 0.6 seconds per step
                    float minutesspent = (0.6f *steps) / 60.0f;
                    float hours = minutesspent / 60.0f;
                    // Keeps only the minutes left over after whole hours, e.g. 10000 steps take
                    // 100 minutes, shown as "1 : 40".
                    if(minutesspent >= 60.0f){
                        minutesspent = minutesspent % 60.0f;
                    }
                    String minutesText = String.valueOf((int) minutesspent);
                    String timeText = String.valueOf((int) hours) + " : "+minutesText ;
                    String distanceText ;
                    if(unitSystem.equalsIgnoreCase(context.getString(R.string.imperial))){
                        float miles = kmWalked * 0.621371f ;
                        if(miles < 0.01f) miles = 0 ;
                        // The string length is chosen from the kilometre value even in imperial
                        // mode; "%.4s" cuts the number's string, so 4.349597 miles shows as
                        // "4.34".
                        if(kmWalked<0.01){
                            distanceText = String.format("%.5s" , miles);
                        }else {
                            distanceText = String.format("%.4s" , miles);
                        }
                    }else {
                        if(kmWalked<0.01){
                            // BigDecimal's plain string avoids the exponent form Float.toString
                            // gives below 0.001: 1 step at 70 cm is 0.0007 km, "7.0E-4" as a float
                            // string but "0.00070" here, cut to "0.000".
                            distanceText = String.format("%.5s" , new BigDecimal(String.valueOf(kmWalked)).toPlainString());
                        }else {
                            distanceText = String.format("%.4s" , kmWalked);
                        }
                    }
                    // calories from walking speed (km/h), body weight and walking time
                    double speed = kmWalked / hours;
                    // The cubic in speed gives a factor multiplied by weight and hours; 7 km in
                    // 1.667 h is 4.2 km/h, a factor near 3.6, times 70 kg and 1.667 h, about 419
                    // kcal. With 0 steps hours is 0, speed is NaN and the int cast yields 0.
                    double kcal = ((0.0215 * Math.pow(speed, 3) - 0.1765 * Math.pow(speed, 2) + 0.871 * (speed) + 1.4577) * weightKg * hours);
                    int kcalValue = (int) kcal ;
                    String kcalText = String.valueOf(kcalValue);

                    remoteViews.setTextViewText(R.id.tv_KmMi , distanceText);
                    remoteViews.setTextViewText(R.id.tv_kcal , kcalText);
                    remoteViews.setTextViewText(R.id.tv_time , timeText);

                }catch (Exception e){
                    e.printStackTrace();
                }


                // Both the content area and the icon open MainActivity_Pedometer through the same
                // pending intent.
                remoteViews.setOnClickPendingIntent(R.id.rl_content , pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.btn_step , pendingIntent);

                try{
                    Configuration configuration = new Configuration();
                    Locale locale = new Locale(currentLangCode);
                    // Sets the process-wide default locale and the app resources' locale, so the
                    // titles read after this are in the stored language; the numbers set above do
                    // not depend on it.
                    Locale.setDefault(locale);
                    configuration.locale = locale ;
                    context.getResources().updateConfiguration(configuration,context.getResources().getDisplayMetrics());
                    remoteViews.setTextViewText(R.id.tv_stepsTitle , context.getString(R.string.steps));
                    remoteViews.setTextViewText(R.id.tv_KmMi_title , context.getString(unitSystem.equalsIgnoreCase(context.getString(R.string.imperial)) ? R.string.mi : R.string.km));
                    remoteViews.setTextViewText(R.id.tv_Kcal_title , context.getString(R.string.kcal));
                    remoteViews.setTextViewText(R.id.tv_TimeTitle , context.getString(R.string.hrs_min));
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Pushes the finished views for this id only; each id in the array gets its own
                // pass.
                appWidgetManager.updateAppWidget(widgetId , remoteViews);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        try{
            String action = intent.getAction();
            assert action != null;
            if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
                // A layout with no values or click intents replaces every instance of this
                // provider before super.onReceive hands the same broadcast to onUpdate, which
                // fills them again.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName() , R.layout.widget_steps);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context,Widget_Steps.class);
                appWidgetManager.updateAppWidget(componentName,remoteViews);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onReceive(context,intent);
    }
}

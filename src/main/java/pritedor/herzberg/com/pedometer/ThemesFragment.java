/*
 * Lists the selectable themes as generated rows, each previewed with its own background, and saves
 * the chosen one. To preview each row, onViewCreated temporarily sets the static themeName so that
 * the host's getThemeDrawableRes resolves that theme's drawable. It restores the original name in
 * a finally block. A click on a row stores that row's name under "THEME_NAME_4" and restarts the
 * host activity.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class ThemesFragment extends Fragment implements View.OnClickListener {

    /**
     * Array order is the row order. Labels drop "AppTheme_" and turn underscores into spaces, so
     * "AppTheme_Pic_Lava" is shown as "Pic Lava".
     */
    private static final String[] THEME_NAMES = {
            "AppTheme_Purple_Gradient", "AppTheme_Blue_Gradient", "AppTheme_BlueLightPink_gradient",
            "AppTheme_Teal_Gradient", "AppTheme_Pink_Gradient", "AppTheme_Grey_Gradient",
            "AppTheme_PinkBlue_gradient", "AppTheme_BluePurple_gradient", "AppTheme_PinkOrange_Gradient",
            "AppTheme_Orange_Gradient", "AppTheme_PinkPastel_gradient", "AppTheme_Pic_Blue",
            "AppTheme_Pic_green", "AppTheme_Pic_Red", "AppTheme_Pic_Pastel", "AppTheme_Pic_Grey",
            "AppTheme_Pic_Lava", "AppTheme_Pic_Orange", "AppTheme_Pic_Purple", "AppTheme_Pic_Pink",
            "AppTheme_Pic_Yellow"};

    private MainActivity_Pedometer activity;
    private ScrollView themesScrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.themes, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        themesScrollView = rootView.findViewById(R.id.sw_themes);
        LinearLayout themesList = rootView.findViewById(R.id.ll_themes);

        // Runs before the loop changes themeName, so the screen background uses the theme
        // currently in effect.
        loadBackground();

        // getThemeDrawableRes() maps the current themeName, so borrow it for each preview and restore it
        final String currentTheme = MainActivity_Pedometer.themeName;
        // 24 dp converted to pixels; for example, 72 px at density 3.0.
        final int padding = (int) (24 * getResources().getDisplayMetrics().density);
        // An exception from any theme stops the remaining rows from being added, but the finally
        // block still restores themeName.
        try {
            for (String name : THEME_NAMES) {
                MainActivity_Pedometer.themeName = name;
                TextView row = new TextView(activity);
                row.setText(name.replace("AppTheme_", "").replace('_', ' '));
                row.setTextColor(Color.WHITE);
                row.setPadding(padding, padding, padding, padding);
                row.setBackground(ContextCompat.getDrawable(activity, activity.getThemeDrawableRes()));
                // The tag carries the full theme name, which onClick reads back.
                row.setTag(name);
                row.setOnClickListener(this);
                themesList.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MainActivity_Pedometer.themeName = currentTheme;
        }
    }

    private void loadBackground() {
        try {
            final int id = activity.getThemeDrawableRes();
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                themesScrollView.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            activity.onBackPressed();
        } else {
            // Only the close button and the generated rows have this listener, so every view other
            // than close carries a String tag.
            MainActivity_Pedometer.themeName = (String) view.getTag();
            activity.getSharedPreferences("mainActivityPreffs", Context.MODE_PRIVATE).edit()
                    .putString("THEME_NAME_4", MainActivity_Pedometer.themeName).apply();
            // The new name is stored before the restart, so it is already saved when the activity
            // is rebuilt.
            activity.restartActivity();
        }
    }
}

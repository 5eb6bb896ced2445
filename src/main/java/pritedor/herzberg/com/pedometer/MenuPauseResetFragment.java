/*
 * An overlay with a floating action menu that offers pause and reset while counting. Every action
 * is forwarded to the host activity: pause calls pauseCounting, reset calls goBackAndToggleMenu,
 * and tapping the main button or closing the menu goes through onBackPressed. Leaving this overlay
 * is therefore handled by the activity. The menu is opened without animation as soon as the view
 * exists, so the overlay appears already expanded.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import pritedor.herzberg.com.stepcounterpro.R;

public class MenuPauseResetFragment extends Fragment implements View.OnClickListener, FloatingActionMenu.OnMenuToggleListener{

    private MainActivity_Pedometer activity;
    private RelativeLayout menuLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_pause_reset, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // set on click listener for buttons
        FloatingActionMenu menuButton = rootView.findViewById(R.id.fam_playPause);
        menuButton.setIconAnimated(false); // disables animation of play-pause-button while opening or closing the menu
        menuButton.setOnClickListener(this);
        menuButton.setOnMenuToggleListener(this);
        FloatingActionButton pauseButton = rootView.findViewById(R.id.fab_pause);
        pauseButton.setOnClickListener(this);
        FloatingActionButton resetButton =rootView.findViewById(R.id.fab_reset);
        resetButton.setOnClickListener(this);

        menuLayout = rootView.findViewById(R.id.rl_menu_pause_reset);

        // The menu starts closed, so this toggle opens it. The toggle listener is already
        // registered, and if it is told about this opening, opened is true, which onMenuToggle
        // ignores.
        menuButton.toggle(false);
        loadBackground();
    }

    private void loadBackground() {
        // If loading the theme drawable fails, the error is printed and the layout keeps its
        // default background.
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                menuLayout.setBackground(drawable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Exceptions from the activity calls are printed so a failing action does not crash the
        // click handler; ids not listed are ignored.
        try {
            switch (view.getId()) {
                case R.id.fab_pause:
                    activity.pauseCounting();
                    break;
                case R.id.fab_reset:
                    activity.goBackAndToggleMenu();
                    break;
                case R.id.fam_playPause:
                    activity.onBackPressed();
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuToggle(boolean opened) {
        if(!opened){ // if menu has been closed
            try {
                // Skips the call when onAttach has not yet set the activity.
                if(activity != null) {
                    // Closing the menu leaves the overlay through the activity's back handling,
                    // the same as tapping the main button.
                    activity.onBackPressed();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

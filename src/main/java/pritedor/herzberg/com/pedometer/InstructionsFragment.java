/*
 * Shows the instructions page in a scroll view with the theme background. Its close button hands
 * control back through the host activity's back handling.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pritedor.herzberg.com.stepcounterpro.R;

public class InstructionsFragment extends Fragment implements View.OnClickListener{

    private MainActivity_Pedometer activity;
    private ScrollView infoScrollView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instructions, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        final Button returnButton = rootView.findViewById(R.id.btn_close);
        returnButton.setOnClickListener(this);
        infoScrollView = rootView.findViewById(R.id.sw_infoPage);

        loadBackground();
    }

    private void loadBackground() {
        // If resolving or loading the theme drawable fails, the error is printed and the scroll
        // view keeps its default background.
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                final Drawable drawable = ContextCompat.getDrawable(activity, id);
                infoScrollView.setBackground(drawable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onViewCreated runs, which loadBackground relies on. A host other than
        // MainActivity_Pedometer throws a ClassCastException here.
        activity = (MainActivity_Pedometer)context;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_close){
            // Takes the same path as the system back button, so closing behaves the way the
            // activity's onBackPressed defines.
            activity.onBackPressed();
        }
    }
}

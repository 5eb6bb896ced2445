package pritedor.herzberg.com.pedometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import pritedor.herzberg.com.stepcounterpro.R;

// A page like the instructions, with what to do when steps are not counted
public class TroubleshootingFragment extends InstructionsFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.troubleshooting, container, false);
    }
}

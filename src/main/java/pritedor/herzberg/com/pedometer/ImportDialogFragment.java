/*
 * A dialog without a title that shows the folder workouts are imported from and lets the user
 * start the import or cancel. The path comes from the app's external files directory, which is
 * created if it is missing. The import itself is handed to the host activity's startImportTask,
 * and then the dialog closes. onStart resizes the window to full width and 300 dp tall.
 */
package pritedor.herzberg.com.pedometer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import pritedor.herzberg.com.stepcounterpro.R;

public class ImportDialogFragment extends DialogFragment implements View.OnClickListener{

    private MainActivity_Pedometer activity;
    private ImageView imageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity_Pedometer)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which is
        // why this happens here, before inflation returns.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_import, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // display external storage folder from which to import workouts
        TextView fileLocation = view.findViewById(R.id.tv_location);
        // The empty child name resolves to the directory itself.
        File dir = new File(activity.getExternalFilesDir(null),"");
        if (!dir.exists()) {
            // Creates the directory so the displayed path exists as a place to put files.
            dir.mkdirs();
        }
        fileLocation.setText(dir.getAbsolutePath());

        // get views
        Button cancel = view.findViewById(R.id.btn_cancel_4);
        Button importButton = view.findViewById(R.id.btn_import);

        // set on click listener
        cancel.setOnClickListener(this);
        importButton.setOnClickListener(this);

        imageView = view.findViewById(R.id.iv_mainPage);

        loadBackgroundImage();
    }

    private void loadBackgroundImage() {
        try {
            final int id = activity.getThemeDrawableRes();
            // -666 means no theme background is set
            if (id != -666) {
                imageView.setImageResource(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_import:
                // The import runs through the host activity; both buttons close the dialog.
                activity.startImportTask();
                dismiss();
                break;
            case R.id.btn_cancel_4:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = MainActivity_Pedometer.dpToPx(300);
                // Sizing is applied after super.onStart has shown the dialog. If the window is
                // missing or another error occurs, it is printed and the default size is kept.
                assert dialog.getWindow() != null;
                dialog.getWindow().setLayout(width, height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

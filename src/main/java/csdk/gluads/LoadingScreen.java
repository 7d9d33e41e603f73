package csdk.gluads;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** A spinner over the activity while an ad that was asked for is still loading. */
public class LoadingScreen {
    private final Activity mActivity;
    private Dialog mDialog;

    public LoadingScreen(Activity activity) {
        mActivity = activity;
    }

    /** Call on the UI thread. */
    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setContentView(new ProgressBar(mActivity));
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}

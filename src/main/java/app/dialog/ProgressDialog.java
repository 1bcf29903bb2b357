/*
 * Wraps a non-cancelable AlertDialog that holds a percent label, a progress bar and an icon that
 * spins without end. show opens the dialog if needed and starts the spin, dismiss stops the spin
 * and closes the dialog, and setProgress updates the label and the bar together.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelix.macrochip.utronix.fpv.R;

public class ProgressDialog {
    private Dialog dialog;
    private TextView percentText;
    private ProgressBar progressBar;
    private ImageView spinnerIcon;
    private ObjectAnimator spinAnimator;

    public ProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.dialog_progress, null);
        percentText = (TextView) root.findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        spinnerIcon = (ImageView) root.findViewById(R.id.iv_loading);
        builder.setView(root);
        // Back cannot close the dialog, so it stays up until dismiss is called.
        builder.setCancelable(false);
        dialog = builder.create();
        // endless spin of the loading icon
        spinAnimator = ObjectAnimator.ofFloat(spinnerIcon, "rotation", 0.0F, 360.0F);
        spinAnimator.setDuration(1000L);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void dismiss() {
        // The animator is cancelled even when the dialog is not showing.
        spinAnimator.cancel();
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Fills the progress_format resource with the value and a percent sign, and moves the bar to
     * the same value.
     */
    public void setProgress(int progress) {
        String label = String.format(
                percentText.getResources().getString(R.string.progress_format),
                progress, "%");
        percentText.setText(label);
        progressBar.setProgress(progress);
    }

    public void show() {
        if (!dialog.isShowing())
            dialog.show();
        // Started on every call, so showing an open dialog again restarts the spin from 0 degrees.
        spinAnimator.start();
    }

}

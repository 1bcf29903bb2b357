/*
 * Shows a non-modal, full-width bar docked at the bottom of the screen, with a select-all toggle,
 * a delete button and a share button. Each button forwards to the BottomBarListener given through
 * setListener. The window styling is applied in onStart, after the dialog window exists, and the
 * buttons are wired in onViewCreated. The toggle state lives only in this fragment and goes back
 * to unselected when the view is destroyed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.res.ResourceIds;

import com.valdelix.macrochip.utronix.fpv.R;

public class BottomBarFragment extends android.support.v4.app.DialogFragment {
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ImageButton toggleButton;
    /**
     * Select-all state, flipped on each tap of the toggle and reset in onDestroyView.
     */
    private boolean selected = false;
    private Window window;
    private BottomBarListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be dropped before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_bottom_bar, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selected = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(ResourceIds.dialog_animation);
        // No dimming, so the screen behind stays visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Touches outside the bar go to the windows behind it, so the screen underneath stays
        // usable while the bar is shown.
        window.addFlags(WindowManager
                .LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // full-width bar docked at the bottom
        WindowManager.LayoutParams pm = window.getAttributes();
        // The width is the full screen width in pixels.
        pm.gravity = Gravity.BOTTOM;
        // Sets the width to the full screen width.
        pm.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(pm);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleButton = (ImageButton) view.findViewById(R.id.btn_select_all);
        deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
        shareButton = (ImageButton) view.findViewById(R.id.btn_share);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state and its icon, then reports the new value to the
                // listener.
                selected = !selected;
                if (selected) {
                    toggleButton.setImageResource(R.drawable.ic_select_all_checked);
                } else {
                    toggleButton.setImageResource(R.drawable.ic_select_all_normal);
                }
                listener.onSelectionChanged(selected);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShare();
            }
        });
    }

    /**
     * Must be called before any button is tapped, since the click handlers call the listener
     * directly.
     */
    public void setListener(BottomBarListener listener) {
        this.listener = listener;
    }

    public interface BottomBarListener {
        void onSelectionChanged(boolean allSelected);

        void onDelete();

        void onShare();
    }
}

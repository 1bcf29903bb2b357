/*
 * Connects ControlActivity's widget fields to views in an inflated layout by resource ID. Each
 * lookup searches the given root view, checks the result against the field's class, and fails with
 * the quoted field name if the view is absent or of a different type. The constructor must
 * therefore run after the activity's layout exists, and each of these IDs must be present in that
 * layout. unbind is empty, so the fields keep their view references after unbinding.
 */
package com.valdelix.macrochip.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.utronix.fpv.R;

public class ControlActivity_ViewBinding implements Unbinder {
    /**
     * source is the root that every ID is searched under. The assignments do not depend on each
     * other, so their order carries no meaning.
     */
    public ControlActivity_ViewBinding(ControlActivity target, View source) {
        // The third argument is only the label used in the error message when the lookup fails.
        target.imageBg = Utils.findRequiredViewAsType(source, R.id.imageBg, "field 'imageBg'", ImageView.class);
        // Despite the Tv suffix, this field is bound as a TrackView, and a view of another class
        // in the layout would fail the type check.
        target.trackFlyTv = Utils.findRequiredViewAsType(source, R.id.track_fly_tv, "field 'trackFlyTv'", TrackView.class);
        // The left and right trims share the TrimView class, while trim_side below uses
        // VerticalTrimView. Swapping the classes in the layout breaks the binding.
        target.trimLeft = Utils.findRequiredViewAsType(source, R.id.trim_left, "field 'trimLeft'", TrimView.class);
        target.buttonStop = Utils.findRequiredViewAsType(source, R.id.button_stop, "field 'buttonStop'", CustomButton.class);
        target.trimRight = Utils.findRequiredViewAsType(source, R.id.trim_right, "field 'trimRight'", TrimView.class);
        target.buttonBack = Utils.findRequiredViewAsType(source, R.id.button_back, "field 'buttonBack'", CustomButton.class);
        target.buttonPhoto = Utils.findRequiredViewAsType(source, R.id.button_photo, "field 'buttonPhoto'", CustomButton.class);
        target.buttonReco = Utils.findRequiredViewAsType(source, R.id.button_reco, "field 'buttonReco'", CustomButton.class);
        target.buttonAlbum = Utils.findRequiredViewAsType(source, R.id.button_album, "field 'buttonAlbum'", CustomButton.class);
        target.buttonSpeed = Utils.findRequiredViewAsType(source, R.id.button_speed, "field 'buttonSpeed'", CustomButton.class);
        target.buttonAtmospheric = Utils.findRequiredViewAsType(source, R.id.button_atmospheric, "field 'buttonAtmospheric'", CustomButton.class);
        target.buttonG = Utils.findRequiredViewAsType(source, R.id.button_g, "field 'buttonG'", CustomButton.class);
        target.buttonHide = Utils.findRequiredViewAsType(source, R.id.button_hide, "field 'buttonHide'", CustomButton.class);
        target.buttonHidemore = Utils.findRequiredViewAsType(source, R.id.button_hidemore, "field 'buttonHidemore'", CustomButton.class);
        // The two rocker views are bound separately by their left and right IDs. A layout that
        // omits either one makes construction fail.
        target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", RockerView.class);
        target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", RockerView.class);
        target.buttonSwitchVideo = Utils.findRequiredViewAsType(source, R.id.button_switch_video, "field 'buttonSwitchVideo'", CustomButton.class);
        target.buttonGuiji = Utils.findRequiredViewAsType(source, R.id.button_guiji, "field 'buttonGuiji'", CustomButton.class);
        target.trimSide = Utils.findRequiredViewAsType(source, R.id.trim_side, "field 'trimSide'", VerticalTrimView.class);
        target.buttonRev = Utils.findRequiredViewAsType(source, R.id.button_rev, "field 'buttonRev'", CustomButton.class);
        target.button3d = Utils.findRequiredViewAsType(source, R.id.button_3d, "field 'button3d'", CustomButton.class);
        target.buttonNohead = Utils.findRequiredViewAsType(source, R.id.button_nohead, "field 'buttonNohead'", CustomButton.class);
        target.buttonGRight = Utils.findRequiredViewAsType(source, R.id.button_g_right, "field 'buttonGRight'", CustomButton.class);
        target.buttonToland = Utils.findRequiredViewAsType(source, R.id.button_toland, "field 'buttonToland'", CustomButton.class);
        target.buttonTofly = Utils.findRequiredViewAsType(source, R.id.button_tofly, "field 'buttonTofly'", CustomButton.class);
        // A plain ProgressBar and a Chronometer are bound further down alongside the custom
        // buttons. Each needs its exact framework class in the layout.
        target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
        target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
        target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
        target.trackBtn = Utils.findRequiredViewAsType(source, R.id.track_btn, "field 'trackBtn'", CustomButton.class);
        target.trackGoBtn = Utils.findRequiredViewAsType(source, R.id.track_go_btn, "field 'trackGoBtn'", CustomButton.class);
        target.detectorHandBtn = Utils.findRequiredViewAsType(source, R.id.detector_hand_btn, "field 'detectorHandBtn'", CustomButton.class);
        target.musicBtn = Utils.findRequiredViewAsType(source, R.id.music_btn, "field 'musicBtn'", CustomButton.class);
        target.cameraSwitchBtn = Utils.findRequiredViewAsType(source, R.id.camera_switch_btn, "field 'cameraSwitchBtn'", CustomButton.class);
        target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
        // The field name audioBtn differs from its ID button_audio, so renaming one does not
        // rename the other.
        target.audioBtn = Utils.findRequiredViewAsType(source, R.id.button_audio, "field 'audioBtn'", CustomButton.class);
        // This is the only untyped lookup. The field receives a plain View with no class check, so
        // any view type with this ID is accepted.
        target.moreBgView = Utils.findRequiredView(source, R.id.more_bg_view, "field 'moreBgView'");
    }

    /**
     * Releases nothing and clears no fields, so views stay referenced by the activity until the
     * activity itself goes away.
     */
    @Override
    public void unbind() {
    }
}

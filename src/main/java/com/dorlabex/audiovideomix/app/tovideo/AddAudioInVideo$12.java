package com.dorlabex.audiovideomix.app.tovideo;

import android.view.View;

import com.dorlabex.audiovideomix.app.R;

final class AddAudioInVideo$12 implements View.OnClickListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$12(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final void onClick(View v) {
        if (outer. audioPlayer != null) {
            // Audio is started on every tap, before the playing flag flips.
            outer. audioPlayer.start();
        }
        // 0 is VISIBLE and 8 is GONE. The first tap hides the overlay and shows the button.
        if ( outer.playOverlay.getVisibility() == 0) {
            outer.playPauseButton.setVisibility(0);
            outer.playOverlay.setVisibility(8);
        }
        if (outer. playing) {
             outer. playPauseButton.setImageResource(R.drawable.ic_playy);
             outer.playing = false;
        } else {
           outer. playPauseButton.setImageResource(R.drawable.ic_pause);
           outer. playing = true;
        }
        // Runs after the flag and icon are updated.
        outer. togglePlayback();
    }
}

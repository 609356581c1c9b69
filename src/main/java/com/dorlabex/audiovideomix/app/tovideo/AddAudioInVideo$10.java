package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;

import com.dorlabex.audiovideomix.app.R;

final class AddAudioInVideo$10 implements MediaPlayer.OnCompletionListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$10(AddAudioInVideo ef) {
        outer = ef;
    }

    public final void onCompletion(MediaPlayer mp) {
        // 0 is View.VISIBLE. At the end of the video the overlay comes back and the button shows
        // the play icon.
        outer.playOverlay.setVisibility(0);
        outer. playPauseButton.setBackground(outer.getResources().getDrawable(R.drawable.ic_playy));
        outer. playPauseButton.setImageResource(R.drawable.ic_playy);
        outer. playing = false;
    }
}

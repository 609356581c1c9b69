package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;

import com.dorlabex.audiovideomix.app.R;

final class AddAudioInVideo$13 implements MediaPlayer.OnCompletionListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$13(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final void onCompletion(MediaPlayer mp) {
        // Only the button background is reset to the play icon. Unlike $10, the overlay is left as
        // it is.
        outer.playPauseButton.setBackground(outer.getResources().getDrawable(R.drawable.ic_playy));
    }
}

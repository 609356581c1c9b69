package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;

final class AddAudioInVideo$3 implements MediaPlayer.OnPreparedListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$3(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Mutes both channels of this player; playback itself continues.
        mediaPlayer.setVolume(0.0f, 0.0f);
    }
}

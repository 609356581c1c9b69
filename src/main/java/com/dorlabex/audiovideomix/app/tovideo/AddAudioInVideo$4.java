package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;

final class AddAudioInVideo$4 implements MediaPlayer.OnErrorListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$4(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}

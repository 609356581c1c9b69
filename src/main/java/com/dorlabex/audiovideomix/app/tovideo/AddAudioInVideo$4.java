package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;
import android.widget.Toast;

final class AddAudioInVideo$4 implements MediaPlayer.OnErrorListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$4(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Toast.makeText(outer, "This video can't be played", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}

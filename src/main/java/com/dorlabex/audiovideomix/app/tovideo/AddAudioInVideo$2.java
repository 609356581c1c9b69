package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;

import com.dorlabex.audiovideomix.app.activity.SaveActivity;

final class AddAudioInVideo$2 implements MediaPlayer.OnPreparedListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$2(AddAudioInVideo ef) {
        this.outer=ef;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        // The audio range defaults to the whole clip in milliseconds, with the start label at
        // 00:00.
        outer. audioSeekBar.setSeekBarChangeListener(new AddAudioInVideo$2$1(this));
        outer.  audioSeekBar.setMaxValue(mediaPlayer.getDuration());
        outer.  audioSeekBar.setLeftProgress(0);
        outer. audioSeekBar.setRightProgress(mediaPlayer.getDuration());
        outer.  audioSeekBar.setProgressMinDiff(0);
        outer.  audioStartText.setText("00:00");
        // If formatting throws, the end label keeps its previous text and the error is only
        // printed.
        try {
            outer. audioEndText.setText(SaveActivity.formatTime(mediaPlayer.getDuration()));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}

package com.dorlabex.audiovideomix.app.tovideo;

import android.media.MediaPlayer;
import android.util.Log;

import com.dorlabex.audiovideomix.app.activity.SaveActivity;

final class AddAudioInVideo$11 implements MediaPlayer.OnPreparedListener {
    final AddAudioInVideo outer;

    AddAudioInVideo$11(AddAudioInVideo ef) {
        outer = ef;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        outer. videoSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.RangeChangeListener() {
            @Override
            public final void onRangeChanged(int leftThumbIndex, int rightThumbIndex) {
                // The video seeks to the left progress only when getSelectedThumb() returns 1.
                if (outer. videoSeekBar.getSelectedThumb() == 1) {
                    outer. videoView.seekTo(outer. videoSeekBar.getLeftProgress());
                }
                outer. videoStartText.setText(SaveActivity.formatTime(leftThumbIndex));
                outer.  videoEndText.setText(SaveActivity.formatTime(rightThumbIndex));
                outer. videoRange.start = leftThumbIndex;
                outer. videoRange.end = rightThumbIndex;
                // Audio is restarted from the audio bar's left position only while it is already
                // playing, keeping both in step. A paused or null player is left alone.
                if (!(outer. audioPlayer == null || !outer. audioPlayer.isPlaying())) {
                    outer. audioPlayer.seekTo(outer. audioSeekBar.getLeftProgress());
                    outer. audioSeekBar.setPlaybackPosition(outer. audioSeekBar.getLeftProgress());
                    outer. audioPlayer.start();
                }
            }
        });
        // The selection starts as the whole video in milliseconds with no minimum gap. For
        // example, a 90000 ms clip gives 0..90000.
        outer. videoSeekBar.setMaxValue (mediaPlayer.getDuration());
        outer. videoSeekBar.setLeftProgress(0);
        outer. videoSeekBar.setRightProgress(mediaPlayer.getDuration());
        outer. videoSeekBar.setProgressMinDiff(0);
        if (AudioSelection.selectionType != 1) {
            Log.i("jj", "onPrepared: ");
             outer. videoSeekBar.setMaxValue(mediaPlayer.getDuration());
            outer. videoSeekBar.setLeftProgress(0);
            outer. videoSeekBar.setRightProgress(mediaPlayer.getDuration());
            outer.  videoSeekBar.setProgressMinDiff(0);
        }
    }
}

package com.dorlabex.audiovideomix.app.tovideo;

import com.dorlabex.audiovideomix.app.activity.SaveActivity;

import audio.AudioTrim;

final class AddAudioInVideo$2$1 implements VideoSliceSeekBar.RangeChangeListener {
    final AddAudioInVideo$2 outer;

    AddAudioInVideo$2$1(AddAudioInVideo$2 ef) {
        this.outer = ef;
    }

    public final void onRangeChanged(int leftThumbIndex, int rightThumbIndex) {
        AddAudioInVideo activity = outer.outer;
        activity.audioStartText.setText(SaveActivity.formatTime(leftThumbIndex));
        activity.audioEndText.setText(SaveActivity.formatTime(rightThumbIndex));
        // ffmpeg takes the audio range in seconds.
        AudioTrim.start = leftThumbIndex / 1000;
        AudioTrim.duration = (rightThumbIndex - leftThumbIndex) / 1000;
        // Dragging the left thumb moves the audio to the new start, as $11 does for the video.
        if (activity.audioSeekBar.getSelectedThumb() == 1) {
            activity.audioPlayer.seekTo(leftThumbIndex);
            activity.audioSeekBar.setPlaybackPosition(leftThumbIndex);
        }
    }
}

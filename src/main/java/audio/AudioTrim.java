package audio;

/**
 * The chosen range of the audio, in seconds: ffmpeg's -ss and -t for the audio input.
 */
public class AudioTrim {
    public static int start;
    public static int duration;
}

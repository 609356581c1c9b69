package com.dorlabex.audiovideomix.app.tovideo;

/**
 * The audio chosen in SelectAudio; selectionType 1 means an audio file was picked.
 */
public class AudioSelection {
    public static int selectionType;
    public static String audioName;
    public static String audioPath;
}

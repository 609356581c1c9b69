/*
 * Reads the "_id" column of the cursor's current row as a string.
 */
package com.dorlabex.audiovideomix.app.audiofile;

import android.database.Cursor;

public final class AudioCursorUtils {
    public static String getAudioId(Cursor c) {
        return String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id")));
    }

}

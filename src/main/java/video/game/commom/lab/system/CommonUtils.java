package video.game.commom.lab.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * System helpers.
 */
public class CommonUtils {
    /** Puts the words on the clipboard as plain text. */
    public static void copyWordsToClipboard(Context context, String words) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("words", words));
    }
}

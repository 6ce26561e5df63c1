/*
 * Static helpers that put plain text on the system clipboard and read back the text of its primary
 * clip, both through the ClipboardManager obtained from the given context.
 */
package com.talrotix.vivi.ui.polyv.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class PolyvClipboardUtils {

    //复制文字到剪切板
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("clip", text));
    }

    //获取剪切板文本
    public static CharSequence pasteByClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null) {
            // Only the first item of the clip is read, and getText returns null for an item that
            // holds no text.
            ClipData.Item firstItem = clipData.getItemAt(0);
            return firstItem.getText();
        }
        // With no primary clip at all, an empty string is returned instead of null.
        return "";
    }
}

/*
 * Stateless singleton that shows a text as a short Android toast in whatever context the caller
 * passes.
 */
package com.commonview.prompt;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastPrompter {
    private static final ToastPrompter INSTANCE = new ToastPrompter();

    public static ToastPrompter getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

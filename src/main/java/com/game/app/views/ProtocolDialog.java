/*
 * Full-screen dialog that shows a titled web page loaded from a URL and closes with its own
 * button. The constructor is private, so callers set title and content on ProtocolDialogBuilder
 * and call build().
 */
package com.game.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.app.R;

/**
 * Shows a protocol web page under its title, with a close button.
 */
public class ProtocolDialog extends Dialog {
    private ProtocolDialog(Context context, String title, String url) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_protocol_web);
        // Set after the content so the dialog fills the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(R.id.protocol_title)).setText(title);
        ((WebView) findViewById(R.id.protocol_web)).loadUrl(url);
        findViewById(R.id.protocol_close).setOnClickListener(v -> dismiss());
    }

    /**
     * Builds a {@link ProtocolDialog}.
     */
    public static class ProtocolDialogBuilder {
        private final Context context;
        private String url;
        private String title;

        public ProtocolDialogBuilder(Context context) {
            this.context = context;
        }

        public ProtocolDialogBuilder setContent(String url) {
            this.url = url;
            return this;
        }

        public ProtocolDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each build makes a new dialog; a title or URL that was never set is passed as null.
         */
        public ProtocolDialog build() {
            return new ProtocolDialog(context, title, url);
        }
    }
}

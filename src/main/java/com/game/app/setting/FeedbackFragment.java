/*
 * Builds the feedback page. On send it trims the typed text; when nothing is left it shows a toast
 * and stops. Otherwise it hands the text to another app through a plain-text share intent.
 */
package com.game.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.commonview.prompt.ToastPrompter;
import com.game.app.R;

import video.game.commom.lab.utils.IntentUtils;

/**
 * Feedback page: the text goes out through an ACTION_SEND intent.
 */
public class FeedbackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        EditText text = root.findViewById(R.id.feedback_text);
        root.findViewById(R.id.feedback_send).setOnClickListener(v -> {
            // Trimming first means input of only spaces counts as no input, and "  ok " is sent as
            // "ok".
            String words = text.getText().toString().trim();
            if (TextUtils.isEmpty(words)) {
                ToastPrompter.getInstance().show(getActivity(), "请输入反馈内容");
                return;
            }
            IntentUtils.safeStartActivity(getActivity(), new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, words));
        });
        return root;
    }
}

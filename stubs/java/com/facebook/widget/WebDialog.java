/*
 * Builders make a dialog whose two buttons post the parameters to the Graph (confirm) or cancel
 * it. The action picks the Graph path and the result keys, feed gives post_id and apprequests
 * gives request plus to[i].
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's web dialogs (a sign-in service): a plain dialog naming the
 * action and its parameters. Confirm posts them to the Graph and completes with the answer;
 * close completes with an empty bundle.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public WebDialog(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) {
        super(context, theme);
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        StringBuilder text = new StringBuilder(action);
        for (String key : parameters.keySet()) text.append('\n').append(key).append(": ").append(parameters.get(key));
        TextView description = new TextView(context);
        description.setText(text);
        layout.addView(description);
        Button confirm = new Button(context);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirm();
            }
        });
        layout.addView(confirm);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(close);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // The SDK reports a closed dialog with a FacebookOperationCanceledException as the
                // error, while this stub completes with an empty bundle and no error.
                complete(new Bundle(), null);
            }
        });
    }

    private void confirm() {
        String path = action.equals("feed") ? "me/feed" : action.equals("apprequests") ? "me/apprequests" : action;
        Response response = new Request(Session.getActiveSession(), path, parameters, HttpMethod.POST).executeAndWait();
        dismiss();
        if (response.getError() != null) {
            complete(null, new FacebookException(response.getError().getErrorMessage()));
            return;
        }
        String id = response.getGraphObject().getInnerJSONObject().optString("id");
        Bundle values = new Bundle();
        if (action.equals("feed")) {
            values.putString("post_id", id);
        } else if (action.equals("apprequests")) {
            values.putString("request", id);
            String to = parameters.getString("to");
            String[] recipients = to == null ? new String[0] : to.split(",");
            for (int i = 0; i < recipients.length; i++) values.putString("to[" + i + "]", recipients[i].trim());
        } else {
            values.putString("id", id);
        }
        complete(values, null);
    }

    private void complete(Bundle values, FacebookException error) {
        if (listener != null) listener.onComplete(values, error);
    }

    public static class BuilderBase {

        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        BuilderBase(Context context, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters;
        }

        public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, android.R.style.Theme_Translucent_NoTitleBar, listener);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "apprequests", parameters);
        }
    }
}

package com.zalnera.onetimer.views.alertview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A confirm dialog with a title, a message, a cancel button and a destructive button; a tap
 * closes it and tells the OnItemClickListener which button it was.
 */
public class AlertView {
    public enum Style { Alert }

    private final AlertDialog dialog;

    private AlertView(final Builder builder) {
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setPositiveButton(builder.destructive, (d, which) -> builder.listener.onItemClick(this, 0))
                .setNegativeButton(builder.cancelText, (d, which) -> builder.listener.onItemClick(this, -1))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private String title, message, cancelText, destructive;
        private OnItemClickListener listener;

        public Builder setContext(Context context) { this.context = context; return this; }

        public Builder setTitle(String title) { this.title = title; return this; }

        /** Only Style.Alert, a dialog in the middle of the screen, exists. */
        public Builder setStyle(Style style) { return this; }

        public Builder setMessage(String message) { this.message = message; return this; }

        public Builder setCancelText(String cancelText) { this.cancelText = cancelText; return this; }

        public Builder setDestructive(String destructive) { this.destructive = destructive; return this; }

        public Builder setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; return this; }

        public AlertView build() { return new AlertView(this); }
    }
}

// Stand-in for appcompat's AlertDialog (served only as an AAR): its builder hands on to the
// platform's android.app.AlertDialog.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * This stub returns the platform dialog, whereas the library's create returns an androidx
         * AlertDialog.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}

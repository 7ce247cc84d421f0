// Stand-in for the BottomSheet library (com.kennyc.bottomsheet, 1.x), which no registry serves:
// a Dialog at the bottom of the screen showing the builder's view, keeping the names its callers
// use (a_2 = the sheet, a_2.a = its builder, b = its listener).
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class a_2 extends Dialog {
    /** The which passed to the listener: this sheet has no buttons, so every dismissal is by dismiss, back or outside touch. */
    private static final int DISMISS_EVENT_MANUAL = -5;

    public a_2(Context context, a builder) {
        super(context);
        setContentView(builder.view);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final b listener = builder.listener;
        if (listener != null) {
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    listener.a(a_2.this);
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.a(a_2.this, DISMISS_EVENT_MANUAL);
                }
            });
        }
    }

    /** Builder: a(View) sets the content, a(b) the listener, create() makes the sheet. */
    public static class a {
        private final Context context;
        private View view;
        private b listener;

        public a(Context context) {
            this.context = context;
        }

        public a a(View view) {
            this.view = view;
            return this;
        }

        public a a(b listener) {
            this.listener = listener;
            return this;
        }

        public a_2 create() {
            return new a_2(context, this);
        }
    }
}

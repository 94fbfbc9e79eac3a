/*
 * Builds a progress dialog from a custom style and layout, sets it up and shows it before
 * returning it, so the caller gets a dialog that is already visible and is the one to dismiss it.
 * With no message, the message view is hidden.
 */
package app.util.codec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallarex.ibeacon.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(final Context context, final int theme) {
        super(context, theme);
    }

    public static ProgressDialog create(final Context context, final CharSequence message, final boolean cancelable, final DialogInterface.OnKeyListener cancelListener) {

        final ProgressDialog dialog = new ProgressDialog(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_custom);

        // GONE rather than INVISIBLE, so an empty message takes no space in the layout.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            final TextView txt = dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        /* 是否可以按“取消”按钮取消 */
        dialog.setCanceledOnTouchOutside(false);
        // A touch outside never dismisses the dialog; only the back key can, and only when
        // cancelable is true, while the listener gets key events.
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(cancelListener);
        /* 设置居中 */
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        /* 设置背景层透明度 */
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A light dim of 0.2 on the activity behind, where 0 is none and 1 is fully dark.
        lp.dimAmount = 0.2f;
        // setAttributes is called so the changed gravity and dim take effect on the window.
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }

}

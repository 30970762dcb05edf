/*
 * Builds and shows a plain confirm dialog, with a content text and negative and positive buttons,
 * through the nested Builder. The Builder creates a plain Dialog, not an instance of the outer
 * class. build() must be called first, because it inflates the layout, creates the Dialog and
 * looks up the views that the text setters, setCancelable, show and dismiss all use. Button taps
 * go to a ButtonClickListener that is read at tap time, and neither button dismisses the dialog by
 * itself.
 */
package com.obterex.fun.funbase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obterex.fun.funbase.R;

public class CustomAlertDialog extends Dialog {

    protected CustomAlertDialog() {
        super(null);
    }

    public static class Builder {
        private Context context;
        private TextView contentText;
        private TextView negativeText;
        private TextView positiveText;
        private ButtonClickListener buttonClickListener;
        private Dialog dialog;

        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a fresh view and replaces the held dialog and view references, so the
         * setters act on the latest build.
         */
        public Builder build() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_base_alert_dialog, null);

            dialog = new Dialog(context);

            contentText = view.findViewById(R.id.tv_dialog_content);
            negativeText = view.findViewById(R.id.tv_dialog_negative);
            positiveText = view.findViewById(R.id.tv_dialog_positive);

            negativeText.setOnClickListener(v -> onNegativeClick(v));

            positiveText.setOnClickListener(v -> onPositiveClick(v));
            // 设置可以取消(点击dialog外部，取消dialog)
            dialog.setCanceledOnTouchOutside(true);

            // The title-bar removal has to be requested before setContentView below, because
            // window features cannot be requested once content is added. The window background is
            // also made transparent.
            if (cancelable) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            //设置View
            dialog.setContentView(view);
            return this;
        }

        private void onNegativeClick(View v) {
            if (buttonClickListener != null) {
                buttonClickListener.onNegativeClick();
            }
        }

        private void onPositiveClick(View v) {
            if (buttonClickListener != null) {
                buttonClickListener.onPositiveClick();
            }
        }

        public Builder setContent(String strCotent) {
            contentText.setText(strCotent);
            return this;
        }

        public Builder setNegativeText(String strNegative) {
            negativeText.setText(strNegative);
            return this;
        }

        public Builder setPositiveText(String strPositive) {
            positiveText.setText(strPositive);
            return this;
        }

        public Builder setPositiveTextColor(int color) {
            positiveText.setTextColor(color);
            return this;
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Sets both back-key and outside-touch cancelling on the built dialog, which overrides the
         * outside-touch setting made in build.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        public void show() {
            dialog.show();
        }

        public void setButtonClickListener(ButtonClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
        }

        public interface ButtonClickListener {
            void onNegativeClick();

            void onPositiveClick();
        }
    }
}

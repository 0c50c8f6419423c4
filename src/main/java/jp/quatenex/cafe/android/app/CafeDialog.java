/*
 * Builds a themed dialog from a Builder: the constructor copies the builder's texts and listeners,
 * works out a CafeDialogStyle from which parts are non-empty, loads that style's layout and then
 * fills in title, message, buttons and close button. Button clicks are not handled in place; each
 * click posts a message to buttonHandler, which calls the matching listener and then dismisses.
 * The style is fixed at construction, since every field it depends on is final, so the layout
 * never changes after creation.
 */
package jp.quatenex.cafe.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class CafeDialog extends Dialog {

    /**
     * Created with the no-argument Handler constructor while the dialog is being built, so it is
     * bound to the Looper of the constructing thread, and listener calls run on a later pass of
     * that loop rather than inside the View click.
     */
    private final Handler buttonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    DialogInterface dialog = CafeDialog.this;
                    // A button set with a null listener fails this instanceof test, so the click
                    // only dismisses the dialog.
                    if (msg.obj instanceof DialogInterface.OnClickListener) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                    }
                    // Dismissal comes after the listener, so the listener still sees the dialog
                    // showing; any `what` other than the two button codes is ignored.
                    dialog.dismiss();
                    break;
            }
        }
    };

    private final CharSequence titleText;
    private final CharSequence messageText;
    private final CharSequence positiveButtonText;
    private final CharSequence negativeButtonText;
    private final 
    DialogInterface.OnClickListener positiveButtonListener;
    private final 
    DialogInterface.OnClickListener negativeButtonListener;
    private final boolean isButtonLayoutVertical;
    private CafeDialogStyle style;


    /**
     * Order matters here: the fields must be set before decideStyle reads them, and setContentView
     * must come before initUI, whose findViewById calls need the inflated layout.
     */
    private CafeDialog(CafeDialog.Builder builder) {
        super(builder.context, R.style.Theme_CafeDialog);
        this.titleText = builder.titleText;
        this.messageText = builder.messageText;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
        this.isButtonLayoutVertical = builder.isButtonLayoutVertical;
        this.style = decideStyle();
        setContentView(style.getBackgroundResId());
        initAttr();
        initUI();
    }

    /**
     * Sets one bit per present part. For example, a title, a message and horizontal buttons give 1
     * | 16 | 512 = 529, which CafeDialogStyle maps to the title-with-horizontal-buttons layout.
     */
    private CafeDialogStyle decideStyle() {
        int code = 0;
        code |= TextUtils.isEmpty(titleText) ? 0 : CafeDialogStyle.TITLE_NORMAL;
        code |= TextUtils.isEmpty(messageText) ? 0 : CafeDialogStyle.MESSAGE_NORMAL;

        // One non-empty button text is enough to pick a button layout; updateButtons later hides
        // whichever button has no text.
        if (!TextUtils.isEmpty(positiveButtonText) || !TextUtils.isEmpty(negativeButtonText)) {
            if (isButtonLayoutVertical) {
                code |= CafeDialogStyle.BUTTON_VERTICAL;
            } else {
                code |= CafeDialogStyle.BUTTON_HORIZONTAL;
            }
        }
        return new CafeDialogStyle(code);
    }

    /**
     * Touching outside cancels unless both button texts are set. For example, a dialog with only a
     * positive button can still be closed by an outside touch, but a yes/no dialog cannot.
     */
    private void initAttr() {
        if (!style.has(CafeDialogStyle.BUTTON)
                || (TextUtils.isEmpty(positiveButtonText) || TextUtils.isEmpty(negativeButtonText))) {
            setCanceledOnTouchOutside(true);
        } else {
            setCanceledOnTouchOutside(false);
        }
    }

    private void initUI() {
        updateTitle();
        updateMessage();
        updateButtons();
        updateCloseButton();
    }

    private void updateTitle() {
        if (style.has(CafeDialogStyle.TITLE)) {
            TextView titleTextView = (TextView) findViewById(R.id.titleText);
            if (titleTextView != null) {
                titleTextView.setText(titleText);
            }
        }
    }

    /**
     * The message view is filled without a null check, so every layout chosen for a message style
     * must contain R.id.messageText. When there is a title and buttons but no message, the
     * message's scroll container is hidden so no empty gap is left.
     */
    private void updateMessage() {
        if (style.has(CafeDialogStyle.MESSAGE)) {
            TextView messageTextView = (TextView) findViewById(R.id.messageText);
            messageTextView.setText(messageText);
        } else if (TextUtils.isEmpty(messageText)
                && style.has(CafeDialogStyle.TITLE)
                && style.has(CafeDialogStyle.BUTTON)) {
            ScrollView messageBg = (ScrollView) findViewById(R.id.messageTextBg);
            if (messageBg != null) {
                messageBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no buttons, the close button is the visible way out; it calls cancel, so the Builder's
     * OnCancelListener fires rather than any button listener.
     */
    private void updateCloseButton() {
        View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            if (!style.has(CafeDialogStyle.BUTTON)) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
            }
        }
    }

    private void updateButtons() {
        if (style.has(CafeDialogStyle.BUTTON)) {
            Button positiveBtn = (Button) findViewById(R.id.positiveButton);
            if (positiveBtn != null) {
                if (!TextUtils.isEmpty(positiveButtonText)) {
                    positiveBtn.setText(positiveButtonText);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener travels as the message's obj, and the button constant
                            // is the `what` that handleMessage passes on as the `which` argument.
                            buttonHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                                    positiveButtonListener).sendToTarget();
                        }
                    });
                    positiveBtn.setVisibility(View.VISIBLE);
                } else {
                    positiveBtn.setVisibility(View.GONE);
                }
            }
            Button negativeBtn = (Button) findViewById(R.id.negativeButton);
            if (negativeBtn != null) {
                if (!TextUtils.isEmpty(negativeButtonText)) {
                    negativeBtn.setText(negativeButtonText);
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                                    negativeButtonListener).sendToTarget();
                        }
                    });
                    negativeBtn.setVisibility(View.VISIBLE);
                } else {
                    negativeBtn.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Collects the dialog settings; isCancelable, onCancelListener and onKeyListener are applied
     * in create after construction rather than read by the CafeDialog constructor.
     */
    public static class Builder {
        Context context;
        CharSequence titleText;
        CharSequence messageText;
        CharSequence positiveButtonText;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        DialogInterface.OnClickListener negativeButtonListener;
        boolean isButtonLayoutVertical;
        boolean isCancelable;
        OnCancelListener onCancelListener;
        OnKeyListener onKeyListener;

        public Builder(Context context) {
            this.context = context;
            // Unset texts default to empty strings, which decideStyle treats as absent parts, the
            // same as null.
            this.titleText = "";
            this.messageText = "";
            this.positiveButtonText = "";
            this.negativeButtonText = "";
            this.positiveButtonListener = null;
            this.negativeButtonListener = null;

            this.isButtonLayoutVertical = false;
            this.isCancelable = true;
            this.onCancelListener = null;
            this.onKeyListener = null;
        }
        
        public Builder setMessage(int messageId) {
            // The resource id is resolved right away with the builder's context, so the stored
            // text does not follow later configuration changes.
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.messageText = message;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.titleText = title;
            return this;
        }

        public Builder setPositiveButton(
                int resId, OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public Builder setPositiveButton(
                CharSequence text, OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                int resId, OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setNegativeButton(
                CharSequence text, OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setButtonLayoutVertical(boolean verticalFlag) {
            isButtonLayoutVertical = verticalFlag;
            return this;
        }
        
        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }
        
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }
        
        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * setCancelable and setOnCancelListener are always applied, so null clears any cancel
         * listener; a key listener is set only when one was given.
         */
        public CafeDialog create() {
            CafeDialog dialog = new CafeDialog(this);
            dialog.setCancelable(isCancelable);
            dialog.setOnCancelListener(onCancelListener);
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }
            return dialog;
        }

        /**
         * A BadTokenException from show, which Android throws when the window can't be added, is
         * swallowed, so the returned dialog may not actually be showing.
         */
        public CafeDialog show() {
            CafeDialog dialog = create();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException ignore) {
            }
            return dialog;
        }
    }
    
}

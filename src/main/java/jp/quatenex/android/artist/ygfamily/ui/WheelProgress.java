/*
 * Modal spinner dialog styled by Dialog_Progress with the progress layout. The shorter static show
 * overloads delegate to the four-argument one, which builds, configures, shows and returns the
 * dialog so the caller can later dismiss it.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;

public class WheelProgress extends Dialog {
    
    public static WheelProgress show(Context context) {
        // An empty title leaves the text view in its layout-defined state.
        return show(context, "");
    }

    public static WheelProgress show(Context context, 
                                   CharSequence title) {
        // Defaults to non-cancelable with no cancel listener.
        return show(context, title, false, null);
    }
    
    public static WheelProgress show(Context context, CharSequence title,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        WheelProgress dialog = new WheelProgress(context);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setContentView(R.layout.progress);
        // Only a non-null, non-empty title makes progress_text visible and fills it.
        if (title != null && !"".equals(title)) {
            TextView text = (TextView) dialog.findViewById(R.id.progress_text);
            text.setVisibility(View.VISIBLE);
            text.setText(title);
        }
        dialog.show();
        
        return dialog;
    }
    
    public WheelProgress(Context context) {
        super(context, R.style.Dialog_Progress); 
    }
    
}

/*
 * A Handler that receives result messages from network threads and sends them by their what code
 * to success, not-found and failure hooks, or to an add-account dialog. It ignores messages once
 * the context is null or a finishing Activity. After any handled message it hides the activity's
 * progress state and calls postHandleMessage. On failure it puts every CommonListView in the
 * window into an error state, with a retry button that resubmits the stored NetworkThread, or into
 * an empty state with a throttled toast.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

public abstract class NetworkHandler extends Handler {

    private static final String TAG = "NetworkHandler";
    
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime.
     */
    private static final long TOAST_INTERVAL = 3000;

    protected Context context;
    
    /**
     * Task resubmitted by retry buttons; while null, the error state is shown but its retry button
     * gets no click listener.
     */
    private NetworkThread runnable;
    
    /**
     * The toast throttle fields are static, so it applies across all handler instances in the
     * process, not per screen.
     */
    private static String lastToastMessage = "";

    private static long lastToastTime = 0;

    public NetworkHandler(Context context) {
        this.context = context;
    }
    
    public void setRetryRunnable(NetworkThread runnable) {
        this.runnable = runnable;
    }
    
    @Override
    public void handleMessage(Message msg) {

        // A finishing Activity is skipped so no views or dialogs are touched on a screen that is
        // going away.
        if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            switch (msg.what) {
                case 200:
                    handleMessageForSuccess(msg);
                    break;

                case 404:
                    handleMessageForNotExist(msg);
                    break;
                    
                case 500:
                    handleMessageForFailure(msg);
                    break;
                    
                // Yes opens the system add-account screen; if no activity handles it the exception
                // is swallowed and nothing happens.
                case 700:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.google_account_alert)
                           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   try {
                                       Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_ADD_ACCOUNT);
                                       context.startActivity(gpsOptionsIntent);
                                   } catch (ActivityNotFoundException ex) {
                                       
                                   }
                               }
                           })
                           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                               }
                           });
                    AlertDialog alert = builder.create();
                    alert.show();
            }
            
            // Runs for every code, including ones with no case above, so the progress indicator is
            // cleared whatever the outcome.
            if (context instanceof ArtistBaseActivity) {
                ((ArtistBaseActivity) context).hideProgressState();
            }
            
            postHandleMessage();
        }
    }
    
    /**
     * Opens the airplane-mode settings screen.
     */
    private void showNetworkOptions() {
        Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        context.startActivity(gpsOptionsIntent);
    }

    public abstract void handleMessageForSuccess(Message msgFromBackgroundThread);

    public abstract void postHandleMessage();

    /**
     * Empty by default; subclasses override it to react to a not-found result.
     */
    public void handleMessageForNotExist(Message msgFromBackgroundThread) {
        
    }
    
    public void handleMessageForFailure(Message msgFromBackgroundThread) {
        // arg1 256 takes precedence and shows the error state with retry; with another arg1 and a
        // null obj nothing visible happens.
        if (msgFromBackgroundThread.arg1 == 256) {
            prepareErrorListState();
        } else if (msgFromBackgroundThread.obj != null) {
            prepareEmptyListState();
            
            String curToastMessage  = msgFromBackgroundThread.obj.toString();
            // elapsedRealtime counts from boot and does not jump when the wall clock is changed.
            long curToastTiem = SystemClock.elapsedRealtime();
            // Skip repeating the same toast within the interval
            if (((lastToastTime + TOAST_INTERVAL) < curToastTiem) ||
                    (0 == lastToastTime) ||
                    (!curToastMessage.equals(lastToastMessage))) {
                
                // Example: the same message at 1000 ms is shown and recorded; again at 3500 ms,
                // 1000 + 3000 is not below 3500, so it is skipped; at 4500 ms it shows. A
                // different message always shows.
                lastToastMessage = curToastMessage;
                lastToastTime = curToastTiem;
                Toast.makeText(context, curToastMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void prepareErrorListState() {
        if (context instanceof ArtistBaseActivity) {
           // The search starts at the window's root decor view, so list views anywhere on the
           // screen are covered.
           FrameLayout form = (FrameLayout) ((ArtistBaseActivity) context).getWindow().getDecorView();
           if (form != null) {
               setupErrorListState(form);
           }
        }
    }
    /**
     * Depth-first walk; a CommonListView is handled but not searched inside, while any other
     * ViewGroup is descended into.
     */
    private void setupErrorListState(ViewGroup vg) {
        if (vg == null) {
            return;
        }

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof CommonListView) {
                View errorView = ((CommonListView) child).setErrorState();
                if (errorView != null) {
                    View retry = errorView.findViewById(R.id.retryButton);
                    if (retry != null && runnable != null) {
                        retry.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Cancelling the progress dialog backs out of the activity instead
                                // of leaving the retry running behind it.
                                if (context instanceof ArtistBaseActivity) {
                                    ((ArtistBaseActivity) context).showProgressState(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            ((ArtistBaseActivity) context).onBackPressed();
                                        }
                                    });
                                }
                                // The HTTP client is reset before the same NetworkThread instance
                                // is resubmitted to the shared executor.
                                runnable.resetHttpClient();
                                NetworkThreadPoolExecutor.runTask(runnable);
                            }
                        });
                    }
                }
            } else if (child instanceof ViewGroup) {
                setupErrorListState((ViewGroup) child);           
            }
        }
    }

    private void prepareEmptyListState() {
        if (context instanceof ArtistBaseActivity) {
            FrameLayout form = (FrameLayout) ((ArtistBaseActivity) context).getWindow().getDecorView();
            if (form != null) {
                setupEmptyListState(form);
            }
         }
    }
    
    /**
     * Same traversal as setupErrorListState, but each CommonListView gets the empty state and no
     * retry wiring.
     */
    private void setupEmptyListState(ViewGroup vg) {
        if (vg == null) {
            return;
        }

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof CommonListView) {
                ((CommonListView) child).setEmptyState();
            } else if (child instanceof ViewGroup) {
                setupEmptyListState((ViewGroup) child);
            }
        }
    }
    
}

/*
 * A non-cancelable dialog that shows a message, a progress bar and a bold percentage, sized to 80%
 * of the display width. Values given through setMax, setProgress and setMessage before onCreate
 * are held in fields and replayed once the views exist. After that they go straight to the views,
 * and each bar change posts an empty message to a Handler that rewrites the percentage text from
 * the bar's current state.
 */
package com.velritec.fgsdk.module.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;

import java.text.NumberFormat;

public class ProgressDialog extends Dialog
{
    private ProgressBar progressBar;
    private TextView titleText, percentText, messageText;
    private Handler handler;
    private String progressFormat;
    private NumberFormat percentFormat;
    private int maxProgress;
    private int pendingProgress;
    private CharSequence pendingMessage;
    private boolean started;
    private int dialogWidth;
    private int remainingWidth;
    private Activity activity;
    private String tag = "CommonProgressDialog";

    /**
     * Does not set up the number formats, so a dialog built with this constructor leaves the
     * percentage text empty.
     */
    public ProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * The context is cast to Activity, so it must be one; the dialog uses the fg_custom_dialog
     * style.
     */
    public ProgressDialog(Context context)
    {
        this(context, FGResourceIds.StyleRes.fg_custom_dialog);
        initFormats();
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(FGResourceIds.LayoutRes.common_progress_dialog, null);

        WindowManager mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
        // For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
        dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);

        setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        progressBar = (ProgressBar) findViewById(FGResourceIds.IdRes.progress);
        percentText = (TextView) findViewById(FGResourceIds.IdRes.progress_percent);
        messageText = (TextView) findViewById(FGResourceIds.IdRes.progress_message);

        // Exists before any setMax or setProgress can call requestUpdate, because those call it
        // only once progressBar is set, a few lines above.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                double dProcess = progress / (1024.00 * 1024.00);
                double dMax = max / (1024.00 * 1024.00);

                String curProcess = null;
                if (progressFormat != null)
                {
                    curProcess = progressFormat;
                }
                if (percentFormat != null)
                {
                    // With progress 37 and max 100 this is 0.37, which the percent format with no
                    // fraction digits shows as 37%.
                    double percent = (double) progress / (double) max;
                    String tempText = percentFormat.format(percent);
                    SpannableString tmpSpannableString = new SpannableString(tempText);
                    tmpSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, tmpSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentText.setText(tmpSpannableString);
                }
                else
                {
                    percentText.setText("");
                }
            }
        };

        // Draws the initial percentage before the pending values are replayed; each replayed bar
        // value then requests its own update.
        requestUpdate();

        if (pendingMessage != null)
        {
            setMessage(pendingMessage);
        }
        // Only positive stored values are replayed, so a stored zero is not applied to the bar.
        if (maxProgress > 0)
        {
            setMax(maxProgress);
        }
        if (pendingProgress > 0)
        {
            setProgress(pendingProgress);
        }

        remainingWidth = dialogWidth - percentText.getMeasuredWidth();
    }

    private void initFormats()
    {
        progressFormat = "%1.2fM/%2.2fM";
        // Percentages are rounded to whole numbers and use the default locale's percent style.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    private void requestUpdate()
    {
        // The message content is ignored; the handler reads only the bar's current progress and
        // max.
        handler.sendEmptyMessage(0);
    }

    public void setStyle(int styleHorizontal)
    {
    }

    /**
     * Before onCreate this returns the stored value, which is 0 until setMax is called.
     */
    public int getMax()
    {
        if (progressBar != null)
        {
            return progressBar.getMax();
        }
        return maxProgress;
    }

    public void setMax(int max)
    {
        if (progressBar != null)
        {
            progressBar.setMax(max);
            requestUpdate();
        }
        else
        {
            maxProgress = max;
        }
    }

    /**
     * Has no effect before onCreate, because unlike max and progress this value is not stored for
     * replay.
     */
    public void setIndeterminate(boolean isIndeterminate)
    {
        if (progressBar != null)
        {
            progressBar.setIndeterminate(isIndeterminate);
        }
    }

    /**
     * Before onCreate the value is only stored and replayed there.
     */
    public void setProgress(int depth)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(depth);
            requestUpdate();
        }
        else
        {
            pendingProgress = depth;
        }
    }

    public void setMessage(CharSequence content)
    {
        if (messageText != null)
        {
            messageText.setText(content);
        }
        else
        {
            pendingMessage = content;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        started = false;
    }
}

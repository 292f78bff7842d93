/*
 * A rating prompt with three buttons: rate it, remind later and no thanks. The layout is shown
 * without a title bar and over a transparent window background. Each button is routed to the one
 * onClick, which turns the clicked id into an int code and hands it to an optional listener before
 * closing the dialog. A title or message given to the constructor replaces the layout's text only
 * when it is not blank.
 */
package com.evtavia.crescentfingerprintapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtavia.crescentfingerprintapp.R;

public class RatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays null unless setListener(ICustomDialog) is called; onClick checks for null before using
     * it.
     */
    private ICustomDialog iClient;
    private TextView txtTitle;
    private TextView txtMessage;
    private Button btnRateIt;
    private Button btnRemindLater;
    private Button btnNoThanks;

    private String message;
    private String title;

    public void setListener(ICustomDialog iClient) {
        this.iClient = iClient;
    }

    public RatingDialog(Activity activity) {
        super(activity);
    }

    public RatingDialog(Activity activity, String title, String msg) {
        super(activity);
        this.title = title;
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and background show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.rating_dialog);

        // The view lookups must happen before the listeners and texts are attached, since both of
        // those use the fields.
        init();
        setListener();
        setMesssage();
    }

    private void init() {
        btnRateIt = (Button) findViewById(R.id.btnRating);
        btnRemindLater = (Button) findViewById(R.id.btnRemindLater);
        btnNoThanks = (Button) findViewById(R.id.btnNoThanks);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
    }

    private void setListener() {
        // All three buttons share this one handler and are told apart by view id in onClick.
        btnRateIt.setOnClickListener(this);
        btnRemindLater.setOnClickListener(this);
        btnNoThanks.setOnClickListener(this);
    }

    // Only replaces the layout's default texts when non-blank values were given
    private void setMesssage() {
        if (title != null && title.trim().length() > 0)
            txtTitle.setText(title);
        if (message != null && message.trim().length() > 0)
            txtMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        // 2 = rate it, 3 = remind later, 1 = no thanks, 0 = other
        int i = 0;
        if (v.getId() == R.id.btnRating) {
            i = 2;
        } else if (v.getId() == R.id.btnRemindLater) {
            i = 3;
        } else if (v.getId() == R.id.btnNoThanks) {
            i = 1;
        }
        // Unlike CustomDialog, the listener is told before dismiss() is called.
        if (iClient != null) {
            iClient.onDismiss(i);
        }
        dismiss();
    }

    /**
     * Public, so callers outside this package can receive the int status codes.
     */
    public interface ICustomDialog {
        void onDismiss(int status);
    }
}

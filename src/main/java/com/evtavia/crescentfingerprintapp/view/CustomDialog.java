/*
 * A dialog with a title, a message and one OK button, built from a layout in onCreate. Texts given
 * to the constructor are kept in fields and only applied once the views exist. Tapping OK closes
 * the dialog and then tells an optional listener, always passing true.
 */
package com.evtavia.crescentfingerprintapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtavia.crescentfingerprintapp.R;

public class CustomDialog extends Dialog {

    /**
     * Optional callback; it stays null unless setListener(ICustomDialog) is called, and the click
     * handler checks for that.
     */
    private ICustomDialog iClient;
    private TextView txtTitle;
    private TextView txtMessage;
    private Button btnOK;

    private String message;
    private String title;

    public void setListener( ICustomDialog iClient){
        this.iClient = iClient;
    }

    public CustomDialog(Activity activity) {
        super(activity);
    }

    public CustomDialog(Activity activity, String title, String msg) {
        super(activity);
        this.title = title;
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        // init must run first, because setListener() and setMesssage() use the view fields it
        // fills.
        init();
        setListener();
        setMesssage();
    }

    private void init(){
        btnOK = (Button)findViewById(R.id.btnOK);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
    }

    private void setListener(){
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closing.
                dismiss();
                if (iClient!=null){
                    iClient.onDismiss(true);
                }
            }
        });
    }

    // Only replaces the layout's default texts when non-blank values were given
    private void setMesssage(){
        if (title!=null && title.trim().length()>0)
            txtTitle.setText(title);
        if (message!=null && message.trim().length()>0)
            txtMessage.setText(message);
    }

    interface ICustomDialog{
        void onDismiss(boolean status);
    }
}

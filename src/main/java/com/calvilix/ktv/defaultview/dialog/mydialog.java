/*
 * Activity shown as a yes/no dialog and configured through static fields set before it starts.
 * caption is the shown text. themeCode selects the background: 9699 on Lollipop or newer swaps it,
 * and the code is also handed back to the callback. No only finishes the activity. Yes calls
 * callback.myButtonOK(themeCode) and then finishes.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvilix.ktv.view.impl.myDialogInterface;
import com.tw.chan.ktv.R;

public class mydialog extends AppCompatActivity {

    private TextView captionView;
    static public String caption="";
    static public int themeCode;
    static public myDialogInterface callback;
    private Button noButton,yesButton;
    private LinearLayout ll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydialog);
        captionView=findViewById(R.id.myDialog_Capation);
        ll= findViewById(R.id.mydialog_linearLayout);
        // Context.getDrawable(int) needs API 21, hence the version check. Any other code keeps the
        // layout's background.
        if(themeCode== 9699&& Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
            ll.setBackground(getDrawable(R.drawable.select_songs_title_bg));
        captionView.setText(caption);
        noButton=findViewById(R.id.mydialog_btn_no);
        // Focus starts on No, so the default choice is to decline.
        noButton.requestFocus();
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.this.finish();
            }
        });
        yesButton=findViewById(R.id.mydialog_btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.myButtonOK(themeCode);

                mydialog.this.finish();
            }
        });

    }
}

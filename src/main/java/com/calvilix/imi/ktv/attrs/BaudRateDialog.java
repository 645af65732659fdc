/*
 * Lets the user choose 9600 or 19200 as the UART baud rate. init pre-checks the radio button
 * matching KtvHelper.getUartBaudRate. On save, the chosen rate is written back, and the device
 * reboots if that rate differs from the one read at open.
 */
package com.calvilix.imi.ktv.attrs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

public class BaudRateDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private static final String TAG = BaudRateDialog.class.getSimpleName();
    private RadioButton rate9600Button;
    private RadioButton rate19200Button;
    private ImageButton exitButton;
    private Button saveButton;
    /**
     * Snapshot of the rate read in init; the reboot decision compares the buttons against this
     * value, not against the rate just written.
     */
    String currentBaudRate = "";
    public BaudRateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_set_touch_display_baud_rate);
        exitButton = findViewById(R.id.imgBtn_Exit_set_touch_display);
        rate9600Button = findViewById(R.id.radioButton_9600);
        rate19200Button = findViewById(R.id.radioButton_19200);
        saveButton = findViewById(R.id.btn_set_touchsreen_baudrate);

        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //get current baudrate
        String BaudRateStr =  KtvHelper.getUartBaudRate();
        currentBaudRate = BaudRateStr;
        // Any value other than the two known rates leaves both buttons unchecked.
        switch (BaudRateStr){
            case "9600":
                rate9600Button.setChecked(true);
                break;
            case "19200":
                rate19200Button.setChecked(true);
                break;
            default:
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void other() {

    }





    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgBtn_Exit_set_touch_display:
                dismiss();
                break;

            case R.id.btn_set_touchsreen_baudrate:
                // If neither button is checked, nothing is written.
                if(rate9600Button.isChecked() == true)
                    KtvHelper.setUartBaudRate("9600");
                else{
                    if(rate19200Button.isChecked() == true){
                        KtvHelper.setUartBaudRate("19200");
                    }
                }
                //restart device if baudrate is changed;
                if(currentBaudRate.equals("9600") &&  (rate9600Button.isChecked() == false)
                        || ((currentBaudRate.equals("19200") &&  (rate19200Button.isChecked() == false))))
                    KtvHelper.rebootDevice(context);
                break;

            default:
        }
    }




}

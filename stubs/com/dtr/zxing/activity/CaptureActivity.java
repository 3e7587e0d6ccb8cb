/*
 * Plain stand-in of the camera QR-code scanner (com.dtr.zxing): there is no camera here, so the
 * screen asks for the code's text instead. OK returns it exactly as the scanner returns a decoded
 * code: result code 1221 with the text in the String extra "sn" (what AddDeviceActivity and
 * AddStationUnitsActivity read). Back returns RESULT_CANCELED. Views are built in code; it uses no
 * resources.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {
    /**
     * Result code of a successful scan.
     */
    public static final int RESULT_CODE_SCAN = 1221;
    /**
     * Extra holding the scanned text.
     */
    public static final String EXTRA_SN = "sn";

    private EditText mEdtResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEdtResult = new EditText(this);
        mEdtResult.setId(View.generateViewId());
        mEdtResult.setSingleLine(true);
        mEdtResult.setInputType(InputType.TYPE_CLASS_TEXT);
        mEdtResult.setHint("QR code");
        root.addView(mEdtResult, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(View.generateViewId());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        root.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SN, mEdtResult.getText().toString());
        setResult(RESULT_CODE_SCAN, data);
        finish();
    }
}

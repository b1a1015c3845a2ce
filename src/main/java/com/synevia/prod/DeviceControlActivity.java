/*
 * Shows the name and address passed in the DEVICE_NAME and DEVICE_ADDRESS extras. An absent extra
 * gives null, which TextView shows as empty text.
 */
package com.synevia.prod;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the Bluetooth device that was found near the phone.
 */
public class DeviceControlActivity extends Activity {

    private TextView tvDeviceName;
    private TextView tvDeviceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvDeviceAddress = (TextView) findViewById(R.id.tvDeviceAddress);
        tvDeviceName.setText(getIntent().getStringExtra("DEVICE_NAME"));
        tvDeviceAddress.setText(getIntent().getStringExtra("DEVICE_ADDRESS"));
    }
}

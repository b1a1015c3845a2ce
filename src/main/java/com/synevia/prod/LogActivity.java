/*
 * Shows the text returned by getSparaLogs and lets the user clear it or read it again. onCreate
 * colours the status bar, inflates the layout and creates mPrefs before setUpView, because
 * setUpView needs mPrefs for the first read and for both button handlers. Delete stores an empty
 * string and blanks the view; refresh reads the stored text again.
 */
package com.synevia.prod;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synevia.prod.utils.SharedPrefernceManager;

public class LogActivity extends Activity {
    private TextView logTextView;
    private SharedPrefernceManager mPrefs;
    private ImageButton ibDelete, ibRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        setContentView(R.layout.activity_log);
        mPrefs = new SharedPrefernceManager(this);
        setUpView();
    }

    private void setUpView() {
        logTextView = (TextView) findViewById(R.id.logTextView);
        ibDelete = (ImageButton) findViewById(R.id.ibDelete);
        ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);

        logTextView.setText(mPrefs.getSparaLogs());

        ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the empty string is what clears the saved text; blanking only the view
                // would bring the old text back on the next refresh.
                mPrefs.setSparaLogs("");
                logTextView.setText("");
            }
        });

        ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logTextView.setText(mPrefs.getSparaLogs());
            }
        });
    }
}

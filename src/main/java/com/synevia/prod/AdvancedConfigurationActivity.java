/*
 * Shows a colooc's name and use-case category, and opens UpdateColoocActivity when either row is
 * tapped. The category label comes from categoryNameList, which is filled according to the tracker
 * type. While the screen is resumed it listens on EventBus, and a matching sticky refresh event
 * updates both the visible text and the fields later passed to the update screen.
 */
package com.synevia.prod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedConfigurationActivity extends AppCompatActivity {
 private ImageButton ibBack;
  private RelativeLayout rlNameLayout,rlUsecaseLayout,rlAdvance;
  private String coloocId,coloocName,coloocCategory,imei,trackerType;
  private TextView tvNameValue,tvUsecaseValue;
  private int caller;
  /**
   * Holds string resource ids indexed by category number minus one; slots not filled for the
   * tracker type stay 0.
   */
  private int[] categoryNameList=new int[20];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_configuration);
        // getExtras() is used directly, so the launching intent must carry extras for these reads
        // to succeed.
        coloocId=getIntent().getExtras().getString("coloocId");
        coloocName=getIntent().getExtras().getString("coloocName");
        coloocCategory=getIntent().getExtras().getString("coloocCategory");
        caller=getIntent().getExtras().getInt("caller");
        imei=getIntent().getStringExtra("imei");
        trackerType=getIntent().getStringExtra("trackerType");
        tvNameValue=(TextView) findViewById(R.id.tvNameValue);
        tvUsecaseValue=(TextView) findViewById(R.id.tvUsecaseValue);
        rlNameLayout=(RelativeLayout)findViewById(R.id.rlNameLayout);
        rlUsecaseLayout=(RelativeLayout)findViewById(R.id.rlUsecaseLayout);
        ibBack=(ImageButton) findViewById(R.id.ibBack);
        rlAdvance=(RelativeLayout)findViewById(R.id.rlAdvance);
        // "spara" fills slots 0–9 (categories 1–10) and "gl500" fills slots 11–17 (categories
        // 12–18); any other type leaves every slot 0.
        if (trackerType!=null){
            if (trackerType.equals("spara")){
                categoryNameList[0]=R.string.child;
                categoryNameList[1]=R.string.adult;
                categoryNameList[2]=R.string.dog;
                categoryNameList[3]=R.string.cat;
                categoryNameList[4]=R.string.horse;
                categoryNameList[5]=R.string.animal;
                categoryNameList[6]=R.string.car;
                categoryNameList[7]=R.string.motorbike;
                categoryNameList[8]=R.string.bike;
                categoryNameList[9]=R.string.golf_bag;

            }else if (trackerType.equals("gl500")){
                categoryNameList[11]=R.string.yacht;
                categoryNameList[12]=R.string.motorboat;
                categoryNameList[13]=R.string.sailboat;
                categoryNameList[14]=R.string.rib;
                categoryNameList[15]=R.string.jetski;
                categoryNameList[16]=R.string.engine;
                categoryNameList[17]=R.string.submarine;
            }
        }

        tvNameValue.setText(coloocName);
        // coloocCategory must parse as a decimal integer. For example, "3" with a "spara" tracker
        // reads slot 2, which is R.string.dog.
        tvUsecaseValue.setText(categoryNameList[Integer.parseInt(coloocCategory)-1]);
        rlNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToUpdate();

            }
        });
        rlUsecaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToUpdate();
            }
        });
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        // Any tracker type other than these two, or a null one, leaves rlAdvance at its layout
        // default.
        if (trackerType!=null){
            if (trackerType.equals("spara")){
                rlAdvance.setVisibility(View.VISIBLE);

            }else if (trackerType.equals("gl500")){
                rlAdvance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both rows open the same screen and pass the current fields, which onEvent may have replaced
     * since onCreate.
     */
    private void redirectToUpdate() {
        Intent intent =new Intent(AdvancedConfigurationActivity.this,UpdateColoocActivity.class);
        intent.putExtra("coloocId",coloocId);
        intent.putExtra("coloocName",coloocName);
        intent.putExtra("coloocCategory",coloocCategory);
        intent.putExtra("caller", ColoocConstants.UPDATE_CALLER_SHARE);
        intent.putExtra("imei",imei);
        intent.putExtra("trackerType",trackerType);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on resume means a sticky refresh posted while the update screen was on top
        // is delivered as soon as this screen returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Sticky events are delivered on the main thread. Only REFRESH_ADVANCED_CONFIG with a
     * non-empty name and a non-zero category is applied, and that event is then removed so it is
     * not applied again on the next resume. Any other event is left untouched.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {

        if (messageEvent.getRequestCode()==MessageEvent.REFRESH_ADVANCED_CONFIG
               &&messageEvent.getName()!=null && !messageEvent.getName().isEmpty() && messageEvent.getCategory()!=0) {
            coloocCategory=String.valueOf(messageEvent.getCategory());
            coloocName=messageEvent.getName();
            tvNameValue.setText(messageEvent.getName());
            tvUsecaseValue.setText(categoryNameList[Integer.parseInt(coloocCategory)-1]);
            EventBus.getDefault().removeStickyEvent(messageEvent);
        }
    }
}

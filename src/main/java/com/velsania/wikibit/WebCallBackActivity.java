/*
 * Relays an external callback into MainActivity: it forwards the incoming URI, or failing that the
 * JMessageExtra extra, as the jpush_data extra, then finishes.
 */
package com.velsania.wikibit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class WebCallBackActivity extends Activity {
    private String TAG = WebCallBackActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_callback_activity_layout);
        Log.e(TAG,  "===============intent========1");
//        ------------------------跳转到第一个页面----------------------
        try{
            Intent intent=new Intent(this,MainActivity.class);
            Intent incoming= getIntent();
            if(incoming!=null){
                 String flc_data=null;
                if(incoming.getData()!=null){
                 flc_data=incoming.getData().toString();
                    Log.e(TAG, "============="+incoming.getData().toString());
                }
                // The incoming URI string wins when non-empty; otherwise, when extras exist, the
                // JMessageExtra string is used (null if absent); with neither, null is stored.
                intent.putExtra("jpush_data", TextUtils.isEmpty(flc_data)&&incoming.getExtras()!=null? getIntent().getExtras().getString("JMessageExtra"): flc_data);
            }
            startActivity(intent);
            Log.e(TAG, "=============启动");
            // Finishing removes this relay from the back stack once MainActivity is started.
            finish();
        }catch (Exception e){
            Log.e(TAG,  e.toString());
            // Finishes on failure too, so the relay never stays on screen.
            finish();
        }
    }
}

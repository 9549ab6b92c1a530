/*
 * Shows one door's name and start date passed in by the caller. On confirm it opens
 * SendAccessDialogActivity without extras; the title-bar back action just closes the screen.
 */
package com.torritix.entranceguard.entranceguard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;

import java.util.HashMap;

/**
 * 门禁授权信息
 */
public class AuthorizeEntranceInfoActivity extends BaseActivity implements View.OnClickListener
{
    TextView tv_right_date;
    TextView tv_right_name;
    TextView tv_right_time;
    TextView tv_confirm;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorizeentranceinfo);
        setTitle("授权门禁");
        Intent intent = getIntent();
        // The caller must put a HashMap<String, String> under "doorHM" with "doorintro" and
        // "starttime". The cast is unchecked, and a missing extra leaves doorHM null, which the
        // setText calls below then dereference.
        HashMap<String, String> doorHM = (HashMap<String, String>) intent.getSerializableExtra("doorHM");

        tv_right_date = (TextView) findViewById(R.id.tv_right_date);
        tv_right_name = (TextView) findViewById(R.id.tv_right_name);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm); //确定按钮
        tv_right_name.setText(doorHM.get("doorintro")); //门禁名
        tv_right_date.setText(doorHM.get("starttime")); //服务期
        //添加点击监听
        tv_confirm.setOnClickListener(this);

        setOnClickBack(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.tv_confirm:
                // This screen stays open under SendAccessDialogActivity; only the back action
                // finishes it.
                Intent intent = new Intent();
                intent.setClass(this, SendAccessDialogActivity.class);
                startActivity(intent);
                break;
        }

    }

}

/*
 * Confirms a visitor booking. The visitor's details arrive as a PersonalUtil extra, are copied
 * into the order fields and shown, and the confirm button sends them with the target department to
 * DataGetter.orderinternalOrder. A loading dialog covers the request; its show and dismiss go
 * through dialogHandler, and dismissing it interrupts DataGetter. The server reply becomes a code
 * for handler, which shows either a dialog leading to MyBookRecordActivity or a toast.
 */
package com.torritix.entranceguard.entranceguard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.manager.MyBookRecordActivity;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.entranceguard.util.PersonalUtil;
import com.torritix.entranceguard.view.CusDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客信息确认
 */
@SuppressLint("HandlerLeak")
public class BookConfirmActivity extends BaseActivity implements View.OnClickListener
{
    TextView iv_confirm;
    TextView tv_right_name;
    TextView tv_right_sex;
    TextView tv_right_phone;
    TextView tv_right_department;

    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * activity is gone.
     */
    static String departmentID = null;

    static String toDepartmentID;
    static String tepsex;
    private CusDialog dialogComfirm;// 确认页面
    PersonalUtil personalUtil = null;

    private View contentView;
    private TextView tvMsg;
    private ProgressDialog loadingDialog;
    /**
     * Order fields are copied from personalUtil in onCreate and sent unchanged on confirm;
     * ordersex holds the raw code, not the displayed label.
     */
    String ordertime;
    String ordername;
    String ordersex;
    String ordertelno;
    String orderdepartid;
    String orderdepart;

    /**
     * Code 0 shows the loading dialog with msg.obj as its text; code 1 dismisses it.
     */
    private Handler dialogHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    String text = msg.obj.toString();
                    tvMsg.setText(text);
                    if (!loadingDialog.isShowing())
                    {
                        loadingDialog.show();
                    }
                    // The custom layout is set after show() so that it replaces the layout the
                    // ProgressDialog builds when first shown.
                    loadingDialog.setContentView(contentView);
                    break;
                case 1:
                    // Dismissing fires the listener from initLoadingDialog, so every dismissal
                    // calls DataGetter.interrupt(), including the one after a successful reply.
                    loadingDialog.dismiss();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookconfirm);
        setTitle("访客信息确认");
        setRightIsImageVisible(View.INVISIBLE);
        setOnClickBack(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        iv_confirm = (TextView) findViewById(R.id.iv_confirm);
        iv_confirm.setOnClickListener(this);
        tv_right_name = (TextView) findViewById(R.id.tv_right_name);
        tv_right_sex = (TextView) findViewById(R.id.tv_right_sex);
        tv_right_phone = (TextView) findViewById(R.id.tv_right_phone);
        tv_right_department = (TextView) findViewById(R.id.tv_right_department);

        Intent intent = getIntent();
        // 接受访客信息的相关数据
        toDepartmentID = intent.getStringExtra("toDepartmentID");
        // The caller must put a PersonalUtil under "personalUtil"; every order field below is read
        // from it.
        personalUtil = (PersonalUtil) intent.getSerializableExtra("personalUtil");
        departmentID = personalUtil.getDepartmentID();

        ordertime = DateFormatUtil.parsNowTime(personalUtil.getTime());

        ordername = personalUtil.getName();

        ordersex = personalUtil.getSex();

        ordertelno = personalUtil.getPhone();

        orderdepartid = personalUtil.getDepartmentID();

        orderdepart = personalUtil.getDepartment();

        // Maps the sex code to its label: "m" to 男, "f" to 女.
        if (ordersex.equals("m"))
        {
            tepsex = "男";
        }
        else if (ordersex.equals("f"))
        {
            tepsex = "女";
        }
        tv_right_sex.setText(tepsex);
        tv_right_name.setText(ordername);
        tv_right_phone.setText(ordertelno);
        tv_right_department.setText(orderdepart);
        initLoadingDialog();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_confirm:
                // The listener is set on DataGetter before the request starts so that the reply is
                // delivered here. It posts codes to handler instead of touching views directly.
                DataGetter.setListener(new DataBackListener()
                {

                    @Override
                    public void receiveSuccess(String data)
                    {
                        dismissLoading();
                        try
                        {
                            // A raw "-2" reply is handled like result_code 0 and opens the
                            // confirmation dialog. Code 4 means already booked, and any other code
                            // shows a failure toast. For example, {"result":{"result_code":4}}
                            // sends 2.
                            if ("-2".equals(data))
                            {
                                handler.sendEmptyMessage(0);
                            }
                            else
                            {
                                JSONObject json = new JSONObject(data);
                                JSONObject jsResult = json.getJSONObject("result");
                                int result_code = jsResult.getInt("result_code");
                                switch (result_code)
                                {
                                    case 0:
                                        handler.sendEmptyMessage(0);
                                        break;
                                    case 4:
                                        handler.sendEmptyMessage(2);
                                        break;
                                    default:
                                        handler.sendEmptyMessage(1);
                                        break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // A reply that is not this JSON shape only prints the trace; no
                            // message is sent, so the user sees no toast.
                            e.printStackTrace();
                        }
                    }
                });

                showLoading(getString(R.string.loading));
                // The time sent is the value computed from personalUtil in onCreate.
                DataGetter.orderinternalOrder(this, toDepartmentID, ordername, ordersex, orderdepartid, ordertelno, ordertime);
                break;
        }

    }

    /**
     * Result codes from the request: 0 shows the success dialog, 1 a failure toast, 2 an
     * already-booked toast, 3 a network-error toast.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // A new dialog is built each time code 0 arrives.
                    intiDialogComfirm();
                    dialogComfirm.show();
                    break;
                case 1:
                    Toast.makeText(BookConfirmActivity.this, "预约失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(BookConfirmActivity.this, "已经预约!", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(BookConfirmActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    private void initLoadingDialog()
    {
        contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
        // The dialog can be cancelled with back but not by touching outside it; cancelling
        // dismisses it, so onDismiss interrupts the pending request.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                DataGetter.interrupt();
            }
        });
    }

    private void showLoading(String text)
    {
        dialogHandler.sendMessage(Message.obtain(dialogHandler, 0, text));
    }

    private void dismissLoading()
    {
        dialogHandler.sendEmptyMessage(1);
    }

    //dialog“已经提交预约申请，请等待系统审核”
    public void intiDialogComfirm()
    {
        // The only way forward after booking: the button dismisses the dialog, opens
        // MyBookRecordActivity and finishes this screen.
        dialogComfirm = new CusDialog.Builder(this).setMessage("已经提交预约申请，请等待系统审核")
                .setPositiveButton("确定", getResources().getColor(R.color.text_green), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dg, int which)
                    {
                        dialogComfirm.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(BookConfirmActivity.this, MyBookRecordActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).create();
    }
}

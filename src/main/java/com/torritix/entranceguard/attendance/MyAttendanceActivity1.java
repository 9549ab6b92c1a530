/*
 * Shows the user's own attendance for one Sunday-to-Saturday week and lets them pick another week
 * from a date-wheel dialog at the bottom of the screen. intiDate builds the dialog, puts the
 * current week into starttime and finaltime, and adds the records fragment. loadingData then
 * requests records for that range and fills listAttendance. Replies become messages to
 * dialogHandler, which closes the loading dialog and calls setFragmentData to show either the
 * records fragment or the empty fragment. onCreate runs intiDate and initLoadingDialog before the
 * first loadingData, so the range and the handler exist when the request is made.
 */
package com.torritix.entranceguard.attendance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.http.DataBackListener;
import com.torritix.entranceguard.http.DataGetter;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于：我的考勤界面
 */
public class MyAttendanceActivity1 extends BaseFragmentActivity {
    /**
     * The year wheel covers exactly this array. setCurrentItem below selects the current year,
     * and the confirm handler maps the wheel index back through this array.
     */
    public int[] year = DateFormatUtil.pickerYears();
    /**
     * starttime and finaltime hold the week's Sunday and Saturday as yyyyMMdd strings, and
     * loadingData sends them as the request range.
     */
    public String finaltime;
    public String starttime;
    FragmentNoattendance fragmentNoattendance;//无考勤
    MyAttendanceFragment myAttendanceFragment;//有考勤
    TextView tv_tab_left;
    TextView tv_tab_right;
    private Dialog timeDialog;// 选择日期
    private WheelView wheelYear; // 年
    private WheelView wheelMonth; // 月
    private WheelView wheelDay; // 日
    /**
     * Holds the records parsed from the latest reply; loadingData clears it before each request,
     * and setFragmentData hands it to the fragment, which copies the entries into its own list.
     */
    private ArrayList<HashMap<String, String>> listAttendance;
    /**
     * Created with no explicit Looper in initLoadingDialog, so it runs messages on the thread that
     * built it during onCreate. Codes: 0 show loading, 1 dismiss, 2 no late or early, 3 records
     * ready, anything else failure.
     */
    private Handler dialogHandler;
    private ProgressDialog loadingDialog;
    private View contentView;
    private TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance1);
        setTitle("我的考勤");
        setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAttendanceActivity1.this.finish();
            }
        });
        listAttendance = new ArrayList<>();
        intiDate();
        initLoadingDialog();
        loadingData();
    }

    //加载数据
    private void loadData(String dataTime) {
        // The picked string ends in "-000000"; parse with the pattern "yyyyMMdd" reads the date
        // from the start and ignores the trailing text. If parsing fails, the exception is caught
        // and no request is sent.
        try {
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMdd");
            Date d = dateformat1.parse(dataTime);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int dayofweek = c.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so stepping back dayofweek - 1
            // days reaches that week's Sunday; for a Friday (6) that is 5 days back.
            c.add(Calendar.DATE, (-1) * dayofweek + 1);
            starttime = dateformat1.format(c.getTime());//最前面是起始时间。
            c.add(Calendar.DATE, 6);
            finaltime = dateformat1.format(c.getTime());
            // The request uses the starttime and finaltime fields just set, so they must be
            // assigned first.
            loadingData();//获取数据
        } catch (Exception e) {

        }
    }

    // 根据数值设置Fragment的值
    public void setFragmentData() {
        // With at least one record, the list is pushed into the existing fragment and that
        // fragment is shown. Otherwise the no-attendance fragment is created once and reused.
        // A reply may come after the screen has saved its state, so the switch is committed
        // allowing that state to be lost; a rebuilt screen loads its records again in onCreate.
        if (listAttendance.size() > 0) {
            // myAttendanceFragment is created in intiDate, so it is non-null here.
            // setArgumentsInfo uses the fragment's adapter, which exists only after the fragment's
            // view has been created.
            myAttendanceFragment.setArgumentsInfo(listAttendance);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // 设置Fragment切换的动画
            fragmentTransaction.setCustomAnimations(R.anim.left_enter_anim, R.anim.left_exit_anim);
            fragmentTransaction.replace(R.id.fl_attandance, myAttendanceFragment).commitAllowingStateLoss();
        } else {
            if (fragmentNoattendance == null) {
                fragmentNoattendance = new FragmentNoattendance();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_enter_anim, R.anim.right_exit_anim);
            fragmentTransaction.replace(R.id.fl_attandance, fragmentNoattendance).commitAllowingStateLoss();
        }
    }

    /**
     * 设置默认日历控件
     */
    public void intiDate() {
        /**
         * 日历控件数据
         */
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);
        wheelYear = (WheelView) v.findViewById(R.id.wheel_year);
        // The year wheel's index i stands for year[0] + i, which is why the current year is
        // selected by subtracting year[0].
        wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
        wheelMonth = (WheelView) v.findViewById(R.id.wheel_month);
        wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wheelDay = (WheelView) v.findViewById(R.id.wheel_day);
        wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based like the month wheel's index, so it is used as is, while
        // the day wheel starts at 1 and needs day - 1.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        wheelYear.setCurrentItem(cal.get(Calendar.YEAR) - year[0]);
        wheelMonth.setCurrentItem(month);
        wheelDay.setCurrentItem(day - 1);
        wheelMonth.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the zero-based month index. The day wheel gets a new adapter with
                // 31, 28 or 30 days; February always gets 28, whatever the year.
                switch (newValue) {
                    case 0:// 1
                    case 2:// 3
                    case 4:// 5
                    case 6:// 7
                    case 7:// 8
                    case 9:// 10
                    case 11:// 12
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                        break;
                    case 1:// 2月
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                        break;
                    case 3:// 4
                    case 5:// 6
                    case 8:// 9
                    case 10:// 11
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                        break;
                }
            }
        });
        timeDialog = new Dialog(this, R.style.sex_dialog);
        TextView tv_left_confilm = (TextView) v.findViewById(R.id.tv_left_confilm);
        tv_left_confilm.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Builds yyyyMMdd with two-digit padding: month index 2 becomes "03" and day index
                // 4 becomes "05". The "-000000" suffix is then added, which the parse in loadData
                // ignores.
                StringBuilder sb = new StringBuilder();
                sb.append(year[wheelYear.getCurrentItem()]);
                sb.append(wheelMonth.getCurrentItem() + 1 < 10 ? "0" + (wheelMonth.getCurrentItem() + 1) : (wheelMonth.getCurrentItem() + 1));
                sb.append(wheelDay.getCurrentItem() + 1 < 10 ? "0" + (wheelDay.getCurrentItem() + 1) : wheelDay.getCurrentItem() + 1);
                sb.append("-").append("00").append("00") .append("00");
                // loadData works out the week around the picked day and requests it before the
                // dialog closes.
                loadData(sb.toString());
                timeDialog.dismiss();
            }
        });

        TextView tv_left_cancel = (TextView) v.findViewById(R.id.tv_left_cancel);
        tv_left_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeDialog.dismiss();
            }
        });
        timeDialog.setContentView(v);
        timeDialog.setCancelable(true);
        timeDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = timeDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Full display width plus BOTTOM gravity makes the picker sit across the bottom edge of
        // the screen.
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        //获得手机原始分辨率
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        /* 日历控件结束 */
        setRightBackground(getResources().getDrawable(R.drawable.date_drawble), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.show();
            }
        });
        // The default range is this week, as loadData gives. Going back dayofweek - 1 lands on
        // this week's Sunday, and +6 lands on its Saturday. For a Wednesday (4), that is back 3
        // days, then forward 6.
        Calendar cal1 = Calendar.getInstance();
        int dayofweek = cal1.get(Calendar.DAY_OF_WEEK);
        cal1.add(Calendar.DATE, (-1) * dayofweek + 1);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMdd");
        starttime = dateformat1.format(cal1.getTime());
        cal1.add(Calendar.DATE, 6);
        finaltime = dateformat1.format(cal1.getTime());
        // The records fragment is added once here and kept in myAttendanceFragment; later,
        // setFragmentData swaps between this instance and the empty fragment with replace.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        myAttendanceFragment = new MyAttendanceFragment();
        beginTransaction.setCustomAnimations(R.anim.left_enter_anim, R.anim.left_exit_anim);
        beginTransaction.add(R.id.fl_attandance, myAttendanceFragment).commit();
    }

    /**
     * Shows the loading dialog, clears the old records, and registers the reply listener on the
     * static DataGetter before sending the request, so the reply for this range comes back to the
     * callback below. Any UI change goes through dialogHandler.
     */
    public void loadingData() {
        showLoading("数据加载中...");    //显示Loading对话框
        listAttendance.clear();
        DataGetter.setListener(new DataBackListener() {
            @Override
            public void receiveSuccess(String result) {
                Log.i("result", result);
                dismissLoading();
                try {
                    // The reply is expected to contain result.result_code; code 0 also carries
                    // countnum and a data array. The loop reads data[i] countnum times. If a key
                    // is missing or the array is shorter, the JSONException ends parsing; records
                    // added before it stay, no result message is sent, and finally still closes
                    // the loading dialog.
                    JSONObject js = new JSONObject(result);
                    JSONObject js_result = js.getJSONObject("result");
                    int result_code = js_result.getInt("result_code");
                    switch (result_code) {
                        case 0://有考勤记录
                            int countnum = js.getInt("countnum");
                            JSONArray jsData = js.getJSONArray("data");
                            for (int i = 0; i < countnum; i++) {
                                JSONObject jsItemData = jsData.getJSONObject(i);
                                String date = jsItemData.getString("date");
                                int status = jsItemData.getInt("status");
                                String time = jsItemData.getString("time");
                                HashMap<String, String> hm = new HashMap<>();
                                hm.put("date", date);
                                // Status is stored as a string because the fragment counts records
                                // by comparing against "1" to "4".
                                hm.put("status", status + "");
                                hm.put("time", time);
                                listAttendance.add(hm);
                            }
                            // Message 3 shows the filled list. For code 3 nothing is added to the
                            // cleared list, so message 2 shows a toast and setFragmentData picks
                            // the empty fragment.
                            dialogHandler.sendEmptyMessage(3);
                            break;
                        case 3://无迟到早退
                            dialogHandler.sendEmptyMessage(2);
                            break;
                        default://查询失败
                            dialogHandler.sendEmptyMessage(4);
                            break;
                    }
                } catch (Exception e) {

                } finally {
                    // The finally sends the dismiss message even when parsing throws, so the
                    // loading dialog closes on any reply.
                    dismissLoading();    //对话框消失
                }
            }
        });
        //查询个人考勤请求
        try {
            // An exception thrown by the request call is only printed; no failure message is sent
            // to dialogHandler.
            DataGetter.AttendancegetPersonalRecord(this, "*", starttime, finaltime, "0", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化Loading对话框
    private void initLoadingDialog() {
        dialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0://显示Loading
                        // msg.obj is the text passed to showLoading. The custom layout is set
                        // after show, and it replaces the ProgressDialog's default content on each
                        // show message.
                        String message = msg.obj.toString();
                        tvMsg.setText(message);
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        loadingDialog.setContentView(contentView);
                        break;
                    case 1://关闭Loading
                        // Dismissing the dialog fires its OnDismissListener, which calls
                        // DataGetter.interrupt.
                        loadingDialog.dismiss();
                        break;
                    case 2:
                        Toast.makeText(MyAttendanceActivity1.this, "无迟到早退等", Toast.LENGTH_LONG).show();
                        setFragmentData();
                        break;
                    case 3:
                        setFragmentData();
                        break;
                    default:
                        Toast.makeText(MyAttendanceActivity1.this, "查询考勤信息失败！", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        contentView = LayoutInflater.from(this).inflate(R.layout.cusprogress_dialog, null);
        LinearLayout layoutTitle = (LinearLayout) contentView.findViewById(R.id.title);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        ImageView ivDivider = (ImageView) contentView.findViewById(R.id.iv_titleDivider);
        ivDivider.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.GONE);
        tvMsg.setText("请稍后");
        // The back key can close the dialog but a touch outside cannot; either way of closing runs
        // the dismiss listener and interrupts DataGetter.
        loadingDialog = new ProgressDialog(this, R.style.cus_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //对话框消失时中断请求
                DataGetter.interrupt();
            }
        });
    }

    /**
     * 显示对话框提示信息
     * @param msg
     */
    private void showLoading(String msg) {
        // Showing goes through dialogHandler, so the dialog is changed on the handler's thread
        // whichever thread calls this.
        dialogHandler.sendMessage(Message.obtain(dialogHandler,
                0, msg));
    }

    /**
     * 对话框消失
     */
    private void dismissLoading() {
        // Like showLoading, closing goes through dialogHandler as message 1, so it is safe to call
        // from the reply callback.
        dialogHandler
                .sendEmptyMessage(1);
    }
}

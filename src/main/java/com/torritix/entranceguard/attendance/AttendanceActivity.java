/*
 * Shows attendance for one Sunday-to-Saturday week, with two tabs that swap a personal fragment
 * and a department fragment into the same container. onCreate wires the tabs, builds a
 * bottom-anchored date picker with year, month and day wheels, works out the current week and adds
 * the personal fragment with that range as its arguments. Confirming the picker turns the chosen
 * date into text and hands it to loadData, which finds the week holding that date and puts a fresh
 * personal fragment with the new range in place of the old one. starttime and finaltime always
 * hold the latest range as yyyyMMdd text.
 */
package com.torritix.entranceguard.attendance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.BaseFragmentActivity;
import com.torritix.entranceguard.util.DateFormatUtil;
import com.torritix.parking.widget.timepicker.NumericWheelAdapter;
import com.torritix.parking.widget.timepicker.OnWheelChangedListener;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own click listener for both tab views; onClick tells them apart by view id.
 */
public class AttendanceActivity extends BaseFragmentActivity implements View.OnClickListener {
    LinearLayout ly_tab;
    TextView tv_tab_left, tv_tab_right;
    private Dialog timeDialog;
    private WheelView wheelYear;
    private WheelView wheelMonth;
    private WheelView wheelDay;
    /**
     * First and last day of the week on show, as yyyyMMdd text; set in onCreate and again on every
     * successful loadData.
     */
    public String starttime, finaltime;


    /**
     * The year wheel's index serves both as an offset from year[0] when it is set and as an index
     * into this array when it is read, and the two agree only if the years run upward one by one.
     */
    public int[] year = DateFormatUtil.pickerYears();
    /**
     * The personal fragment now attached; loadData swaps in a new instance, and the left tab
     * reuses whichever one is current.
     */
    MyAttendanceFragment myAttendanceFragment;
    /**
     * Built on the first right-tab click and then reused, so it keeps its state between tab
     * switches.
     */
    DepartmentAttendanceFragment departmentAttendanceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance1);
        setTitle("我的考勤");
        setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ly_tab = (LinearLayout) findViewById(R.id.ly_tab);
        tv_tab_left = (TextView) ly_tab.findViewById(R.id.tv_tab_left);
        tv_tab_right = (TextView) ly_tab.findViewById(R.id.tv_tab_right);
        tv_tab_left.setText("我的考勤");
        tv_tab_right.setText("部门考勤");
        tv_tab_left.setOnClickListener(this);
        tv_tab_right.setOnClickListener(this);

        // One inflated view holds the wheels and the confirm and cancel buttons, and it becomes
        // the dialog's content further down.
        View v2 = LayoutInflater.from(this).inflate(R.layout.dialog_time_layout, null);

        wheelYear = (WheelView) v2.findViewById(R.id.wheel_year);
        wheelYear.setAdapter(new NumericWheelAdapter(year[0], year[year.length - 1]));
        wheelMonth = (WheelView) v2.findViewById(R.id.wheel_month);
        wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wheelDay = (WheelView) v2.findViewById(R.id.wheel_day);
        wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
        Calendar nowCalendar = Calendar.getInstance();
        // MONTH is 0-based, so it maps directly to a wheel index. DAY_OF_MONTH is 1-based, so it
        // is shifted by one below.
        int month = nowCalendar.get(Calendar.MONTH);
        int day = nowCalendar.get(Calendar.DAY_OF_MONTH);

        // The year, month and day all follow today.
        wheelYear.setCurrentItem(nowCalendar.get(Calendar.YEAR) - year[0]);
        wheelMonth.setCurrentItem(month);
        wheelDay.setCurrentItem(day-1);


        // Month items are 0-based, so item 1 is February with 28 days, and items 3, 5, 8 and 10
        // are April, June, September and November with 30 days. The day wheel gets a new adapter
        // each time the month changes.
        wheelMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                switch (newValue) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                        break;
                    case 1:
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                        break;
                    case 3:
                    case 5:
                    case 8:
                    case 10:
                        wheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                        break;
                }
            }
        });


        timeDialog = new Dialog(this, R.style.sex_dialog);

        TextView tv_left_confilm = (TextView) v2.findViewById(R.id.tv_left_confilm);
        tv_left_confilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(year[wheelYear.getCurrentItem()]);
                // Month and day are zero-padded to two digits so the text matches the yyyyMMdd
                // pattern. For example, year 2015, month item 0 and day item 4 give
                // "20150105-000000".
                stringBuilder.append((wheelMonth.getCurrentItem() + 1) >= 10 ? (wheelMonth.getCurrentItem() + 1) : "0" + (wheelMonth.getCurrentItem() + 1));
                stringBuilder.append((wheelDay.getCurrentItem() + 1) >= 10 ? (wheelDay.getCurrentItem() + 1) : "0" + (wheelDay.getCurrentItem() + 1));
                // The "-000000" suffix has no effect on the result, since loadData parses with
                // yyyyMMdd and DateFormat.parse(String) ignores any text after the part it
                // matched.
                stringBuilder.append("-").append("00").append("00").append("00");
                loadData(stringBuilder.toString());
                timeDialog.dismiss();
            }
        });
        TextView tv_left_cancel = (TextView) v2.findViewById(R.id.tv_left_cancel);
        tv_left_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });

        timeDialog.setContentView(v2);
        timeDialog.setCancelable(true);
        timeDialog.setCanceledOnTouchOutside(true);
        // The dialog window is set to the full display width and pinned to the bottom, with its
        // own enter and exit animation.
        Window dialogWindow = timeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        // The image on the right of the title bar opens the picker; the department tab hides this
        // image, so the picker can only be reached from the personal tab.
        setRightBackground(getResources().getDrawable(R.drawable.date_drawble), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.show();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting DAY_OF_WEEK - 1 lands on
        // this week's Sunday. On a Wednesday (4), the date moves back 3 days. The range then ends
        // 6 days later, on Saturday, as in loadData.
        calendar.add(Calendar.DATE, calendar.get(Calendar.DAY_OF_WEEK) * -1 + 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        starttime = sdf.format(calendar.getTime());

        calendar.add(Calendar.DATE, 6);
        finaltime = sdf.format(calendar.getTime());

        // The container is still empty at this point, so the fragment is added rather than
        // replaced. It reads the week range from its arguments.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        myAttendanceFragment = new MyAttendanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("starttime", starttime);
        bundle.putString("finaltime", finaltime);
        myAttendanceFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.left_enter_anim, R.anim.left_exit_anim);
        fragmentTransaction.add(R.id.fl_attandance, myAttendanceFragment).commit();
    }

    /**
     * Moves the parsed date back to its week's Sunday and ends the range on Saturday. For example,
     * "20150105-000000" is Monday 5 January 2015 (DAY_OF_WEEK 2); it moves back one day, giving
     * starttime "20150104" and finaltime "20150110". If parsing fails, the catch leaves the fields
     * and the fragment as they were.
     */
    private void loadData(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, calendar.get(Calendar.DAY_OF_WEEK) * -1 + 1);
            starttime = sdf.format(calendar.getTime());
            calendar.add(Calendar.DATE, +6);
            finaltime = sdf.format(calendar.getTime());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The old fragment is removed and a new one carrying the new range is added in the
            // same transaction, so the container holds only one personal fragment. The new range
            // goes to a fresh instance instead of the attached one.
            fragmentTransaction.remove(myAttendanceFragment);
            myAttendanceFragment = new MyAttendanceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("starttime", starttime);
            bundle.putString("finaltime", finaltime);
            myAttendanceFragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.left_enter_anim, R.anim.left_exit_anim);
            fragmentTransaction.add(R.id.fl_attandance, myAttendanceFragment).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Tab switches use replace, so exactly one fragment is in the container. The left tab slides
     * in with the left animations and the right tab with the right ones.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_left:
                // The date image is shown only while the personal tab is active.
                setRightIsImageVisible(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // In normal flow onCreate has already set this field, so the personal fragment
                // that was last built is shown again with its range. A fresh instance would be
                // created only without arguments.
                if (myAttendanceFragment == null) {
                    myAttendanceFragment = new MyAttendanceFragment();
                }
                transaction.setCustomAnimations(R.anim.left_enter_anim, R.anim.left_exit_anim);
                transaction.replace(R.id.fl_attandance, myAttendanceFragment).commit();
                setTitle("我的考勤");
                break;
            case R.id.tv_tab_right:
                setRightIsImageVisible(View.INVISIBLE);
                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                // The department fragment needs no date range, so it is created with no arguments.
                if (departmentAttendanceFragment == null) {
                    departmentAttendanceFragment = new DepartmentAttendanceFragment();
                }
                transaction1.setCustomAnimations(R.anim.right_enter_anim, R.anim.right_exit_anim);
                transaction1.replace(R.id.fl_attandance, departmentAttendanceFragment).commit();
                setTitle("部门考勤");
                break;

        }
    }
}

/*
 * Shows one person's attendance for one week, opened from department attendance with a bundle
 * named "bundlePerson" that carries a serialized DepartmentPersonUtil and a start date. onCreate
 * reads the bundle, titles the screen with the person's name and builds the views in intiView. It
 * then copies the person's records into the list the adapter shows, and doLateNumber counts the
 * records by status into four summary views.
 */
package com.torritix.entranceguard.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.PersonaAttendanceAdapter;
import com.torritix.entranceguard.defaultactivity.BaseActivity;
import com.torritix.entranceguard.util.DepartmentPersonUtil;
import com.torritix.entranceguard.view.ViewMyattendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于：部门考勤 个人考勤
 */
public class DepartmentPersonAttend extends BaseActivity{
    /**
     * Static, so every instance of this screen shares the field; intiView assigns a new list to it
     * each time, and the adapter built in that call is bound to that new list.
     */
    private static ArrayList<HashMap<String, String>> listAttendance;
    PersonaAttendanceAdapter adapter;
    ViewMyattendance tv_late;//迟到
    ViewMyattendance tv_leave_early;//早退
    ViewMyattendance tv_no_sign;//未签到
    ViewMyattendance tv_no_sign_off;//未签退
    private TextView tv_thisweek;
    ListView listview_personal;//所有打卡记录。
    /**
     * These counters start at 0 and only doLateNumber increments them, once per onCreate, so they
     * count the records of this person only.
     */
    int lateCount = 0;
    int leave_earlyCount = 0;
    int no_signCount = 0;
    int sign_offCount = 0;
    public DepartmentPersonUtil dpU = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_personattend);
        setRightIsImageVisible(View.INVISIBLE);
        setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepartmentPersonAttend.this.finish();
            }
        });
        // The bundle and both of its entries must be present; if the bundle, the serialized object
        // or starttime is missing, the lines below throw.
        Bundle bundle = getIntent().getBundleExtra("bundlePerson");
        dpU = (DepartmentPersonUtil)bundle.getSerializable("DepartmentPersonUtil");
        String starttime = bundle.getString("starttime");
        // starttime is read as yyyyMMdd; substring(4) drops the four-digit year, so a value ending
        // in 0315 gives month "03" and date "15", and the heading reads "03月15日这周考勤记录" with the
        // leading zero kept.
        String monthDay = starttime.substring(4);
        String month = monthDay.substring(0,2);
        String date = monthDay.substring(2);
        tv_thisweek = (TextView) findViewById(R.id.tv_thisweek);
        tv_thisweek.setText(month + "月" + date + "日" + "这周考勤记录");
        setTitle(dpU.getNameStr());
        // intiView has to run before addAll, because it creates listAttendance and binds the
        // adapter to it.
        intiView();
        // The records go into the same list object the adapter was given, so the list view reads
        // these entries.
        listAttendance.addAll(dpU.getNameList());
        doLateNumber(dpU);
    }

    //初始化控件
    public void intiView(){
        listAttendance = new ArrayList<>();
        listview_personal = (ListView) findViewById(R.id.listview_personal);
        adapter = new PersonaAttendanceAdapter(this,listAttendance);
        listview_personal.setAdapter(adapter);
        tv_late = (ViewMyattendance) findViewById(R.id.tv_late);
        tv_leave_early = (ViewMyattendance) findViewById(R.id.tv_leave_early);
        tv_no_sign = (ViewMyattendance) findViewById(R.id.tv_no_sign);
        tv_no_sign_off = (ViewMyattendance) findViewById(R.id.tv_no_sign_off);

    }
    //计算设置迟到、早退次数。
    public void doLateNumber(DepartmentPersonUtil person) {
        List<HashMap<String, String>> mapList = person.getNameList();
        for (int i =0; i< mapList.size(); i++) {
            Map<String,String> map = mapList.get(i);
            // Each record's status is parsed as an integer, so a missing or non-numeric value
            // throws NumberFormatException; numbers other than 1 to 4 match no case and are not
            // counted.
            int status = Integer.parseInt(map.get("status"));
            switch (status){
                case 1://迟到
                    lateCount ++;
                    break;
                case 2://早退
                    leave_earlyCount ++;
                    break;
                case 3://没打卡
                    no_signCount ++;
                    break;
                case 4://没退卡
                    sign_offCount ++;
                    break;
            }
        }
        // Each summary view gets its label first and then its count; for records with statuses 1,
        // 1 and 4, late shows 2 and not-signed-off shows 1.
        tv_late.setEachInfo("迟到:");
        tv_leave_early.setEachInfo("早退:");
        tv_no_sign.setEachInfo("未签到:");
        tv_no_sign_off.setEachInfo("未签退:");
        tv_late.setCount(lateCount);
        tv_leave_early.setCount(leave_earlyCount);
        tv_no_sign.setCount(no_signCount);
        tv_no_sign_off.setCount(sign_offCount);
    }
}

/*
 * Shows a list of attendance records with counts for four statuses. The activity hands records in
 * through setArgumentsInfo, which replaces the fragment's list, refreshes the adapter and recounts
 * with setElseData. The view is inflated once and kept in viewMy, so later onCreateView calls
 * return the same view with its list and counts still in place.
 */
package com.torritix.entranceguard.attendance;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.adapter.PersonaAttendanceAdapter;
import com.torritix.entranceguard.view.ViewMyattendance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基于：我的考勤 有考勤记录
 */
public class MyAttendanceFragment extends Fragment {
    /**
     * Each instance has its own list. intiView creates it and binds it to this fragment's adapter.
     */
    private ArrayList<HashMap<String, String>> listAttendance;
    /**
     * The adapter reads listAttendance directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    PersonaAttendanceAdapter adapter;
    Context context;
    ListView listview;//所有打卡记录。
    ViewMyattendance tv_late;//迟到
    ViewMyattendance tv_leave_early;//早退
    ViewMyattendance tv_no_sign;//未签到
    ViewMyattendance tv_no_sign_off;//未签退
    View viewMy;
    /**
     * setElseData resets these to 0 and recounts them from the whole list, so repeated calls do
     * not add up.
     */
    int lateCount = 0;
    int leave_earlyCount = 0;
    int no_signCount = 0;
    int sign_offCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On first creation the context is taken from the activity, intiView creates the empty
        // list, and setElseData on that empty list sets all four counts to 0.
        if (viewMy == null) {
            context = getActivity();
            viewMy = LayoutInflater.from(context).inflate(R.layout.fragment_myattendance, container, false);
            intiView();
            setElseData();
        } else {
            //复用已有的视图，先从原父容器中移除
            ViewGroup viewParent = (ViewGroup) viewMy.getParent();
            if (viewParent != null) {
                viewParent.removeAllViews();
            }
        }
        return viewMy;
    }

    //初始化控件
    public void intiView() {
        listAttendance = new ArrayList<>();
        listview = (ListView) viewMy.findViewById(R.id.listview_personal);
        adapter = new PersonaAttendanceAdapter(context, listAttendance);
        listview.setAdapter(adapter);
        tv_late = (ViewMyattendance) viewMy.findViewById(R.id.tv_late);
        tv_leave_early = (ViewMyattendance) viewMy.findViewById(R.id.tv_leave_early);
        tv_no_sign = (ViewMyattendance) viewMy.findViewById(R.id.tv_no_sign);
        tv_no_sign_off = (ViewMyattendance) viewMy.findViewById(R.id.tv_no_sign_off);
        tv_late.setEachInfo("迟到:");
        tv_leave_early.setEachInfo("早退:");
        tv_no_sign.setEachInfo("未签到:");
        tv_no_sign_off.setEachInfo("未签退:");
        // On first creation all four counters are still 0 here; setElseData sets the real values
        // afterwards.
        tv_late.setCount(lateCount);
        tv_leave_early.setCount(leave_earlyCount);
        tv_no_sign.setCount(no_signCount);
        tv_no_sign_off.setCount(sign_offCount);
    }

    //计算设置迟到、早退次数。
    public void setElseData() {
        lateCount = 0;
        leave_earlyCount = 0;
        no_signCount = 0;
        sign_offCount = 0;
        // A status outside "1" to "4" counts nowhere. A record with no "status" key gives null,
        // and calling equals on it throws.
        for (int i = 0; i < listAttendance.size(); i++) {
            String status = listAttendance.get(i).get("status");
            if (status.equals("1")) {//迟到
                lateCount++;
            } else if (status.equals("2")) {//早退
                leave_earlyCount++;
            } else if (status.equals("3")) {//没打卡
                no_signCount++;
            } else if (status.equals("4")) {//没退卡
                sign_offCount++;
            }
        }
        tv_late.setCount(lateCount);
        tv_leave_early.setCount(leave_earlyCount);
        tv_no_sign.setCount(no_signCount);
        tv_no_sign_off.setCount(sign_offCount);
    }

    //设置考勤数据并刷新
    public void setArgumentsInfo(ArrayList<HashMap<String, String>> list) {
        // Clearing and refilling keeps the list object the adapter holds; assigning a new list to
        // the field would leave the adapter showing the old one. For three records with statuses
        // "1", "1" and "4", setElseData then shows late 2 and not-signed-off 1.
        listAttendance.clear();
        listAttendance.addAll(list);
        adapter.notifyDataSetChanged();
        setElseData();
    }
}

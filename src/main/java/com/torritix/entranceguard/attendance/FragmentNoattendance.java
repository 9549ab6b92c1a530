package com.torritix.entranceguard.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritix.ca_entranceguard.R;

/**
 * 基于：我的考勤 无考勤记录
 */
public class FragmentNoattendance extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noattendance, container, false);
    }
}

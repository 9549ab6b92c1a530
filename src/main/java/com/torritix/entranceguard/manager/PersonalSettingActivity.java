package com.torritix.entranceguard.manager;

import com.torritix.entranceguard.defaultactivity.BaseActivity;

/**
 *@func 个人设置界面
 */
public class PersonalSettingActivity extends BaseActivity {
}

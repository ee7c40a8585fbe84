/*
 * Shows the setpersonalinfo_layout screen; it only inflates that layout and adds no behaviour of
 * its own.
 */
package com.pridavio.rrhl.activity;

import android.os.Bundle;

import com.pridavio.rrhl.R;

/**
 * 完善个人信息
 */
public class SetPersonalInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setpersonalinfo_layout);

    }
}

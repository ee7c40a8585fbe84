/*
 * Shows the signed-in user's partner requirements (age, height, education, marriage, income), read
 * from the shared AppApplication.mUserInfo, and shows "不限" for any value that is not set. The
 * values are read again when a launched activity returns RESULT_OK.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.view.TitleBar;

public class ModifyClauseActivity extends BaseActivity {

    private TextView mAge;
    private TextView mHeight;
    private TextView mDergree;
    private TextView mMarriage;
    private TextView mIncome;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_clause_layout);
        findViews();
        initViews();
    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mAge = (TextView) findViewById(R.id.age);
        mHeight = (TextView) findViewById(R.id.height);
        mDergree = (TextView) findViewById(R.id.degree);
        mMarriage = (TextView) findViewById(R.id.marriage);
        mIncome = (TextView) findViewById(R.id.income);
    }

    private void initViews() {
        mTitleBar.setTitleText("择偶要求");
        mTitleBar.setLeftBack(this);
        initClause(AppApplication.mUserInfo.getClause());
    }

    private void initClause(UserInfo.Clause clause) {
        // A null clause leaves the layout's default texts unchanged.
        if (null != clause) {
            // Each field that is null falls back to "不限" on its own, so a partly filled clause
            // shows a mix of values and "不限".
            mAge.setText(clause.getAge() != null ? clause.getAge() : "不限");
            mHeight.setText(clause.getHeight() != null ? clause.getHeight() : "不限");
            mDergree.setText(clause.getEdu() != null ? clause.getEdu() : "不限");
            mMarriage.setText(clause.getMarry() != null ? clause.getMarry() : "不限");
            mIncome.setText(clause.getIncome() != null ? clause.getIncome() : "不限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any request code with RESULT_OK causes a reread. The
        // values are taken again from AppApplication.mUserInfo, not from the returned Intent.
        if (Activity.RESULT_OK == resultCode) {
            initClause(AppApplication.mUserInfo.getClause());
        }
    }
}

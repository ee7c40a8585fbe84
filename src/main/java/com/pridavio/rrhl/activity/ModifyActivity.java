/*
 * Lets the user edit one field of a record and then either save it to the server or hand the
 * picked values back to the caller. The intent extras name a table and a field. initViews uses
 * them to choose an editor: free text, a gender or yes/no dialog, a date or time picker, or one or
 * two scroll wheels in the layout. Every wheel editor reuses the same two wheel views and the same
 * confirm and cancel buttons. One onChanged callback, told apart by wheel identity, keeps the
 * mCurrent* selection fields in step with the wheels. When the title bar's confirm button is
 * pressed in "value" mode, the city, date and time are returned as result extras. In every other
 * mode, ModifyFieldTask sends the shown text encrypted, stores the returned user info and
 * finishes.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.data.City;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.DIndustryResult;
import com.pridavio.rrhl.http.data.ModifyParam;
import com.pridavio.rrhl.http.data.ModifyResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Implements OnWheelChangedListener so that a single onChanged method serves every wheel this
 * screen configures. Because of this, the wheel fields must keep pointing at the views they were
 * bound to.
 */
public class ModifyActivity extends BaseActivity implements OnWheelChangedListener {
    private TitleBar mTitleBar;
    private EditText mEditText;
    private TextView mTextView;
    /**
     * mTableName picks the editing mode ("user", "clause" or "value"). mTableField picks the
     * editor within that mode. mFiledName is shown as the title, and mFieldValue is the starting
     * text.
     */
    private String mTableField;
    private String mTableName;
    private String mFiledName;
    private String mFieldValue;
   
    /**
     * These are bound to the layout's wheel1 and wheel2. The height, age, industry and
     * single-wheel pickers rebind the same two views to their own fields.
     */
    private WheelView mProvince;
    private WheelView mCity;
    private String[] mProvinceDatas;
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private LinearLayout mWheelLayout;
    private TextView mConfimBtn;
    private TextView mCancelBtn;
    /**
     * Maps a province name to its city names. initCityDatas fills it, and updateCities may add a
     * one-item empty list for a province that has no cities.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    
    private WheelView mIndustry;
    private WheelView mJob;
    private String[] mIndustryDatas;
    private String mCurrentIndustryName;
    private String mCurrentJobName;
    /**
     * Maps an industry name to its job names, filled the same way as the city map.
     */
    private Map<String, String[]> mIndustryDatasMap = new HashMap<String, String[]>();
    
    private WheelView mMinHeight;
    private WheelView mMaxHeight;
    private String[] mHeightDatas;
    private String mCurrentMinHeight;
    private String mCurrentMaxHeight;
    /**
     * Maps each minimum-height label to the labels the maximum wheel may show for it. The lists
     * start with the no-limit label and never go below the chosen minimum.
     */
    private Map<String, String[]> mHeightDatasMap = new HashMap<String, String[]>();
    
    private WheelView mMinAge;
    private WheelView mMaxAge;
    private String[] mAgeDatas;
    private String mCurrentMinAge;
    private String mCurrentMaxAge;
    /**
     * Works like the height map, but uses age labels.
     */
    private Map<String, String[]> mAgeDatasMap = new HashMap<String, String[]>();
    
    /**
     * The array shown by the one-wheel picker. It is kept in a field so the confirm handler can
     * index it with the wheel's current item.
     */
    private WheelView mSingleWheel;
    private String[] mSingleDatas;
    
    /**
     * These are set only when the date or time picker is confirmed. They stay null otherwise and
     * are returned as extras in "value" mode.
     */
    private String mDate;
    private String mTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        getDatas();
        findViews();
        initViews();
    }
    
    /**
     * Any extra may be null. A null or unknown table name matches no branch in initViews, so the
     * screen then only sets its title and confirm button.
     */
    private void getDatas() {
        mTableName = getIntent().getStringExtra(Constants.INTENT_TABLE_NAME);
        mTableField = getIntent().getStringExtra(Constants.INTENT_TABLE_FIELD);
        mFiledName = getIntent().getStringExtra(Constants.INTENT_FIELD_NAME);
        mFieldValue = getIntent().getStringExtra(Constants.INTENT_FIELD_VALUE);
    }
    
    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mEditText = (EditText) findViewById(R.id.edittext);
        mTextView = (TextView) findViewById(R.id.textview);
    }
    
    private void initViews() {
        mTitleBar.setTitleText(mFiledName);
        mTitleBar.setLeftBack(this);
        // The confirm action splits on the mode. "value" mode never calls the server; it only
        // returns what the pickers collected.
        mTitleBar.setRightButton(R.drawable.title_confirm, new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                if("value".equals(mTableName)) {
                    Intent intent = getIntent();
                    // The null check follows the concatenation because joining a null name would
                    // produce the text "null". If either name is missing, the extra becomes "".
                    // The wheel confirm writes "province,city" to the screen, but this extra joins
                    // the names with a dot.
                    String city = mCurrentProviceName + "." + mCurrentCityName;
                    if(mCurrentProviceName == null || mCurrentCityName == null) {
                        city = "";
                    }
                    intent.putExtra("CITY_MSG", city);
                    intent.putExtra("DATE_MSG", mDate);
                    intent.putExtra("TIME_MSG",mTime);
                    // setResult is given the launching intent itself, with the new extras added,
                    // as the result data.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Every other mode posts the displayed value through the background task. The
                    // activity finishes only once the server reports success.
                    new ModifyFieldTask().execute();
                }
                
            }
        });
        
        // In "user" mode, the listed free-text fields are edited in the EditText. Every other
        // field is shown read-only in the TextView and is changed only through a picker.
        if("user".equals(mTableName)) {
            if("nick_name".equals(mTableField) 
                    || "mobile".equals(mTableField)
                    || "real_name".equals(mTableField)
                    || "company".equals(mTableField)
                    || "job_code".equals(mTableField)
                    || "email".equals(mTableField)) {
                
                mEditText.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mEditText.setText(mFieldValue);
            } else {
                mEditText.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(mFieldValue);
            }
            // Each picker opens as soon as the screen appears. Tapping the text view opens it
            // again, so the user can change the choice before confirming.
            if("birthday".equals(mTableField)) {
                showDataPicker(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showDataPicker(mTextView);
                    }
                });
            } else if("sex".equals(mTableField)) {
                showGenderDialog(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showGenderDialog(mTextView);
                    }
                });
            }  else if("birthtime".equals(mTableField)) {
                showTimePicker(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showTimePicker(mTextView);
                    }
                });
            } else if("marriage".equals(mTableField)
                    || "children".equals(mTableField)
                    || "house".equals(mTableField)
                    || "car".equals(mTableField)) {
                
                showChooseDialog(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showChooseDialog(mTextView);
                    }
                });
                
            } else if("city_curr".equals(mTableField)) {
                showCityWheel(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showCityWheel(mTextView);
                    }
                });
            } else if("ind_code".equals(mTableField)) {
                showIndustryWheel(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showIndustryWheel(mTextView);
                    }
                });
            } else if("height".equals(mTableField)) {
                // The height list has one label below the minimum, every whole centimetre from min
                // to max, and one label above the maximum. For example, min 150 and max 190 give
                // 190-150+1+2 = 43 entries: index 0 "低于150cm", indexes 1..41 "150cm".."190cm", and
                // index 42 "高于190cm".
                int min = AppApplication.mPublicData.getD_OPT_SET().getHeight().getMin();
                int max = AppApplication.mPublicData.getD_OPT_SET().getHeight().getMax();
                String[] height = new String[max - min + 1 + 2];
                height[0] = "低于" + min + "cm";
                height[height.length - 1] = "高于" + max + "cm";
                // Index i holds min + i - 1, so i = 1 gives the minimum and i = length - 2 gives
                // the maximum.
                for(int i = 1; i < height.length - 1; i ++) {
                    height[i] = min + i - 1 + "cm";
                }
                showSingleWheel(height,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(height,mTextView);
                    }
                });
            } else if("education".equals(mTableField)) {
                // Copies the server-provided education options in their original order. An empty
                // list gives an empty wheel.
                String[] education = new String[AppApplication.mPublicData.getD_OPT_SET().getEdu().size()];
                for(int i = 0; i < education.length; i ++) {
                    education[i] = AppApplication.mPublicData.getD_OPT_SET().getEdu().get(i);
                }
                showSingleWheel(education,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(education,mTextView);
                    }
                });
            } else if("year_income".equals(mTableField)) {
                String[] income = new String[AppApplication.mPublicData.getD_OPT_SET().getIncome().size()];
                for(int i = 0; i < income.length; i ++) {
                    income[i] = AppApplication.mPublicData.getD_OPT_SET().getIncome().get(i);
                }
                showSingleWheel(income,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(income,mTextView);
                    }
                });
            }
        } else if("clause".equals(mTableName)) {
            mEditText.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(mFieldValue);
            if("edu".equals(mTableField)) {
                // One extra slot holds the leading no-limit option. Option i - 1 therefore lands
                // at index i, so a list of 5 makes an array of 6.
                String[] education = new String[AppApplication.mPublicData.getD_OPT_SEL().getEdu().size() + 1];
                education[0] = "不限";
                for(int i = 1; i < education.length; i ++) {
                    education[i] = AppApplication.mPublicData.getD_OPT_SEL().getEdu().get(i - 1);
                }
                showSingleWheel(education,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(education,mTextView);
                    }
                });
            } else if("income".equals(mTableField)) {
                String[] income = new String[AppApplication.mPublicData.getD_OPT_SEL().getIncome().size() + 1];
                income[0] = "不限";
                for(int i = 1; i < income.length; i ++) {
                    income[i] = AppApplication.mPublicData.getD_OPT_SEL().getIncome().get(i - 1);
                }
                showSingleWheel(income,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(income,mTextView);
                    }
                });
            } else if("marry".equals(mTableField)) {
                String[] marry = new String[AppApplication.mPublicData.getD_OPT_SEL().getMarry().size() + 1];
                marry[0] = "不限";
                for(int i = 1; i < marry.length; i ++) {
                    marry[i] = AppApplication.mPublicData.getD_OPT_SEL().getMarry().get(i - 1);
                }
                showSingleWheel(marry,mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showSingleWheel(marry,mTextView);
                    }
                });
            } else if("height".equals(mTableField)) {
                // Height and age ranges use two linked wheels, minimum and maximum, instead of one
                // list.
                showHeightWheel(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showHeightWheel(mTextView);
                    }
                });
            } else if("age".equals(mTableField)) {
                showAgeWheel(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showAgeWheel(mTextView);
                    }
                });
            }
        } else if("value".equals(mTableName)) {
            if("city_curr".equals(mTableField)) {
                showCityWheel(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showCityWheel(mTextView);
                    }
                });
            } else if("birthday".equals(mTableField)) {
                showDataPicker(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showDataPicker(mTextView);
                    }
                });
            } else if("birthtime".equals(mTableField)) {
                showTimePicker(mTextView);
                mTextView.setOnClickListener(new OnSingleClickListener() {
                    public void doOnClick(View v) {
                        showTimePicker(mTextView);
                    }
                });
            }
        }
    }
    
    /**
     * Copies the tapped button's own label into the target text view. Cancel leaves the text
     * unchanged, and a touch outside does not close the dialog.
     */
    private void showGenderDialog(final TextView textview) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.gender_dialog);
        View view = dialog.getContentView();
        TextView maleBtn = (TextView)view.findViewById(R.id.male);
        TextView famaleBtn = (TextView)view.findViewById(R.id.famale);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);
        maleBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                textview.setText(((TextView)v).getText());
                dialog.dismiss();
            }
        });
        famaleBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                textview.setText(((TextView)v).getText());
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * Works like the gender dialog. The title is the field's display name, and the chosen label is
     * copied as is.
     */
    private void showChooseDialog(final TextView textview) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.choose_dialog);
        View view = dialog.getContentView();
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView yesBtn = (TextView)view.findViewById(R.id.yes);
        TextView noBtn = (TextView)view.findViewById(R.id.no);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);
        title.setText(mFiledName);
        yesBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                textview.setText(((TextView)v).getText());
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                textview.setText(((TextView)v).getText());
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * The picker always starts at today's date, not at the field's current value.
     */
    private void showDataPicker(final TextView textview) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.datapicker_dialog);
        View view = dialog.getContentView();
        final DatePicker datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        // Blocks focus to the picker's inner fields, so they cannot take typed input and change
        // only through the spinners.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        TextView confirmBtn = (TextView)view.findViewById(R.id.confirm);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        confirmBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                StringBuffer date = new StringBuffer();
                //注意：month是从0-11的
                date.append(String.format("%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth()));
                // Kept in mDate as well as shown, because "value" mode returns it as an extra.
                mDate = date.toString();
                textview.setText(date);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * The wheels sit inline in the activity layout, not in a dialog. Each call rebuilds the data
     * and shows the wheel panel, and confirm or cancel hides it again.
     */
    private void showCityWheel(final TextView view) {
        mWheelLayout = (LinearLayout)findViewById(R.id.wheel_layout);
        mProvince = (WheelView) findViewById(R.id.wheel1);
        mCity = (WheelView) findViewById(R.id.wheel2);
        mConfimBtn = (TextView)findViewById(R.id.confirm);
        mCancelBtn = (TextView)findViewById(R.id.cancel);
        // The data must be loaded before the adapter is made from mProvinceDatas.
        initCityDatas();
        mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mProvince.setVisibleItems(8);
        mCity.setVisibleItems(8);
        // Fills the city wheel for the first province and sets both current names. Without this
        // step, confirming before any scroll would write null names.
        updateCities();
        mConfimBtn.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                view.setText(mCurrentProviceName + "," + mCurrentCityName);
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mCancelBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mWheelLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The minimum wheel lists every height label. The maximum wheel's list is rebuilt from
     * mHeightDatasMap whenever the minimum changes.
     */
    private void showHeightWheel(final TextView view) {
        mWheelLayout = (LinearLayout)findViewById(R.id.wheel_layout);
        mMinHeight = (WheelView) findViewById(R.id.wheel1);
        mMaxHeight = (WheelView) findViewById(R.id.wheel2);
        mConfimBtn = (TextView)findViewById(R.id.confirm);
        mCancelBtn = (TextView)findViewById(R.id.cancel);
        initHeightDatas();
        mMinHeight.setViewAdapter(new ArrayWheelAdapter<String>(this, mHeightDatas));
        mMinHeight.addChangingListener(this);
        mMaxHeight.addChangingListener(this);
        mMinHeight.setVisibleItems(8);
        mMaxHeight.setVisibleItems(8);
        updateHeight();
        mConfimBtn.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Writes "min~max". For example, picking 160cm as the minimum without moving the
                // maximum gives "160cm~不限", since the maximum resets to its first, no-limit item.
                view.setText(mCurrentMinHeight+ "~" + mCurrentMaxHeight);
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mCancelBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mWheelLayout.setVisibility(View.VISIBLE);
    }
    
    private void showAgeWheel(final TextView view) {
        mWheelLayout = (LinearLayout)findViewById(R.id.wheel_layout);
        mMinAge = (WheelView) findViewById(R.id.wheel1);
        mMaxAge = (WheelView) findViewById(R.id.wheel2);
        mConfimBtn = (TextView)findViewById(R.id.confirm);
        mCancelBtn = (TextView)findViewById(R.id.cancel);
        initAgeDatas();
        mMinAge.setViewAdapter(new ArrayWheelAdapter<String>(this, mAgeDatas));
        mMinAge.addChangingListener(this);
        mMaxAge.addChangingListener(this);
        mMinAge.setVisibleItems(8);
        mMaxAge.setVisibleItems(8);
        updateAge();
        mConfimBtn.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                view.setText(mCurrentMinAge+ "~" + mCurrentMaxAge);
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mCancelBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mWheelLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Uses only wheel1 and hides wheel2. No change listener updates any state, because confirm
     * reads the wheel's current item directly.
     */
    private void showSingleWheel(String[] datas, final TextView view) {
        mSingleDatas = datas;
        mWheelLayout = (LinearLayout)findViewById(R.id.wheel_layout);
        mSingleWheel = (WheelView) findViewById(R.id.wheel1);
        mConfimBtn = (TextView)findViewById(R.id.confirm);
        mCancelBtn = (TextView)findViewById(R.id.cancel);
        ((WheelView) findViewById(R.id.wheel2)).setVisibility(View.GONE);
        mSingleWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mSingleDatas));
        mSingleWheel.addChangingListener(this);
        mSingleWheel.setVisibleItems(8);
        mConfimBtn.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // In "clause" mode, an education or income choice past the leading no-limit item
                // gets "以上" (and above). Index 0 stays as plain "不限".
                if("clause".equals(mTableName) && "edu".equals(mTableField) && mSingleWheel.getCurrentItem() > 0) {
                    view.setText(mSingleDatas[mSingleWheel.getCurrentItem()] + "以上");
                } else if("clause".equals(mTableName) && "income".equals(mTableField) && mSingleWheel.getCurrentItem() > 0) {
                    view.setText(mSingleDatas[mSingleWheel.getCurrentItem()] + "以上");
                } else {
                    view.setText(mSingleDatas[mSingleWheel.getCurrentItem()]);
                }
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mCancelBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mWheelLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Confirm shows only the job name. The industry serves just to choose which job list appears.
     */
    private void showIndustryWheel(final TextView view) {
        mWheelLayout = (LinearLayout)findViewById(R.id.wheel_layout);
        mIndustry = (WheelView) findViewById(R.id.wheel1);
        mJob = (WheelView) findViewById(R.id.wheel2);
        mConfimBtn = (TextView)findViewById(R.id.confirm);
        mCancelBtn = (TextView)findViewById(R.id.cancel);
        initIndustryDatas();
        mIndustry.setViewAdapter(new ArrayWheelAdapter<String>(this, mIndustryDatas));
        mIndustry.addChangingListener(this);
        mJob.addChangingListener(this);
        mIndustry.setVisibleItems(8);
        mJob.setVisibleItems(8);
        updateJobs();
        mConfimBtn.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                view.setText(mCurrentJobName);
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mCancelBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWheelLayout.setVisibility(View.GONE);
            }
        });
        mWheelLayout.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Province names keep the server's order, so a wheel index maps straight to a province. Each
     * province's city names go into the map under its name, and a repeated name overwrites the
     * earlier entry.
     */
    private void initCityDatas() {
        List<City> datas = AppApplication.mPublicData.getD_CITY();
        mProvinceDatas = new String[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            City city = datas.get(i);
            mProvinceDatas[i] = city.getName();
            List<City> cityList = city.getCities();
            String[] mCitiesDatas = new String[cityList.size()];
            for (int j = 0; j < cityList.size(); j++) {
                mCitiesDatas[j] = cityList.get(j).getName();
            }
            mCitisDatasMap.put(city.getName(), mCitiesDatas);
        }
    }
    /**
     * Builds the minimum list as "不限" followed by min..max cm. For every minimum it also stores a
     * maximum list: "不限" plus the labels from that minimum upward. For example, min 150 and max
     * 152 give ["不限","150cm","151cm","152cm"]. Then "151cm" maps to ["不限","151cm","152cm"], and
     * "152cm" maps to ["不限","152cm"].
     */
    private void initHeightDatas() {
        int min = AppApplication.mPublicData.getD_OPT_SEL().getHeight().getMin();
        int max = AppApplication.mPublicData.getD_OPT_SEL().getHeight().getMax();
        mHeightDatas = new String[max - min + 2];
        mHeightDatas[0] = "不限";
        for(int i = 1; i < mHeightDatas.length; i ++) {
            mHeightDatas[i] = min + i - 1 + "cm";
        }
        // The no-limit minimum maps to the whole list, so the maximum wheel then offers the same
        // options as the minimum wheel.
        mHeightDatasMap.put(mHeightDatas[0], mHeightDatas);
        
        //当最小身高为不限时，最大身高同最小身高
        for(int j = 1; j < mHeightDatas.length; j ++) {
            String[] maxHeiht = new String[mHeightDatas.length - j + 1];
            maxHeiht[0] = "不限";
            // Copies the labels from index j to the end into positions 1 onward, after the
            // no-limit slot.
            for(int k = 1; k < (mHeightDatas.length - j + 1); k ++) {
                maxHeiht[k] = mHeightDatas[j + k - 1];
            }
            mHeightDatasMap.put(mHeightDatas[j], maxHeiht);
        }
        
    }
    /**
     * Same construction as initHeightDatas, using the age bounds and the "岁" suffix.
     */
    private void initAgeDatas() {
        int min = AppApplication.mPublicData.getD_OPT_SEL().getAge().getMin();
        int max = AppApplication.mPublicData.getD_OPT_SEL().getAge().getMax();
        mAgeDatas = new String[max - min + 2];
        mAgeDatas[0] = "不限";
        for(int i = 1; i < mAgeDatas.length; i ++) {
            mAgeDatas[i] = min + i - 1 + "岁";
        }
        mAgeDatasMap.put(mAgeDatas[0], mAgeDatas);
        
        //当最小年龄为不限时，最大年龄同最小年龄
        for(int j = 1; j < mAgeDatas.length; j ++) {
            String[] maxHeiht = new String[mAgeDatas.length - j + 1];
            maxHeiht[0] = "不限";
            for(int k = 1; k < (mAgeDatas.length - j + 1); k ++) {
                maxHeiht[k] = mAgeDatas[j + k - 1];
            }
            mAgeDatasMap.put(mAgeDatas[j], maxHeiht);
        }
    }
    /**
     * Industry names keep the server's order, so wheel indexes line up. Each industry's job names
     * are stored under its name.
     */
    private void initIndustryDatas() {
        List<DIndustryResult.D_Industry>  industry = AppApplication.mIndustry.getData().getD_INDUSTRY();
        mIndustryDatas = new String[industry.size()];
        for (int i = 0; i < industry.size(); i++) {
            DIndustryResult.D_Industry city = industry.get(i);
            mIndustryDatas[i] = city.getName();
            List<DIndustryResult.Sublist> jobList = city.getSublist();
            String[] mJobDatas = new String[jobList.size()];
            for (int j = 0; j < jobList.size(); j++) {
                mJobDatas[j] = jobList.get(j).getName();
            }
            mIndustryDatasMap.put(city.getName(), mJobDatas);
        }
    }
    
    
    /**
     * Matches by object identity against whichever wheel fields have been bound. Changing a first
     * wheel rebuilds the second wheel's list. Changing a second wheel just reads its label from
     * the list that belongs to the first wheel's current choice.
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            updateCities();
        } else if(wheel == mCity) {
            int pCurrent = mCity.getCurrentItem();
            // The province key is always present here, because updateCities adds a fallback entry
            // before the city wheel can change.
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        } else if(wheel == mIndustry) {
            updateJobs();
        } else if(wheel == mJob) {
            int pCurrent = mJob.getCurrentItem();
            mCurrentJobName = mIndustryDatasMap.get(mCurrentIndustryName)[pCurrent];
        } else if(wheel == mMinHeight) {
            updateHeight();
        } else if(wheel == mMaxHeight) {
            int pCurrent = mMaxHeight.getCurrentItem();
            mCurrentMaxHeight = mHeightDatasMap.get(mCurrentMinHeight)[pCurrent];
        } else if(wheel == mMinAge) {
            updateAge();
        } else if(wheel == mMaxAge) {
            int pCurrent = mMaxAge.getCurrentItem();
            mCurrentMaxAge = mAgeDatasMap.get(mCurrentMinAge)[pCurrent];
        }
    }
    /**
     * An empty or missing city list is replaced by one empty string and stored, so index 0 stays
     * valid. The city wheel is reset to 0 so the city name matches the new province.
     */
    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null || cities.length == 0) {
            cities = new String[] { "" };
            mCitisDatasMap.put(mCurrentProviceName, cities);
        }
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCity.setCurrentItem(0);
        int cCurrent = mCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
    }
    
    /**
     * Same steps as updateCities, but for the industry and job wheels.
     */
    private void updateJobs() {
        int iCurrent = mIndustry.getCurrentItem();
        mCurrentIndustryName = mIndustryDatas[iCurrent];
        String[] jobs = mIndustryDatasMap.get(mCurrentIndustryName);
        if (jobs == null || jobs.length == 0) {
            jobs = new String[] { "" };
            mIndustryDatasMap.put(mCurrentIndustryName, jobs);
        }
        mJob.setViewAdapter(new ArrayWheelAdapter<String>(this, jobs));
        mJob.setCurrentItem(0);
        int jCurrent = mJob.getCurrentItem();
        mCurrentJobName = mIndustryDatasMap.get(mCurrentIndustryName)[jCurrent];
    }
    
    /**
     * Every label in mHeightDatas was stored as a key by initHeightDatas, so the lookup returns
     * the maximum list that begins at the chosen minimum. The maximum is reset to item 0, which is
     * "不限".
     */
    private void updateHeight() {
        int hCurrent = mMinHeight.getCurrentItem();
        mCurrentMinHeight = mHeightDatas[hCurrent];
        String[] maxHeight = mHeightDatasMap.get(mCurrentMinHeight);
        if (maxHeight == null) {
            maxHeight = new String[] { "" };
        }
        mMaxHeight.setViewAdapter(new ArrayWheelAdapter<String>(this, maxHeight));
        mMaxHeight.setCurrentItem(0);
        int mCurrent = mMaxHeight.getCurrentItem();
        mCurrentMaxHeight = mHeightDatasMap.get(mCurrentMinHeight)[mCurrent];
    }
    
    /**
     * Same steps as updateHeight, applied to the age wheels and the age map.
     */
    private void updateAge() {
        int hCurrent = mMinAge.getCurrentItem();
        mCurrentMinAge = mAgeDatas[hCurrent];
        String[] maxAge = mAgeDatasMap.get(mCurrentMinAge);
        if (maxAge == null) {
            maxAge = new String[] { "" };
        }
        mMaxAge.setViewAdapter(new ArrayWheelAdapter<String>(this, maxAge));
        mMaxAge.setCurrentItem(0);
        int mCurrent = mMaxAge.getCurrentItem();
        mCurrentMaxAge = mAgeDatasMap.get(mCurrentMinAge)[mCurrent];
    }
    
    /**
     * Uses 24-hour mode, so the stored text covers 00:00 to 23:59.
     */
    private void showTimePicker(final TextView textview) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.timepicker_dialog);
        View view = dialog.getContentView();
        final TimePicker timePicker = (TimePicker)view.findViewById(R.id.time_picker);
        TextView confirmBtn = (TextView)view.findViewById(R.id.confirm);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);
        timePicker.setIs24HourView(true);
        confirmBtn.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                StringBuffer time = new StringBuffer();
                
                // Zero-pads both parts. For example, hour 9 and minute 5 become "09:05", which is
                // stored in mTime and shown.
                time.append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                mTime = time.toString();
                textview.setText(time);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * Runs the save off the main thread. onPreExecute and onPostExecute run on the main thread,
     * around doInBackground.
     */
    private class ModifyFieldTask extends AsyncTask<Void, Void, ModifyResult> {
        
        private ProgressDialog mProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so onPostExecute can close it.
            mProgressDialog = new ProgressDialog(ModifyActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }
        
        @Override
        protected ModifyResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(ModifyActivity.this, 1);
            ModifyParam modifyParam = new ModifyParam();
            modifyParam.setToken(AppApplication.mUserInfo.getToken());
            modifyParam.setTb_name(mTableName);
            modifyParam.setTb_field(mTableField);
            // Sends whichever view is visible. That is the EditText only for the free-text "user"
            // fields, and the picker's text view otherwise.
            modifyParam.setTb_value(mEditText.getVisibility() == View.VISIBLE ? mEditText.getText().toString() : mTextView.getText().toString());
            // The parameters go to JSON, then through CommonUtils.appEncrypt, and the resulting
            // string becomes the data of the request wrapper.
            String json = new Gson().toJson(modifyParam);
            String encodeData = CommonUtils.appEncrypt(json);
            BaseRequst baserequest = new BaseRequst();
            baserequest.setData(encodeData);

            String jsonResult = accessor.execute(HttpConstants.USER_SET_INFO_URL, baserequest);
            // A null reply means no decryption or parsing happens. The task returns null, and
            // onPostExecute shows the network error.
            if (jsonResult != null) {
                String decodeResult = CommonUtils.appDecrypt(jsonResult);
                return new Gson().fromJson(decodeResult,ModifyResult.class);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(ModifyResult result) {
            super.onPostExecute(result);
            // The progress dialog is closed before any branch, so it closes on every outcome.
            mProgressDialog.dismiss();
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(ModifyActivity.this, R.string.err_net);
            } else {
                // "000000" is the only rcode treated as success.
                if ("000000".equals(result.getRcode())) {
                    ToastUtil.show(ModifyActivity.this, "修改成功");
                    UserInfo info = result.getData();
                    // The token from the current session is put on the returned user info before
                    // it is handed to AppApplication.encryptUserInfo, and the first-start flag is
                    // cleared.
                    info.setToken(AppApplication.mUserInfo.getToken());
                    info.setFirstStart(false);
                    AppApplication.encryptUserInfo(info);
                    // On success, the result has no extras. The caller learns only that the field
                    // was saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // With a failure code and no description, nothing is shown and the screen
                    // stays open for another try.
                    if(result.getRdesc() != null) {
                        ToastUtil.show(ModifyActivity.this, result.getRdesc());
                    }
                }
            }
        }
    }
    
}

/*
 * Collects search and filter criteria for users and opens a result screen. A typed keyword goes to
 * the keyword search screen. The title-bar confirm button sends the accumulated UserFilter, as
 * Base64-encoded JSON, to the filter result screen. Tapped rows open a gender or yes/no dialog or
 * a wheel panel built into mDialogLayout; several fields and dialogs are gated on the user's VIP
 * flag. Two-wheel pickers share one listener, onChanged, which rebuilds the second wheel from a
 * map keyed by the first wheel's label and keeps the mCurrent* fields in step for the confirm
 * handlers.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.City;
import com.pridavio.rrhl.http.data.DIndustryResult;
import com.pridavio.rrhl.http.data.UserFilter;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 搜索
 * 
 */
public class UserSearchActivity extends BaseActivity implements OnWheelChangedListener
{
    private TitleBar mTitleBar;
    private EditText mTextEdit;
    private FrameLayout mDialogLayout;
    private TextView mConfimBtn, mCancelBtn;
    private TextView mApplyBtn;
    /**
     * Reassigned each time the matching picker opens, so onChanged compares against the wheels
     * most recently inflated.
     */
    private WheelView mProvince, mCity, mIndustry, mJob, mMinHeight, mMaxHeight, mMinAge, mMaxAge, mSingleWheel;
    /**
     * Item arrays for the first, or only, wheel of each picker; each is rebuilt from shared app
     * data when its picker opens.
     */
    private String[] mProvinceDatas, mSingleDatas, mIndustryDatas, mHeightDatas, mAgeDatas;
    /**
     * These maps hold, for each label on a first wheel, the items of the second wheel; for
     * example, a province name maps to its city names.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    private Map<String, String[]> mIndustryDatasMap = new HashMap<String, String[]>();
    private Map<String, String[]> mAgeDatasMap = new HashMap<String, String[]>();
    private Map<String, String[]> mHeightDatasMap = new HashMap<String, String[]>();
    /**
     * Current labels of the open pickers, kept up to date by onChanged and the update methods and
     * read by the confirm handlers.
     */
    private String mCurrentProviceName, mCurrentCityName, mCurrentMaxHeight, mCurrentMinHeight, mCurrentMinAge,
            mCurrentMaxAge, mCurrentIndustryName, mCurrentJobName;
    /**
     * Filled in piece by piece by the dialogs and wheels, then serialized whole when the title-bar
     * confirm button is pressed.
     */
    private UserFilter mUserFilter = new UserFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_search_layout);

        // Views must be looked up before initViews, which attaches listeners to them.
        findViews();
        initViews();
    }

    private void findViews()
    {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTextEdit = (EditText) findViewById(R.id.text_edit);
        mDialogLayout = (FrameLayout) findViewById(R.id.dialog_layout);
        mApplyBtn = (TextView) findViewById(R.id.apply_btn);
    }

    private void initViews()
    {
        mTitleBar.setTitleText("搜索");
        mTitleBar.setLeftBack(this);
        // Sends the filter as JSON bytes in Base64 DEFAULT form, which may contain line breaks,
        // under the extra "filter"; fields never set by a picker are serialized in whatever state
        // UserFilter leaves them.
        mTitleBar.setRightButton(R.drawable.title_confirm, new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                Intent intent = new Intent(UserSearchActivity.this, UserFilterResultActivity.class);
                intent.putExtra("filter",
                        Base64.encodeToString(new Gson().toJson(mUserFilter).getBytes(), Base64.DEFAULT));
                Log.e("FilterJson", new Gson().toJson(mUserFilter));
                startActivity(intent);
            }
        });

        mTextEdit.setOnEditorActionListener(new OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action starts the keyword search, and the raw text is
                // passed even when empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Intent intent = new Intent(UserSearchActivity.this, UserSearchResultActivity.class);
                    intent.putExtra("keyword", mTextEdit.getText().toString());
                    startActivity(intent);
                }

                // Returning false lets the editor also run its default handling for the action.
                return false;
            }
        });

        // Opens the VIP payment screen, which is the way past the VIP checks in the choose and
        // single-wheel pickers.
        mApplyBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserSearchActivity.this, PayForVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The row view passed in must contain a child tagged "fieldvalue"; that child receives the
     * chosen label.
     */
    public void showGenderDialog(View layout)
    {
        final TextView textview = (TextView) layout.findViewWithTag("fieldvalue");
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.gender_dialog);
        View view = dialog.getContentView();
        TextView maleBtn = (TextView) view.findViewById(R.id.male);
        final TextView famaleBtn = (TextView) view.findViewById(R.id.famale);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
        maleBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                textview.setText(((TextView) v).getText());
                // The button's own label text is stored as the sex value, so the filter gets
                // whatever the layout displays.
                mUserFilter.setSex(((TextView) v).getText().toString());
                dialog.dismiss();
            }
        });

        famaleBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                textview.setText(((TextView) v).getText());
                mUserFilter.setSex(((TextView) v).getText().toString());
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Touching outside does not close the dialog; only the three buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rows using this dialog carry their filter field name as their tag, and a child tagged
     * "fieldname" supplies the dialog title.
     */
    public void showChooseDialog(View layout)
    {
        // A value of 0 counts as non-VIP, and the dialog is refused; any other value opens it.
        if (AppApplication.mUserInfo.getIsvip() == 0)
        {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("抱歉，那你还不是VIP会员").setNegativeButton("确定", null)
                    .show();
        }
        else
        {
            final String filed = layout.getTag().toString();
            final TextView textview = (TextView) layout.findViewWithTag("fieldvalue");
            final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.choose_dialog);
            View view = dialog.getContentView();
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView yesBtn = (TextView) view.findViewById(R.id.yes);
            TextView noBtn = (TextView) view.findViewById(R.id.no);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
            title.setText(((TextView) layout.findViewWithTag("fieldname")).getText().toString());
            yesBtn.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    textview.setText(((TextView) v).getText());
                    // The tag picks the filter field; a tag other than house, car, marriage or
                    // children only updates the displayed text.
                    if ("house".equals(filed))
                    {
                        mUserFilter.setHouse(((TextView) v).getText().toString());
                    }
                    else if ("car".equals(filed))
                    {
                        mUserFilter.setCar(((TextView) v).getText().toString());
                    }
                    else if ("marriage".equals(filed))
                    {
                        mUserFilter.setMarriage(((TextView) v).getText().toString());
                    }
                    else if ("children".equals(filed))
                    {
                        mUserFilter.setChildren(((TextView) v).getText().toString());
                    }
                    dialog.dismiss();
                }
            });

            // Works like the yes button: the label of the pressed button is what gets stored.
            noBtn.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    textview.setText(((TextView) v).getText());
                    if ("house".equals(filed))
                    {
                        mUserFilter.setHouse(((TextView) v).getText().toString());
                    }
                    else if ("car".equals(filed))
                    {
                        mUserFilter.setCar(((TextView) v).getText().toString());
                    }
                    else if ("marriage".equals(filed))
                    {
                        mUserFilter.setMarriage(((TextView) v).getText().toString());
                    }
                    else if ("children".equals(filed))
                    {
                        mUserFilter.setChildren(((TextView) v).getText().toString());
                    }
                    dialog.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Inflates a fresh province/city panel into mDialogLayout; confirm and cancel both clear every
     * child of that layout.
     */
    public void showCityWheel(View layout)
    {
        final TextView textview = (TextView) layout.findViewWithTag("fieldvalue");
        View wheelView = getLayoutInflater().inflate(R.layout.wheel_item, mDialogLayout, false);
        mProvince = (WheelView) wheelView.findViewById(R.id.wheel1);
        mCity = (WheelView) wheelView.findViewById(R.id.wheel2);
        mConfimBtn = (TextView) wheelView.findViewById(R.id.confirm);
        mCancelBtn = (TextView) wheelView.findViewById(R.id.cancel);

        // Province names and the province-to-cities map must exist before the adapter and
        // updateCities read them.
        initCityDatas();
        mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // This activity listens to both wheels; onChanged tells them apart by identity.
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);

        mProvince.setVisibleItems(8);
        mCity.setVisibleItems(8);

        // Fills the city wheel for the province wheel's starting item and sets both current names,
        // so confirming at once still yields a value.
        updateCities();

        mConfimBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                // Stored as "province,city"; a province with no cities yields a trailing empty
                // city part.
                textview.setText(mCurrentProviceName + "," + mCurrentCityName);
                mUserFilter.setCity_curr(mCurrentProviceName + "," + mCurrentCityName);
                mDialogLayout.removeAllViews();
            }
        });

        mCancelBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                mDialogLayout.removeAllViews();
            }
        });

        mDialogLayout.addView(wheelView);
    }

    /**
     * Builds the min/max height panel the same way as the city panel, with the max wheel depending
     * on the min choice.
     */
    public void showHeightWheel(View layout)
    {
        final TextView textview = (TextView) layout.findViewWithTag("fieldvalue");
        View wheelView = getLayoutInflater().inflate(R.layout.wheel_item, mDialogLayout, false);
        mMinHeight = (WheelView) wheelView.findViewById(R.id.wheel1);
        mMaxHeight = (WheelView) wheelView.findViewById(R.id.wheel2);
        mConfimBtn = (TextView) wheelView.findViewById(R.id.confirm);
        mCancelBtn = (TextView) wheelView.findViewById(R.id.cancel);

        // Builds all height labels plus, per minimum label, the list offered on the max wheel.
        initHeightDatas();
        mMinHeight.setViewAdapter(new ArrayWheelAdapter<String>(this, mHeightDatas));
        mMinHeight.addChangingListener(this);
        mMaxHeight.addChangingListener(this);

        mMinHeight.setVisibleItems(8);
        mMaxHeight.setVisibleItems(8);

        updateHeight();

        mConfimBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                // Produces text such as "160cm~175cm", or "不限~不限" when both wheels stay on the
                // first item.
                textview.setText(mCurrentMinHeight + "~" + mCurrentMaxHeight);
                mUserFilter.setHeight(mCurrentMinHeight + "~" + mCurrentMaxHeight);
                mDialogLayout.removeAllViews();
            }
        });

        mCancelBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                mDialogLayout.removeAllViews();
            }
        });

        mDialogLayout.addView(wheelView);
    }

    /**
     * Same two-wheel pattern as height, using the age range from shared options.
     */
    public void showAgeWheel(View layout)
    {
        final TextView textview = (TextView) layout.findViewWithTag("fieldvalue");
        View wheelView = getLayoutInflater().inflate(R.layout.wheel_item, mDialogLayout, false);
        mMinAge = (WheelView) wheelView.findViewById(R.id.wheel1);
        mMaxAge = (WheelView) wheelView.findViewById(R.id.wheel2);
        mConfimBtn = (TextView) wheelView.findViewById(R.id.confirm);
        mCancelBtn = (TextView) wheelView.findViewById(R.id.cancel);

        // Rebuilds age labels and the min-to-max map from the configured range each time the panel
        // opens.
        initAgeDatas();
        mMinAge.setViewAdapter(new ArrayWheelAdapter<String>(this, mAgeDatas));
        mMinAge.addChangingListener(this);
        mMaxAge.addChangingListener(this);

        mMinAge.setVisibleItems(8);
        mMaxAge.setVisibleItems(8);

        updateAge();

        mConfimBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                // Stores a range such as "18岁~30岁" in both the row text and the filter.
                textview.setText(mCurrentMinAge + "~" + mCurrentMaxAge);
                mUserFilter.setAge(mCurrentMinAge + "~" + mCurrentMaxAge);
                mDialogLayout.removeAllViews();
            }
        });

        mCancelBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                mDialogLayout.removeAllViews();
            }
        });

        mDialogLayout.addView(wheelView);
    }

    /**
     * Single-wheel picker whose item list depends on the row tag: education, income or industry
     * names.
     */
    public void showSingleWheel(View layout)
    {
        // Income and industry are VIP-only; education opens for everyone.
        if (("income".equals(layout.getTag().toString()) || "ind_code".equals(layout.getTag().toString()))
                && AppApplication.mUserInfo.getIsvip() == 0)
        {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("抱歉，您还不是VIP会员").setNegativeButton("确定", null)
                    .show();
        }
        else
        {
            final TextView view = (TextView) layout.findViewWithTag("fieldvalue");
            final String field = layout.getTag().toString();
            // Each branch copies a list from the shared app data into mSingleDatas, which the
            // confirm handler indexes later.
            if (field.equals("education"))
            {
                mSingleDatas = new String[AppApplication.mPublicData.getD_OPT_SET().getEdu().size()];

                for (int i = 0; i < AppApplication.mPublicData.getD_OPT_SET().getEdu().size(); i++)
                {
                    mSingleDatas[i] = AppApplication.mPublicData.getD_OPT_SET().getEdu().get(i);
                }
            }
            else if (field.equals("income"))
            {
                mSingleDatas = new String[AppApplication.mPublicData.getD_OPT_SET().getIncome().size()];

                for (int i = 0; i < AppApplication.mPublicData.getD_OPT_SET().getIncome().size(); i++)
                {
                    mSingleDatas[i] = AppApplication.mPublicData.getD_OPT_SET().getIncome().get(i);
                }
            }
            else if (field.equals("ind_code"))
            {
                mSingleDatas = new String[AppApplication.mIndustry.getData().getD_INDUSTRY().size()];

                for (int i = 0; i < AppApplication.mIndustry.getData().getD_INDUSTRY().size(); i++)
                {
                    mSingleDatas[i] = AppApplication.mIndustry.getData().getD_INDUSTRY().get(i).getName();
                }
            }
            // The shared wheel_item layout is reused, and its second wheel is hidden for this
            // picker.
            View wheelView = getLayoutInflater().inflate(R.layout.wheel_item, mDialogLayout, false);
            mSingleWheel = (WheelView) wheelView.findViewById(R.id.wheel1);
            mConfimBtn = (TextView) wheelView.findViewById(R.id.confirm);
            mCancelBtn = (TextView) wheelView.findViewById(R.id.cancel);

            ((WheelView) wheelView.findViewById(R.id.wheel2)).setVisibility(View.GONE);
            // 为当前wheelView传参数
            mSingleWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mSingleDatas));
            mSingleWheel.addChangingListener(this);

            mSingleWheel.setVisibleItems(8);

            mConfimBtn.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    // Any education item past index 0 gets "以上" (and above) appended; item 0 is
                    // stored as it stands, so for a list whose first item is "不限", picking it
                    // stores "不限" with no suffix.
                    if ("education".equals(field) && mSingleWheel.getCurrentItem() > 0)
                    {
                        view.setText(mSingleDatas[mSingleWheel.getCurrentItem()] + "以上");
                        mUserFilter.setEducation(mSingleDatas[mSingleWheel.getCurrentItem()] + "以上");
                    }
                    else
                    {
                        view.setText(mSingleDatas[mSingleWheel.getCurrentItem()]);
                        if ("education".equals(field))
                        {
                            mUserFilter.setEducation(mSingleDatas[mSingleWheel.getCurrentItem()]);
                        }
                        else if ("income".equals(field))
                        {
                            // Only income is stored here: an industry is only shown, as the filter has no
                            // industry value.
                            mUserFilter.setIncome(mSingleDatas[mSingleWheel.getCurrentItem()]);
                        }
                    }

                    mDialogLayout.removeAllViews();
                }
            });

            mCancelBtn.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    mDialogLayout.removeAllViews();
                }
            });

            mDialogLayout.addView(wheelView);
        }
    }

    /**
     * Industry then job picker; confirming only writes the job name into the row and leaves
     * mUserFilter unchanged.
     */
    public void showIndustryWheel(View layout)
    {
        final TextView view = (TextView) layout.findViewWithTag("fieldvalue");
        View wheelView = getLayoutInflater().inflate(R.layout.wheel_item, mDialogLayout, false);
        mIndustry = (WheelView) wheelView.findViewById(R.id.wheel1);
        mJob = (WheelView) wheelView.findViewById(R.id.wheel2);
        mConfimBtn = (TextView) wheelView.findViewById(R.id.confirm);
        mCancelBtn = (TextView) wheelView.findViewById(R.id.cancel);

        // Job arrays are keyed by industry name, so updateJobs and onChanged look them up through
        // mCurrentIndustryName.
        initIndustryDatas();
        mIndustry.setViewAdapter(new ArrayWheelAdapter<String>(this, mIndustryDatas));
        mIndustry.addChangingListener(this);
        mJob.addChangingListener(this);

        mIndustry.setVisibleItems(8);
        mJob.setVisibleItems(8);

        // Loads the job wheel for the industry wheel's starting item and sets mCurrentJobName, so
        // confirming straight away shows that first job.
        updateJobs();

        mConfimBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                view.setText(mCurrentJobName);
                mDialogLayout.removeAllViews();
            }
        });

        mCancelBtn.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                mDialogLayout.removeAllViews();
            }
        });

        mDialogLayout.addView(wheelView);
    }

    /**
     * Builds province names in list order and maps each name to its city names; when two provinces
     * share a name, the later one's cities replace the earlier entry.
     */
    private void initCityDatas()
    {
        // Assumes the shared public data has already been loaded into the application object.
        List<City> provinces = AppApplication.mPublicData.getD_CITY();
        mProvinceDatas = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++)
        {
            City province = provinces.get(i);
            // 遍历所有省的数据
            mProvinceDatas[i] = province.getName();
            List<City> cities = province.getCities();
            String[] mCitiesDatas = new String[cities.size()];
            for (int j = 0; j < cities.size(); j++)
            {
                // 遍历省下面的所有市的数据
                mCitiesDatas[j] = cities.get(j).getName();
            }
            // 将市的数据以省为key与集合形成map集合映射关系并装入到map集合中
            mCitisDatasMap.put(province.getName(), mCitiesDatas);
        }
    }

    /**
     * Builds the min-height labels: "不限" first, then one per centimetre from min to max inclusive,
     * hence max - min + 2 items.
     */
    private void initHeightDatas()
    {
        int min = AppApplication.mPublicData.getD_OPT_SEL().getHeight().getMin();
        int max = AppApplication.mPublicData.getD_OPT_SEL().getHeight().getMax();
        // Example: min 150, max 152 gives ["不限", "150cm", "151cm", "152cm"].
        mHeightDatas = new String[max - min + 2];
        mHeightDatas[0] = "不限";
        for (int i = 1; i < mHeightDatas.length; i++)
        {
            mHeightDatas[i] = (min + i - 1) + "cm";
        }
        // Picking "不限" as the minimum offers the whole list, "不限" included, on the max wheel.
        mHeightDatasMap.put(mHeightDatas[0], mHeightDatas);
        for (int i = 1; i < mHeightDatas.length; i++)
        {
            // For a minimum at index i, the max list is "不限" plus that value and every higher one;
            // in the example, "151cm" maps to ["不限", "151cm", "152cm"].
            String[] maxHeiht = new String[mHeightDatas.length - i + 1];
            maxHeiht[0] = "不限";
            for (int j = 1; j < mHeightDatas.length - i + 1; j++)
            {
                maxHeiht[j] = mHeightDatas[i + j - 1];
            }
            mHeightDatasMap.put(mHeightDatas[i], maxHeiht);
        }
    }

    /**
     * Same construction as initHeightDatas, with the suffix "岁"; for example, min 18 and max 20
     * give ["不限", "18岁", "19岁", "20岁"], and "19岁" maps to ["不限", "19岁", "20岁"].
     */
    private void initAgeDatas()
    {
        int min = AppApplication.mPublicData.getD_OPT_SEL().getAge().getMin();
        int max = AppApplication.mPublicData.getD_OPT_SEL().getAge().getMax();
        mAgeDatas = new String[max - min + 2];
        mAgeDatas[0] = "不限";
        for (int i = 1; i < mAgeDatas.length; i++)
        {
            mAgeDatas[i] = (min + i - 1) + "岁";
        }
        mAgeDatasMap.put(mAgeDatas[0], mAgeDatas);
        for (int i = 1; i < mAgeDatas.length; i++)
        {
            String[] maxHeiht = new String[mAgeDatas.length - i + 1];
            maxHeiht[0] = "不限";
            for (int j = 1; j < mAgeDatas.length - i + 1; j++)
            {
                maxHeiht[j] = mAgeDatas[i + j - 1];
            }
            mAgeDatasMap.put(mAgeDatas[i], maxHeiht);
        }
    }

    /**
     * Mirrors initCityDatas for industries and their sub-lists, with industry names as the map
     * keys.
     */
    private void initIndustryDatas()
    {
        List<DIndustryResult.D_Industry> industrys = AppApplication.mIndustry.getData().getD_INDUSTRY();
        mIndustryDatas = new String[industrys.size()];
        for (int i = 0; i < industrys.size(); i++)
        {
            DIndustryResult.D_Industry industry = industrys.get(i);
            // 遍历所有行业的数据
            mIndustryDatas[i] = industry.getName();
            List<DIndustryResult.Sublist> jobs = industry.getSublist();
            String[] mJobDatas = new String[jobs.size()];
            for (int j = 0; j < jobs.size(); j++)
            {
                // 遍历行业下面的所有职业的数据
                mJobDatas[j] = jobs.get(j).getName();
            }
            // 将职业的数据以行业为key装入到map集合中
            mIndustryDatasMap.put(industry.getName(), mJobDatas);
        }
    }

    /**
     * One handler serves every wheel; a first wheel rebuilds its dependent wheel, and a second
     * wheel only refreshes its current label.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        if (wheel == mProvince)
        {
            updateCities();
        }
        else if (wheel == mCity)
        {
            // Reads from the array the city wheel currently shows, which updateCities also puts in
            // the map, so index and array stay in step.
            int cCurrent = mCity.getCurrentItem();
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
        }
        else if (wheel == mIndustry)
        {
            updateJobs();
        }
        else if (wheel == mJob)
        {
            int jCurrent = mJob.getCurrentItem();
            mCurrentJobName = mIndustryDatasMap.get(mCurrentIndustryName)[jCurrent];
        }
        else if (wheel == mMinHeight)
        {
            updateHeight();
        }
        else if (wheel == mMaxHeight)
        {
            int hCurrent = mMaxHeight.getCurrentItem();
            mCurrentMaxHeight = mHeightDatasMap.get(mCurrentMinHeight)[hCurrent];
        }
        else if (wheel == mMinAge)
        {
            updateAge();
        }
        else if (wheel == mMaxAge)
        {
            int hCurrent = mMaxAge.getCurrentItem();
            mCurrentMaxAge = mAgeDatasMap.get(mCurrentMinAge)[hCurrent];
        }
    }

    /**
     * Resets the city wheel to its first item whenever the province changes, so the city name
     * always belongs to the shown province.
     */
    private void updateCities()
    {
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province without an entry or cities shows a single blank item on the city wheel.
        if (cities == null || cities.length == 0)
        {
            cities = new String[] {
                ""
            };
            // The placeholder is put in the map so later lookups by province name find the same
            // array the wheel displays.
            mCitisDatasMap.put(mCurrentProviceName, cities);
        }
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCity.setCurrentItem(0);
        int cCurrent = mCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
    }

    /**
     * Same as updateCities, for the industry and job wheels; a job-less industry gets one blank
     * job.
     */
    private void updateJobs()
    {
        int iCurrent = mIndustry.getCurrentItem();
        mCurrentIndustryName = mIndustryDatas[iCurrent];
        String[] jobs = mIndustryDatasMap.get(mCurrentIndustryName);
        if (jobs == null || jobs.length == 0)
        {
            jobs = new String[] {
                ""
            };
            mIndustryDatasMap.put(mCurrentIndustryName, jobs);
        }
        mJob.setViewAdapter(new ArrayWheelAdapter<String>(this, jobs));
        mJob.setCurrentItem(0);
        int jCurrent = mJob.getCurrentItem();
        mCurrentJobName = mIndustryDatasMap.get(mCurrentIndustryName)[jCurrent];
    }

    /**
     * Rebuilds the max wheel from the chosen minimum and resets it to item 0, which is always "不限"
     * for a mapped minimum.
     */
    private void updateHeight()
    {
        int hCurrent = mMinHeight.getCurrentItem();
        mCurrentMinHeight = mHeightDatas[hCurrent];
        String[] maxHeight = mHeightDatasMap.get(mCurrentMinHeight);
        if (maxHeight == null)
        {
            maxHeight = new String[] {
                ""
            };
        }
        mMaxHeight.setViewAdapter(new ArrayWheelAdapter<String>(this, maxHeight));
        mMaxHeight.setCurrentItem(0);
        int mCurrent = mMaxHeight.getCurrentItem();
        mCurrentMaxHeight = mHeightDatasMap.get(mCurrentMinHeight)[mCurrent];
    }

    /**
     * Age counterpart of updateHeight; after any minimum change, the maximum reads "不限" until the
     * max wheel is moved.
     */
    private void updateAge()
    {
        int hCurrent = mMinAge.getCurrentItem();
        mCurrentMinAge = mAgeDatas[hCurrent];
        String[] maxAge = mAgeDatasMap.get(mCurrentMinAge);
        if (maxAge == null)
        {
            maxAge = new String[] {
                ""
            };
        }
        mMaxAge.setViewAdapter(new ArrayWheelAdapter<String>(this, maxAge));
        mMaxAge.setCurrentItem(0);
        int mCurrent = mMaxAge.getCurrentItem();
        mCurrentMaxAge = mAgeDatasMap.get(mCurrentMinAge)[mCurrent];
    }
}

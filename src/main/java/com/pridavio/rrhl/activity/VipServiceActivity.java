/*
 * Shows two pages of VIP service information in a ViewPager, switched by swiping or by two tab
 * images. The first page's button opens PayForVipActivity. The second page's button asks for
 * confirmation in a dialog and then places a phone call. Both pages are inflated once and kept in
 * mViews, whose order sets the page positions that the adapter and tab handlers rely on. Tab
 * selection and the current page are kept in step both ways: tab clicks move the pager, and page
 * changes update the tabs.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class VipServiceActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private ImageView mFirstBtn, mSecondBtn;
    private ViewPager mPager;
    
    /**
     * Pages in display order. Both are added before the adapter is set, so getCount reports two
     * from the start.
     */
    private List<View> mViews = new ArrayList<View>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_service_layout);
        findViews();
        initViews();
    }
    
    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mFirstBtn = (ImageView) findViewById(R.id.first_btn);
        mSecondBtn = (ImageView) findViewById(R.id.second_btn);
        mPager = (ViewPager) findViewById(R.id.pager);
    }
    
    private void initViews() {
        mTitleBar.setTitleText("VIP服务介绍");
        mTitleBar.setLeftBack(this);
        
        View first = getLayoutInflater().inflate(R.layout.vip_up_item,
                null, false);
        ImageView up = (ImageView) first.findViewById(R.id.apply_vip);
        up.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(VipServiceActivity.this, PayForVipActivity.class);
                startActivity(intent);
            }
        });
        
        View second = getLayoutInflater().inflate(R.layout.vip_down_item,
                null, false);
        ImageView down = (ImageView) second.findViewById(R.id.dial);
        down.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Only the positive button dials; the negative one just closes the dialog.
                new AlertDialog.Builder(VipServiceActivity.this).setMessage("400-555-0100")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which Android permits only with the CALL_PHONE
                                // permission.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:400-555-0100"));
                                startActivity(intent);
                            }
                        }).create().show();
            }
        });
        
        // This order makes position 0 the apply page and position 1 the call page, matching the
        // tab indexes used below.
        mViews.add(first);
        mViews.add(second);
        
        mPager.setAdapter(new Adapter());
        
        mFirstBtn.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Does nothing if this tab is already selected; otherwise it selects this tab,
                // clears the other, and shows page 0.
                if (!mFirstBtn.isSelected()) {
                    mFirstBtn.setSelected(true);
                    mSecondBtn.setSelected(false);
                    mPager.setCurrentItem(0);
                }
            }
        });
        
        mSecondBtn.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if (!mSecondBtn.isSelected()) {
                    mFirstBtn.setSelected(false);
                    mSecondBtn.setSelected(true);
                    mPager.setCurrentItem(1);
                }
            }
        });
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Updates the tabs after a swipe. Positions other than 0 and 1 leave them as they
                // are.
                if (position == 0) {
                    mFirstBtn.setSelected(true);
                    mSecondBtn.setSelected(false);
                } else if (position == 1) {
                    mFirstBtn.setSelected(false);
                    mSecondBtn.setSelected(true);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        // Sets the starting state directly, since moving to the page already current does not
        // report a page change.
        mFirstBtn.setSelected(true);
        mSecondBtn.setSelected(false);
        mPager.setCurrentItem(0);
    }
    
    /**
     * Serves the prebuilt views from mViews, attaching and detaching them but never inflating new
     * ones.
     */
    private class Adapter extends PagerAdapter {

        /**
         * Detaches the view for this position; it stays in mViews for the next time the page is
         * needed.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * Attaches the stored view and returns that same view as the page's key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        /**
         * The key is the page view itself, so identity comparison matches a view to its page; the
         * parameter named container is that view.
         */
        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }
        
        /**
         * The base class reports every page as unchanged, so notifyDataSetChanged would not
         * rebuild any page.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}

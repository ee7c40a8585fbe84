/*
 * Shows the details of a restaurant passed in the serializable "RESTAURANT" extra and lets the
 * user confirm it as their choice. onCreate reads the extra and calls findView, which binds the
 * views and installs the confirm button, then calls initView to fill in the text and start image
 * loads through ImageLoader. Confirming returns the restaurant and its address with RESULT_OK. It
 * extends Activity directly rather than BaseActivity.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.data.RestaurantResult;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

public class RestaurantDetailActivity extends Activity {
    private ImageLoader mImageLoader;
    private Context mContext;

    private ImageView mPhoto;
    private TextView mName;
    private ImageView mRating;
    private TextView mMoney;
    private TextView mdistans;
    private TextView mMsg01;
    private TextView mMsg02;
    private TextView mMsg03;
    private TextView mMsg04;
    private TitleBar mTitleBar;

    /**
     * initView dereferences this without a check, so callers must always supply the "RESTAURANT"
     * extra.
     */
    private RestaurantResult.Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diningroom_detailed);

        mContext = this;
        mImageLoader = new ImageLoader(mContext);
        restaurant = (RestaurantResult.Restaurant)getIntent().getSerializableExtra("RESTAURANT");

        findView();

    }

    private void findView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleText("选择餐厅");
        mTitleBar.setLeftBack(this);

        mTitleBar.setRightButton(R.drawable.choose_in, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Reuses the incoming intent as the result, so the caller's original extras come
                // back along with ADDRESS and RESTAURANT.
                Intent data = getIntent();
                data.putExtra("ADDRESS", restaurant.getAddress());
                data.putExtra("RESTAURANT",restaurant);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mPhoto = (ImageView) findViewById(R.id.dg_head);
        mName = (TextView) findViewById(R.id.dg_name);
        mRating = (ImageView) findViewById(R.id.rating_img);
        mMoney = (TextView) findViewById(R.id.dg_money);
        mdistans = (TextView) findViewById(R.id.dg_addressandmsg);
        mMsg01 = (TextView) findViewById(R.id.textView1);
        mMsg02 = (TextView) findViewById(R.id.textView2);
        mMsg03 = (TextView) findViewById(R.id.textView3);
        mMsg04 = (TextView) findViewById(R.id.textView4);

        // initView is called only after every view lookup above, because it writes into those
        // views.
        initView();
    }

    private void initView() {
        // For example, an average price of 50 is shown as "￥ 50/人"; the review count is wrapped
        // the same way.
        mName.setText(restaurant.getName()); // 加载名字
        // 加载价钱
        mMoney.setText("￥ " + restaurant.getAvg_price()
                + "/人");
        // 显示类型
        mdistans.setText(restaurant.getCategory());

        // 加载地址
        mMsg01.setText(restaurant.getAddress());
        // 加载电话
        mMsg02.setText(restaurant.getTelephone());
        // 加载网友点评数
        mMsg03.setText("网友点评（"+restaurant.getReview_count()+")");
        // The recommendation count is fixed text, not taken from the restaurant.
        mMsg04.setText("网友推荐（0)");

        // The rating image is made visible only when a URL exists; otherwise its visibility stays
        // as the layout sets it.
        if (null != restaurant.getRating_img_url()) {
            mRating.setVisibility(View.VISIBLE);
            mImageLoader.loadOtherImage(restaurant.getRating_img_url(), mRating,
                    new ImageLoader.OnLoadListener() {

                        @Override
                        public void onLoad(Bitmap bitmap, View targetView) {
                            // A null bitmap keeps whatever the view already shows; the listener
                            // receives the target view, so the same cast works for both images.
                            if (bitmap != null) {
                                ((ImageView) targetView)
                                        .setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        // Unlike the rating, the photo view's visibility is never changed, whether or not a URL is
        // present.
        if (null != restaurant.getS_photo_url() ) {
            mImageLoader.loadOtherImage(restaurant.getS_photo_url(), mPhoto,
                    new ImageLoader.OnLoadListener() {
                        @Override
                        public void onLoad(Bitmap bitmap, View targetView) {
                            if (bitmap != null) {
                                ((ImageView) targetView)
                                        .setImageBitmap(bitmap);
                            }
                        }
                    });
        }
    }
}

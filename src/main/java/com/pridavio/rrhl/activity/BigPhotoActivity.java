/*
 * Shows a swipeable full-screen gallery. onCreate parses the "photoUrl" extra as a JSON array of
 * image URLs, then gives the ViewPager a PhotoAdapter that reads that array. mPhotos must be set
 * before setAdapter, because the adapter asks for its length right away. Each page is a new
 * ImageView, and its bitmap arrives later through the shared ImageLoader's callback.
 */
package com.pridavio.rrhl.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 大图浏览，一页一张照片
 * 
 */
public class BigPhotoActivity extends BaseActivity {
	private JSONArray mPhotos;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigphoto_layout);
		mImageLoader = new ImageLoader(this);
		try {
			// Text that is not a valid JSON array is caught below and replaced by an empty array,
			// so the pager just has zero pages.
			mPhotos = new JSONArray(getIntent().getStringExtra("photoUrl"));
		} catch (JSONException e) {
			mPhotos = new JSONArray();
		}
		((ViewPager) findViewById(R.id.photo_pager)).setAdapter(new PhotoAdapter());
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPhotos.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BigPhotoActivity.this);
			container.addView(imageView);
			// optString gives "" for an out-of-range or missing entry instead of throwing. The
			// listener ignores a null bitmap, so a failed load leaves the page blank.
			mImageLoader.loadImage(mPhotos.optString(position), imageView, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null) {
						((ImageView) targetView).setImageBitmap(bitmap);
					}
				}
			});
			// The ImageView itself is the page key. That is why isViewFromObject compares by
			// identity and destroyItem casts the key back to a View to remove it.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
	}
}

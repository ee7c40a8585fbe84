/*
 * Shows an avatar image with its corners rounded on a ring background that depends on gender,
 * inside a layout inflated into this view. Every constructor runs initViews, which caches the
 * inner ImageView that all setters then change. A setter pads that view by a border given in dp so
 * the background shows around the image, then picks the background drawable. It then rounds the
 * bitmap through BitmapUtils.roundCorner with half its height as radius. Remote images go through
 * ImageLoader, whose listener applies the same rounding once a bitmap arrives; toRoundBitmap is a
 * separate helper that crops to a centred square and masks it to a circle.
 */
package com.pridavio.rrhl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.util.BitmapUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.ImageLoader;

public class AvatarImageView extends FrameLayout {

	private Context mContext;
	private FrameLayout mBaseLayout;
	private ImageView mAvaterView;
	private ImageLoader mImageLoader;
	
	public AvatarImageView(Context context) {
		super(context);
		initViews(context);
	}
	
	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		mContext = context;
		mImageLoader = new ImageLoader(context);
		
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// mBaseLayout is this view itself and findViewById searches the inflated children.
		mBaseLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.avater_layout, this);
		mAvaterView = (ImageView) mBaseLayout.findViewById(R.id.avater_view);
	}
	
	public void setAvatarImage(String gender, int frameSize, String imageUrl) {
		// frameSize is in dp and is turned into pixels here; the same value pads all four sides,
		// so the image shrinks by twice the border in each dimension.
		int borderSize = DensityUtils.dp2px(mContext, frameSize);
    	mAvaterView.setPadding(borderSize, borderSize, borderSize, borderSize);
		mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
    	// Only the exact string "男" selects avatar_male_bg; any other non-null value, including an
    	// empty string, selects avatar_famale_bg, and null falls back to avatar_male_bg.
    	if (gender != null) {
			if (gender.equals("男")) {
				mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
			} else {
				mAvaterView.setBackgroundResource(R.drawable.avatar_famale_bg);
			}
		} else {
			mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
		}
		// A null URL still applies the padding and background but leaves the current image
		// untouched.
		if (imageUrl != null) {
			mImageLoader.loadImage(imageUrl, mAvaterView, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					// A failed load gives a null bitmap and keeps the previous image; for a 120 px
					// tall bitmap the corner radius is 60, which makes a square bitmap fully
					// circular.
					if (bitmap != null) {
						 ((ImageView) targetView).setImageBitmap(BitmapUtils.roundCorner(bitmap, bitmap.getHeight() / 2));
					}
				}
			});
		}
	}
	
	public void setAvatarBitmap(String gender, int frameSize, Bitmap bitmap) {
		int borderSize = DensityUtils.dp2px(mContext, frameSize);
    	mAvaterView.setPadding(borderSize, borderSize, borderSize, borderSize);
    	if (gender != null) {
			if (gender.equals("男")) {
				mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
			} else {
				mAvaterView.setBackgroundResource(R.drawable.avatar_famale_bg);
			}
		} else {
			mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
		}
		if (bitmap != null) {
			mAvaterView.setImageBitmap(BitmapUtils.roundCorner(bitmap, bitmap.getHeight() / 2));
		}
	}
	
	/**
	 * Changes only the image and keeps the padding and background from an earlier call.
	 */
	public void setAvatarBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			mAvaterView.setImageBitmap(BitmapUtils.roundCorner(bitmap, bitmap.getHeight() / 2));
		}
	}
	
	public void setAvatarGender(String gender) {
		if (gender != null) {
			if (gender.equals("男")) {
				mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
			} else {
				mAvaterView.setBackgroundResource(R.drawable.avatar_famale_bg);
			}
		} else {
			mAvaterView.setBackgroundResource(R.drawable.avatar_male_bg);
		}
	}
	
	/**
	 * Gives callers direct access to the inner view, so changes made through it bypass the
	 * rounding and background logic here.
	 */
	public ImageView getmAvaterView() {
		return mAvaterView;
	}
	
	/**
	 * 转换图片成圆形
	 * 
	 * @param bitmap 传入Bitmap对象
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int r;
		// r is the shorter side: a 200x100 bitmap gives r = 100.
		if (width > height) {
			r = height;
		} else {
			r = width;
		}
		
		Bitmap backgroundBmp = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔无锯齿
		
		RectF rect = new RectF(0.0F, 0.0F, r, r);
		// Draws an opaque circle of radius r/2 as the mask; the later SRC_IN draw keeps bitmap
		// pixels only where this mask is, leaving the corners transparent.
		canvas.drawRoundRect(rect, r / 2, r / 2, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
		// 取图片中间的正方形画进圆里，不压扁
		Rect src = new Rect((width - r) / 2, (height - r) / 2, (width + r) / 2, (height + r) / 2);
		// For 200x100, src is (50, 0, 150, 100), the centred 100x100 square, drawn 1:1 into the
		// r-by-r mask.
		canvas.drawBitmap(bitmap, src, rect, paint);
		
		return backgroundBmp;
	}
}

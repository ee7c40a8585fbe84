/*
 * A screen where the user shakes the device to try to win gold coins from the server, can buy
 * extra shake attempts, and can open a shake invite. When the view is created it fetches the
 * remaining count, wires the buttons and builds a ShakeUtils whose listener starts a ShakeTask
 * only while no shake is in progress; onResume and onPause forward to that ShakeUtils. Each of the
 * three AsyncTasks turns a token-bearing param into JSON, passes it through CommonUtils.appEncrypt
 * and posts it, then decrypts and parses the reply. On the success rcode each task updates
 * mRemindNum and the count label on the UI thread. One Handler drives two timed jobs: message 1
 * swaps the hint text whenever the hint animation ends or repeats, and message 2 hides the result
 * panel.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.ShakeInviteActivity;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BuyShakeCountParam;
import com.pridavio.rrhl.http.data.BuyShakeCountResult;
import com.pridavio.rrhl.http.data.ShakeCountParam;
import com.pridavio.rrhl.http.data.ShakeCountResult;
import com.pridavio.rrhl.http.data.ShakeParam;
import com.pridavio.rrhl.http.data.ShakeResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ShakeUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;

public class ShakeFragment extends BaseFragment implements Animation.AnimationListener
{
	private MenuActivity mMenuActivity;
	private TextView mCountText;
	private ImageView mBuyCountBtn;
	private ImageView mInviteShakeBtn;
	private RelativeLayout mShakeReusltLayout;
	private TextView mShakeResultTitle;
	private TextView mShakeResultText;
	private ImageView mResultYesImage;
	private ImageView mResultNoImage;
	private TextView mShakeNextBtn;
	/**
	 * Remaining shakes as last reported by the server; all three task callbacks write it and the
	 * invite button reads it. It stays 0 until GetShakeCountTask returns, so invites are refused
	 * until then.
	 */
	private int mRemindNum;

	private ShakeUtils mShakeUtils = null;
	private TextView tv_hint1;
	private Animation animation;
	/**
	 * Built while the fragment instance is constructed, so AppApplication.mPublicData must already
	 * be loaded by then.
	 */
	private String hint1 = "邀请好友成功注册获得金币" + AppApplication.mPublicData.getD_SYS_OPTION().getPrice_invite_user() + "枚！";
	private String hint2 = "每日首次分享至朋友圈或微博即刻各获得"+ AppApplication.mPublicData.getD_SYS_OPTION().getGive_num_one_day_share() + "金币！";

	private String[] text = { hint1, hint2 };
	/**
	 * Starts at 1, so the first handler message raises it to 2 and shows text[0]; after that it
	 * alternates text[1], text[0] and so on.
	 */
	private int count = 1;

	@Override
	public void onAttach(Activity activity)
	{
		// The host must be a MenuActivity, or this cast throws ClassCastException.
		mMenuActivity = (MenuActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.shake_layout, container, false);

		findViews(view);
		// Runs after findViews because it sets listeners on the views that findViews looks up.
		initViews();

		return view;
	}

	private void findViews(View view)
	{
		mCountText = (TextView) view.findViewById(R.id.shake_count);
		mBuyCountBtn = (ImageView) view.findViewById(R.id.shake_buy);
		mInviteShakeBtn = (ImageView) view.findViewById(R.id.shake_invite);

		mShakeReusltLayout = (RelativeLayout) view
				.findViewById(R.id.shake_result_layout);
		mShakeResultTitle = (TextView) view.findViewById(R.id.result_title);
		mShakeResultText = (TextView) view.findViewById(R.id.result_text);
		mResultYesImage = (ImageView) view.findViewById(R.id.result_yes_image);
		mResultNoImage = (ImageView) view.findViewById(R.id.result_no_image);
		mShakeNextBtn = (TextView) view.findViewById(R.id.shake_next_btn);
		tv_hint1 = (TextView) view.findViewById(R.id.tv_hint1);
		tv_hint1.setText(hint1);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Loaded on every start with this fragment as listener, so the hint cycle restarts each
		// time the fragment becomes visible again.
		animation = AnimationUtils.loadAnimation(mMenuActivity, R.anim.text_anim);
		animation.setAnimationListener(this);
		tv_hint1.startAnimation(animation);
	}

	private void initViews()
	{
		new GetShakeCountTask().execute();
		mShakeNextBtn.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				hideShakeResult();
			}
		});
		
		mBuyCountBtn.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// 创建EditText对象
				final EditText editText = new EditText(mMenuActivity);
				editText.setHint("请输入要购买的数量");
				editText.setHintTextColor(getResources().getColor(R.color.ad_text));
				editText.setTextColor(getResources().getColor(R.color.black));
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				new AlertDialog.Builder(mMenuActivity).setTitle("购买数量").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						int buyCount;
						try
						{
							// Digits-only input, for example "3", becomes 3 and is passed to
							// BuyCountTask as its single parameter.
							buyCount = Integer.parseInt(editText.getText().toString());
						}
						catch (NumberFormatException e)
						{
							// empty or out-of-range input: nothing to buy
							return;
						}
						new BuyCountTask().execute(buyCount);
					}
				}).setNegativeButton("取消", null).show();

			}
		});

		mInviteShakeBtn.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				// The check uses the cached count and does not ask the server.
				if (mRemindNum <= 0)
				{
					ToastUtil.show(mMenuActivity, "您今天的摇一摇次数已经用完，不能再发起摇一摇邀请。");
					return;
				}
				Intent intent = new Intent(mMenuActivity, ShakeInviteActivity.class);
				startActivity(intent);
			}
		});

		initShakeUtils();
	}

	private void initShakeUtils()
	{
		mShakeUtils = new ShakeUtils(mMenuActivity);
		mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener()
		{

			@Override
			public void onShake()
			{
				// ShakeTask sets the flag in onPreExecute and clears it in onPostExecute, so
				// further shake events during the one-second delay and the request start no second
				// task.
				if (!mShakeUtils.isShaking())
				{
					new ShakeTask().execute();
				}
			}
		});
	}

	private void showShakeResult(int goldNum, int remainNum)
	{
		mShakeReusltLayout.setVisibility(View.VISIBLE);

		// A goldNum of zero or less shows the no-win panel together with the remaining count.
		if (goldNum > 0)
		{
			mShakeResultTitle.setText("恭喜您！");
			mShakeResultText.setText("您今天手气真好，获得" + goldNum + "个金币。");
			mResultYesImage.setVisibility(View.VISIBLE);
			mResultNoImage.setVisibility(View.GONE);
		}
		else
		{
			mShakeResultTitle.setText("很遗憾");
			mShakeResultText.setText("未获得金币，您今天还有" + remainNum + "次机会。");
			mResultYesImage.setVisibility(View.GONE);
			mResultNoImage.setVisibility(View.VISIBLE);
		}
		// hide the result after two seconds
		handler.removeMessages(2);
		// A pending hide is cleared first, so a quick second result still stays up the full 2000
		// ms instead of vanishing when the earlier timer fires.
		handler.sendEmptyMessageDelayed(2, 2000);
	}

	private void hideShakeResult()
	{
		mShakeReusltLayout.setVisibility(View.GONE);
	}

	private void playShakeSound()
	{
		try
		{
			// A new player is made for each shake and frees itself in its completion listener once
			// the sound has finished.
			MediaPlayer mp = MediaPlayer.create(mMenuActivity, R.raw.shake);
			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.reset();
					mp.release();
				}
			});
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Relies on mShakeUtils having been built in initViews during view creation.
		mShakeUtils.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mShakeUtils.onPause();
	}

	private class GetShakeCountTask extends AsyncTask<Void, Void, ShakeCountResult>
	{
		@Override
		protected ShakeCountResult doInBackground(Void... params)
		{
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);

			ShakeCountParam param = new ShakeCountParam();
			param.setToken(AppApplication.mUserInfo.getToken());

			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute("http://203.0.113.10:42802/App/Play/shake_count", request);

			if (responseStr != null)
			{
				// A null response means the request failed; onPostExecute treats it like a missing
				// rcode and shows err_net.
				return new Gson().fromJson(CommonUtils.appDecrypt(responseStr), ShakeCountResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ShakeCountResult result)
		{
			super.onPostExecute(result);
			if (result != null && result.getRcode() != null)
			{
				// On the success rcode the count is applied; otherwise the server's rdesc is shown
				// as a toast, if there is one.
				if ("000000".equals(result.getRcode()))
				{
					mRemindNum = result.getData().getRemain_count();
					mCountText.setText("摇一摇，试试今天手气好不好（" + mRemindNum + "次）");
				}
				else
				{
					if (result.getRdesc() != null)
					{
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}
			else // 连接服务失败，提示错误
			{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
	}
	
	private class BuyCountTask extends AsyncTask<Integer, Void, BuyShakeCountResult>
	{
		@Override
		protected BuyShakeCountResult doInBackground(Integer... params)
		{
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);

			BuyShakeCountParam param = new BuyShakeCountParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			// The count parsed in the purchase dialog.
			param.setCount(params[0]);
			
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute("http://203.0.113.10:42802/App/Play/pay_shake_num", request);

			if (responseStr != null)
			{
				return new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BuyShakeCountResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BuyShakeCountResult result)
		{
			super.onPostExecute(result);
			if (result != null && result.getRcode() != null)
			{
				if ("000000".equals(result.getRcode()))
				{
					// The server returns the new total of remaining shakes after the purchase, not
					// the number added.
					mRemindNum = result.getData().getRemain_count();
					mCountText.setText("摇一摇，试试今天手气好不好（" + result.getData().getRemain_count() + "次）");
					ToastUtil.show(mMenuActivity, "购买成功");
				}
				else
				{
					if (result.getRdesc() != null)
					{
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}
			else // 连接服务失败，提示错误
			{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
	}

	private class ShakeTask extends AsyncTask<Void, Void, ShakeResult>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the flag is already set
			// before the next shake event can be handled.
			mShakeUtils.setShaking(true);
			hideShakeResult();
			playShakeSound();
		}

		@Override
		protected ShakeResult doInBackground(Void... params)
		{
			try
			{
				// The one-second pause lets the shake sound play before the request goes out; an
				// interruption is logged and the request still proceeds.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);

			ShakeParam param = new ShakeParam();
			param.setToken(AppApplication.mUserInfo.getToken());

			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute("http://203.0.113.10:42802/App/Play/send_shake", request);

			if (responseStr != null)
			{
				return new Gson().fromJson(CommonUtils.appDecrypt(responseStr), ShakeResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ShakeResult result)
		{
			super.onPostExecute(result);
			// The flag is cleared before the result is checked, so a failed request still allows
			// shaking again.
			mShakeUtils.setShaking(false);

			if (result != null && result.getRcode() != null)
			{
				if ("000000".equals(result.getRcode()))
				{
					// The panel takes its remaining count straight from the response, before
					// mRemindNum is updated.
					showShakeResult(result.getData().getGold_num(), result
							.getData().getRemain_num());
					mRemindNum = result.getData().getRemain_num();
					mCountText.setText("摇一摇，试试今天手气好不好（"
							+ result.getData().getRemain_num() + "次）");
				}
				else
				{
					if (result.getRdesc() != null)
					{
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}
			else // 连接服务失败，提示错误
			{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Each end of the hint animation triggers the next text swap.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		handler.sendEmptyMessage(1);
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				count++;
				tv_hint1.setText(text[count % 2]);
				tv_hint1.startAnimation(animation);
			}
			else if (msg.what == 2)
			{
				// Has the same effect as hideShakeResult and is used as the delayed auto-hide.
				mShakeReusltLayout.setVisibility(View.GONE);
			}
		};
	};

}

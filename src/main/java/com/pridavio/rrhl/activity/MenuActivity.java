/*
 * Hosts the main tab screen: five bottom tabs each map to a fragment shown in one container, and
 * the title bar is reconfigured for whichever tab is active. switchModule detaches the fragment
 * under mCurrentfragmentTag, then attaches or creates the target fragment, tagged "fragment" plus
 * the tab's view id. setSelecteModule then updates the highlights and title. The starting tab
 * comes from the "module" intent extra. A local "SHAKE_RECV_OK" broadcast clicks the shake tab,
 * and two back presses within two seconds end the app.
 */
package com.pridavio.rrhl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.fragment.DiscoveryFragment;
import com.pridavio.rrhl.fragment.MeetFragment;
import com.pridavio.rrhl.fragment.MessageFragment;
import com.pridavio.rrhl.fragment.MineFragment;
import com.pridavio.rrhl.fragment.ShakeFragment;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

public class MenuActivity extends ShareBaseActivity {

	private FragmentManager mFragmentManager;

	private TitleBar mTitleBar;

	private LinearLayout mMeetLayout;
	private LinearLayout mMessageLayout;
	private LinearLayout mDiscoveryLayout;
	private LinearLayout mShakeLayout;
	private LinearLayout mMineLayout;

	private ImageView mMeetImage;
	private ImageView mMessageImage;
	private ImageView mDiscoveryImage;
	private ImageView mShakeImage;
	private ImageView mMineImage;

	private TextView mMeetText;
	private TextView mMessageText;
	private TextView mDiscoveryText;
	private TextView mShakeText;
	private TextView mMineText;

	private LinearLayout tabLinear;

	private ShakeFragment mShakeFragment;

	/**
	 * Tag of the attached fragment. It is empty before the first switch, so that lookup finds
	 * nothing to detach.
	 */
	private String mCurrentfragmentTag = "";

	/**
	 * Time of the last back press that showed the exit warning.
	 */
	private long mExitTime;

	/**
	 * View id of the selected tab layout; these layout ids double as module ids throughout.
	 */
	private int mSelectedModule;

	private BroadcastReceiver mReciveShakeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);

		mFragmentManager = getSupportFragmentManager();

		// Publishes this activity through a static field on AppApplication.
		AppApplication.mActivity = this;

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		mReciveShakeReceiver = new RecviceShakeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SHAKE_RECV_OK");

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReciveShakeReceiver, intentFilter);

		findViews();
		initViews();

		// Falls back to the meet tab when the extra is absent.
		mSelectedModule = getIntent().getIntExtra("module", R.id.module_meet);
		switchModule(mSelectedModule, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mReciveShakeReceiver);
	}

	@Override
	public void onBackPressed() {
		// For example, a first press at time t stores t and warns. A second press at t+1500 ms
		// falls within 2000 ms and calls AppApplication.finish(). A press at t+2500 ms instead
		// warns again and restarts the window.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			mExitTime = System.currentTimeMillis();
			Toast.makeText(MenuActivity.this, R.string.warn_exit_msg,
					Toast.LENGTH_SHORT).show();
		} else {
			AppApplication.finish();
		}
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);

		mMeetLayout = (LinearLayout) findViewById(R.id.module_meet);
		mMessageLayout = (LinearLayout) findViewById(R.id.module_message);
		mDiscoveryLayout = (LinearLayout) findViewById(R.id.module_discovery);
		mShakeLayout = (LinearLayout) findViewById(R.id.module_shake);
		mMineLayout = (LinearLayout) findViewById(R.id.module_mine);

		mMeetImage = (ImageView) findViewById(R.id.meet_image);
		mMessageImage = (ImageView) findViewById(R.id.message_image);
		mDiscoveryImage = (ImageView) findViewById(R.id.discovery_image);
		mShakeImage = (ImageView) findViewById(R.id.shake_iamge);
		mMineImage = (ImageView) findViewById(R.id.mine_image);

		mMeetText = (TextView) findViewById(R.id.meet_text);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mDiscoveryText = (TextView) findViewById(R.id.discovery_text);
		mShakeText = (TextView) findViewById(R.id.shake_text);
		mMineText = (TextView) findViewById(R.id.mine_text);

		tabLinear = (LinearLayout) findViewById(R.id.module_select_layout);
	}

	private void initViews() {
		mMeetLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// Tapping the already selected tab does nothing, because each layout's id equals
				// its module id.
				if (v.getId() != mSelectedModule)
					switchModule(R.id.module_meet, mSelectedModule);
			}
		});

		mMessageLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedModule)
					switchModule(R.id.module_message, mSelectedModule);
			}
		});

		mDiscoveryLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedModule)
					switchModule(R.id.module_discovery, mSelectedModule);
			}
		});

		mShakeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedModule)
					switchModule(R.id.module_shake, mSelectedModule);
			}
		});

		mMineLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (v.getId() != mSelectedModule)
					switchModule(R.id.module_mine, mSelectedModule);
			}
		});

	}

	public void switchModule(int moudleId, int preMoudleId) {
		// The meet tab's tag is "fragment" followed by the integer value of R.id.module_meet, so
		// each tab keeps one fragment instance that is found again by tag.
		String frontTag = "fragment" + moudleId;

		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		Fragment currentFragment = mFragmentManager
				.findFragmentByTag(mCurrentfragmentTag);
		// Detaching rather than removing keeps the fragment in the manager, so a later switch can
		// reattach the same instance.
		if (null != currentFragment) {
			transaction.detach(currentFragment);
		}

		Fragment frontFragment = mFragmentManager.findFragmentByTag(frontTag);
		if (null != frontFragment) {
			transaction.attach(frontFragment);
		} else {
			// The first visit to a tab creates its fragment; an id that makeFragment does not know
			// yields null.
			frontFragment = makeFragment(moudleId);
			transaction.add(R.id.fragment_layout, frontFragment, frontTag);
		}
		mCurrentfragmentTag = frontTag;

		// Commits even after the activity's state is saved, so a switch triggered late, for
		// example by the broadcast, does not throw; such a change can be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();

		// Highlights and title update at once, while the committed transaction is applied
		// asynchronously.
		setSelecteModule(moudleId);
	}

	private Fragment makeFragment(int moudleId) {

		Fragment fragment = null;

		switch (moudleId) {
		case R.id.module_meet:
			fragment = new MeetFragment();
			break;
		case R.id.module_message:
			fragment = new MessageFragment();
			break;
		case R.id.module_discovery:
			fragment = new DiscoveryFragment();
			break;
		case R.id.module_shake:
			// The shake fragment is also kept in a field.
			mShakeFragment = new ShakeFragment();
			fragment = mShakeFragment;
			break;
		case R.id.module_mine:
			fragment = new MineFragment();
			break;
		default:
			break;
		}

		return fragment;
	}

	private void setSelecteModule(int moudleId) {
		mSelectedModule = moudleId;

		// All five setters first run with false, and each rewrites the title bar regardless of
		// state. The later call with true for the chosen tab therefore decides the final title and
		// buttons. For an unknown id, the mine tab's title from this clearing pass remains.
		setMeetModuletate(false);
		setMessageModuletate(false);
		setDiscoveryModuletate(false);
		setShakeModuletate(false);
		setMineModuletate(false);

		switch (moudleId) {
		case R.id.module_meet:
			setMeetModuletate(true);
			break;
		case R.id.module_message:
			setMessageModuletate(true);
			break;
		case R.id.module_discovery:
			setDiscoveryModuletate(true);
			break;
		case R.id.module_shake:
			setShakeModuletate(true);
			break;
		case R.id.module_mine:
			setMineModuletate(true);
			break;
		default:
			break;
		}
	}

	private void setMeetModuletate(boolean state) {
		mMeetImage.setSelected(state);
		mMeetText.setSelected(state);
		mTitleBar.setTitleText(R.string.meet);

		// Only meet installs both title buttons; the other tabs hide or replace them, so every
		// switch must reapply them through the selected tab's setter.
		mTitleBar.setLeftButton(R.drawable.title_vip, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(MenuActivity.this, VipServiceActivity.class);
				startActivity(intent);
			}
		});
		
		mTitleBar.setRightButton(R.drawable.title_search,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						Intent intent = new Intent(MenuActivity.this,
								UserSearchActivity.class);
						startActivity(intent);
					}
				});
	}

	private void setMessageModuletate(boolean state) {
		mMessageImage.setSelected(state);
		mMessageText.setSelected(state);
		mTitleBar.setTitleText(R.string.message);
		mTitleBar.hideLeft();
		mTitleBar.hideRight();
	}

	private void setDiscoveryModuletate(boolean state) {
		mDiscoveryImage.setSelected(state);
		mDiscoveryText.setSelected(state);
		mTitleBar.setTitleText(R.string.discovery);
		mTitleBar.hideLeft();
		mTitleBar.hideRight();
	}

	private void setShakeModuletate(boolean state) {
		mShakeImage.setSelected(state);
		mShakeText.setSelected(state);
		mTitleBar.setTitleText(R.string.shake);
		// Shake hides the left button but replaces the right one with a share button.
		mTitleBar.hideLeft();

		mTitleBar.setRightButton(R.drawable.share_btn,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// Shares a fixed title, text, page link and icon link through doShare,
						// with null as the last argument.
						doShare("人人婚猎 -- 摇钱树", "快来人人婚猎APP玩摇金币吧~",
								"http://203.0.113.10:42802/home/app2/index",
								"http://203.0.113.10:42802/Uploads/system/icon.png", null);
					}
				});
	}

	private void setMineModuletate(boolean state) {
		mMineImage.setSelected(state);
		mMineText.setSelected(state);
		mTitleBar.setTitleText(R.string.mine);
		mTitleBar.hideLeft();
		mTitleBar.hideRight();
	}

	/**
	 * Shows or hides the whole bottom tab bar. Passing true uses GONE, so the fragment container
	 * can take the freed space.
	 */
	public void setHintTab(boolean isHint) {
		if (isHint) {
			tabLinear.setVisibility(View.GONE);
		} else {
			tabLinear.setVisibility(View.VISIBLE);
		}
	}

	private class RecviceShakeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires the shake tab's click listener rather than calling switchModule directly, so
			// the same-tab check applies.
			mShakeLayout.performClick();
		}

	}

}

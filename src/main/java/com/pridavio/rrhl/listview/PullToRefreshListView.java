package com.pridavio.rrhl.listview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavio.rrhl.R;

/**
 * 可下拉刷新、上拉加载更多的 ListView。加载头部作为 ListView 的第一个 header 加入，
 * 所以列表项的 position 比数据下标大 1；加载底部作为 footer 加入。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private View mHeaderContent;
	private TextView mHeaderText;
	private TextView mHeaderSubText;

	private View mFooterContent;
	private TextView mFooterText;
	private TextView mFooterSubText;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_to_refresh_header, lv, false);
		mHeaderContent = header.findViewById(R.id.pull_to_refresh_content);
		mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mHeaderSubText = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
		lv.addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pull_to_refresh_header, lv, false);
		mFooterContent = footer.findViewById(R.id.pull_to_refresh_content);
		mFooterText = (TextView) footer.findViewById(R.id.pull_to_refresh_text);
		mFooterSubText = (TextView) footer.findViewById(R.id.pull_to_refresh_sub_text);
		lv.addFooterView(footer, null, false);
		return lv;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0) {
			return true;
		}
		// 收起的头部高度为 0，可能不算可见，所以第一项可见也算到顶
		return lv.getFirstVisiblePosition() <= 1 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int childCount = lv.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// 收起的底部高度为 0，可能不算可见，所以最后一项可见也算到底
		return lv.getLastVisiblePosition() >= lv.getCount() - 2
				&& lv.getChildAt(childCount - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected void onPull(Mode pullMode, boolean releaseToRefresh) {
		if (pullMode == Mode.PULL_FROM_START) {
			mHeaderText.setText(releaseToRefresh ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			mHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setText(releaseToRefresh ? R.string.pull_to_refresh_from_bottom_release_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRefreshingShown(Mode refreshMode) {
		if (refreshMode == Mode.PULL_FROM_START) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			mHeaderContent.setVisibility(View.VISIBLE);
			getRefreshableView().setSelection(0);
		} else {
			mFooterText.setText(R.string.pull_to_refresh_refreshing_label);
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onReset() {
		mHeaderContent.setVisibility(View.GONE);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	protected void setLastUpdatedLabel(CharSequence label) {
		int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
		mHeaderSubText.setText(label);
		mHeaderSubText.setVisibility(visibility);
		mFooterSubText.setText(label);
		mFooterSubText.setVisibility(visibility);
	}
}

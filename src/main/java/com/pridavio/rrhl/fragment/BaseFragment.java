/*
 * Abstract base fragment that hands view creation to subclasses. onCreateView passes the inflater
 * and container on to onInitView and drops the saved state.
 */
package com.pridavio.rrhl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment的公共父类
 * 
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onInitView(inflater, container);
	}

	/**
	 * 子类生成自己的界面
	 */
	public abstract View onInitView(LayoutInflater inflater, ViewGroup container);

	/**
	 * Builds the inflater from the host activity, so it relies on the fragment being attached.
	 */
	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getActivity());
	}
}

// Stand-in for the afinal HTTP library: the callbacks of a download, each called on the main thread.
package net.tsz.afinal.http;

/**
 * There is no onStart or progress-rate setting here, unlike afinal's AjaxCallBack.
 */
public class AjaxCallBack<T> {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

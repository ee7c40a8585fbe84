// Stand-in for the Umeng social SDK's WeChat callback screen: a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * No WeChat intent is handled here, unlike Umeng's class, which handles it on creation.
 */
public class WXCallbackActivity extends Activity {
}

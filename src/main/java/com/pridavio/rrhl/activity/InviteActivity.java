/*
 * Loads the device's phone contacts asynchronously and shows them in an alphabetically indexed
 * list, from which the user invites one contact by phone number. init starts a ContentResolver
 * query through MyAsyncQueryHandler. onQueryComplete normalises the numbers, keeps one row per
 * contact and passes the list to setAdapter, which also wires the QuickAlphabeticBar and the
 * floating section header. Typing in the search box swaps the full list for a pinyin-filtered list
 * built by search. Picking a contact runs CheckIntvitedTask; on success the user confirms an SMS,
 * and only when the send broadcast reports RESULT_OK does CommitIntvitedTask record the invitation
 * and close the screen.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.adapter.ContactHomeAdapter;
import com.pridavio.rrhl.data.ContactBean;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.QuickAlphabeticBar;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class InviteActivity extends BaseActivity {
	
	private TitleBar mTitleBar;
	
	private ListView personList;

	private AsyncQueryHandler asyncQuery;
	/**
	 * Unfiltered contacts, replaced wholesale by onQueryComplete; until the query finishes it is
	 * empty, so searches find nothing.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();
	/**
	 * Keyed by contact id and used only while building list, to keep the first phone row seen for
	 * each contact.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;
	private ContactHomeAdapter adapter;
	private QuickAlphabeticBar alpha;
	/**
	 * Floating letter header that the scroll listener moves over the list.
	 */
	private TextView mbiaoji;
	
	private LinearLayout mSearchItem;
	
	private RelativeLayout mAllontent;
	
	private EditText mSearch;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_layout);
		
		findViews();
	}
	
	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("所有联系人");
		mTitleBar.setLeftBack(this);
		personList = (ListView) findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        mbiaoji = (TextView) findViewById(R.id.biaoji);
        mSearch = (EditText) findViewById(R.id.search);
        mSearchItem = (LinearLayout) findViewById(R.id.search_item);
        mAllontent = (RelativeLayout) findViewById(R.id.all_content);
        // The handler must exist before init, which starts the query through it.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		init();
		
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ContactBean content = (ContactBean) parent.getItemAtPosition(position);
            	// Every invitation begins with a server check; the SMS is only offered if that
            	// check succeeds.
            	new CheckIntvitedTask(content).execute();
            }
        });
		
		mSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit and filters the whole list on the main thread; empty text
				// hides the results and restores the full list.
				String text = mSearch.getText().toString();
				if (!"".equals(text)) {
					mSearchItem.setVisibility(View.VISIBLE);
					mAllontent.setVisibility(View.GONE);
					setSearchResult(search(text, list));
				} else {
					mSearchItem.setVisibility(View.GONE);
					mAllontent.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setSearchResult(ArrayList<ContactBean> search) {
		// Results are rebuilt from scratch as plain views in a LinearLayout, one inflated row per
		// match, with no adapter.
		mSearchItem.removeAllViews();
		for (int i = 0; i < search.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.contact_home_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			// Final so that each row's click listener captures its own contact.
			final ContactBean content = search.get(i);
			name.setText(content.getDisplayName());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new CheckIntvitedTask(content).execute();
				}
			});
			mSearchItem.addView(view);
		}
	}

    private void init() {
        // Phone data rows are queried, so a contact with several numbers gives several rows
        // sharing contact_id. The projection order fixes the indexes that onQueryComplete reads: 1
        // name, 2 number, 3 sort key, 4 contact id, 5 photo id, 6 lookup key.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                "_id", "display_name",
                "data1", "sort_key",
                "contact_id", "photo_id", "lookup"};
        // Sorting by sort_key with localized collation groups names by index letter, which the
        // alphabet bar and the section headers rely on.
        String sortKey = "sort_key COLLATE LOCALIZED asc";
        // Token 0 and a null cookie are passed; onQueryComplete reads neither, since only one
        // query is ever issued.
        asyncQuery.startQuery(0, null, uri, projection, null, null, sortKey);
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A null or empty cursor leaves list and the adapter unchanged, so the screen stays
            // empty.
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<Integer, ContactBean>();
                list = new ArrayList<ContactBean>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Rows come sorted, so for a contact with several numbers only the first row
                    // seen is kept and the rest are ignored.
                    if (contactIdMap.containsKey(contactId)) {
                        // 无操作
                    }
                    // 创建一个联系人对象（含姓名、号码、联系人id）
                    else {
                        // 把联系人ID和聯係人資料存入HashMap
                    	ContactBean cb = new ContactBean();
                        cb.setDisplayName(name);
                        String mobileString = number;
                        // Only a leading +86 and the spaces and hyphens are removed; for example
                        // "+86 123-4567" becomes " 123-4567" and then "1234567". Other characters,
                        // such as brackets, are kept.
                        if (mobileString.startsWith("+86")) {
                        	mobileString = mobileString.substring(3);
                        }
                        mobileString = mobileString.replaceAll(" ", "").replaceAll("-", "");
                        cb.setPhoneNum(mobileString);
                        cb.setSortKey(sortKey);
                        cb.setContactId(contactId);
                        cb.setPhotoId(photoId);
                        cb.setLookUpKey(lookUpKey);
                        list.add(cb);
                        contactIdMap.put(contactId, cb);
                    }
                }

                if (list.size() > 0) {
                    setAdapter(list);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setAdapter(List<ContactBean> list) {
        // A new adapter is built after each completed query and shares the alpha bar with the
        // list.
        adapter = new ContactHomeAdapter(this, list, alpha);
        personList.setAdapter(adapter);
        // 快速导航栏初始化
        alpha.init(this);
        alpha.setListView(personList);
        // setHight receives the bar's current height, which View.getHeight reports as 0 if the bar
        // has not been laid out yet.
        alpha.setHight(alpha.getHeight());
        alpha.setVisibility(View.VISIBLE);

        personList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs at least two visible rows. When the second row starts a new letter group,
                // shown by its alpha label being visible, the header takes that label's tag as its
                // text. The header is moved to the first row's y plus 10, but only when the second
                // row sits exactly 18dp from the top; otherwise the header returns to y 0.
                if(personList.getChildAt(0)!=null && personList.getChildAt(1)!=null){
                    if(personList.getChildAt(1).findViewById(R.id.alpha).getVisibility() == View.VISIBLE){
                        // The float comparison is exact, so this branch fires only when a scroll
                        // lands precisely on that offset.
                        if(personList.getChildAt(1).getY() == DensityUtils.dp2px(InviteActivity.this, 18.0f)){
                            mbiaoji.setY(personList.getChildAt(0).getY() + 10);
                            mbiaoji.setText((String) personList.getChildAt(1).findViewById(R.id.alpha).getTag());
                        }
                    }else{
                        mbiaoji.setY(0);
                    }
                }
            }
        });
    }

    /**
     * 搜索逻辑
     *
     * @param stringTobeSearched 输入框文本,
     * @param resource           未过滤的的原始数据
     * @return 搜索结果
     */
    public ArrayList<ContactBean> search(String stringTobeSearched, List<ContactBean> resource) {
        ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
        // The input is converted to pinyin once and then tested against every contact, so results
        // keep the list's sort order.
        String searchFor = getPinYin(stringTobeSearched);
        for (ContactBean item : resource) {
            if (contains(item, searchFor)) {
                contactList.add(item);
            }
        }
        return contactList;
    }

    /**
     * 根据搜索字符判断是否符合条件
     */
    public static boolean contains(ContactBean item, String searchFor) {
        boolean b = false;
        Matcher mat;
        Pattern pat;
        if (!(TextUtils.isEmpty(item.getDisplayName()) || TextUtils.isEmpty(searchFor))) {
            //搜索串较短时，匹配首字母拼音
            if (searchFor.length() < 6) {
                String firstSpell = converterToFirstSpell(item.getDisplayName());
                // Pattern.quote treats the typed text as a literal, so characters such as "." or
                // "(" have no regex meaning.
                String temp = "^" + Pattern.quote(searchFor);// ^zhang 匹配符合以zhang开头的词条目
                pat = Pattern.compile(temp, Pattern.CASE_INSENSITIVE);// 不区分大小写
                mat = pat.matcher(firstSpell);
                if (mat.find()) {
                    b = true;
                }
            }
            //首字母未匹配时，匹配全拼
            if(!b){
                // The full-pinyin test matches anywhere in the name, not only at its start.
                String temp = Pattern.quote(searchFor);
                pat = Pattern.compile(temp, Pattern.CASE_INSENSITIVE);// 不区分大小写
                mat = pat.matcher(getPinYin(item.getDisplayName()));
                if (mat.find()) {
                    b = true;
                }
            }

        }
        return b;
    }

    /**
     * 汉字转化为拼音 张 —> zhang
     */
    public static String getPinYin(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters up to 128, such as ASCII letters and digits, are copied unchanged, so
            // "A张" becomes "Azhang". A character with several readings uses the first, and one
            // whose conversion throws is dropped.
            if (nameChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // 非汉字字符没有拼音，原样保留
                    if (pinyins != null) {
                        pinyinName += pinyins[0];
                    } else {
                        pinyinName += nameChar[i];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    /**
     * 汉字转化为拼音 张 —> z
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // 非汉字字符没有拼音，原样保留
                    if (pinyins != null) {
                        // Only the first letter of the first reading is kept, so 张三 gives "zs".
                        pinyinName += pinyins[0].charAt(0);
                    } else {
                        pinyinName += nameChar[i];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }
	
	/**
	 * Created and registered once per confirmed SMS. It unregisters itself on the first "sms_sent"
	 * broadcast, so it reacts at most once and records the invitation only for its own contact.
	 */
	private class SendReceiver extends BroadcastReceiver {
		
		private ContactBean mContent;
		
		public SendReceiver(ContactBean content) {
			this.mContent = content;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            switch (getResultCode())
            {
                case RESULT_OK:
                    ToastUtil.show(InviteActivity.this, "邀请已发出，对方注册后成功后，你将获得20金币!");
                    // Any result code other than RESULT_OK is ignored, so a failed send leaves the
                    // invitation uncommitted and the screen open.
                    new CommitIntvitedTask(mContent).execute();
                    break;
                // 发送不成功
                default:
                    break;
            }
        }
		
	}
	
	/**
	 * Sends the encrypted {"mobile": number} map to INVITE_PERSON_CHECK_URL under a progress
	 * dialog; the SMS step is reached only when the rcode is "000000".
	 */
	private class CheckIntvitedTask extends AsyncTask<Void, Void, BaseResult> {
		
		private ProgressDialog mProgressDialog;
		
		private ContactBean mContent;
		
		public CheckIntvitedTask(ContactBean content) {
			this.mContent = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(InviteActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(InviteActivity.this, 1);
			accessor.enableJsonLog(true);
			Map<String, String> param = new HashMap<String, String>();
			param.put("mobile", mContent.getPhoneNum());
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.INVITE_PERSON_CHECK_URL, request);
			BaseResult result = null;
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				result = new Gson().fromJson(responseStr, BaseResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before branching, so every outcome closes it.
			mProgressDialog.dismiss();
			if (result == null) {
				ToastUtil.show(InviteActivity.this, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				sendSmsAndCommit(mContent);
			} else {
				ToastUtil.show(InviteActivity.this, result.getRdesc());
			}
		}
		
	}
	
	/**
	 * Posts the same encrypted mobile map to INVITE_PERSON_URL once the SMS is reported sent; on
	 * success it finishes the activity.
	 */
	private class CommitIntvitedTask extends AsyncTask<Void, Void, BaseResult> {
		
		private ProgressDialog mProgressDialog;
		
		private ContactBean mContent;
		
		public CommitIntvitedTask(ContactBean content) {
			this.mContent = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(InviteActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(InviteActivity.this, 1);
			accessor.enableJsonLog(true);
			Map<String, String> param = new HashMap<String, String>();
			param.put("mobile", mContent.getPhoneNum());
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.INVITE_PERSON_URL, request);
			BaseResult result = null;
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				result = new Gson().fromJson(responseStr, BaseResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null) {
				ToastUtil.show(InviteActivity.this, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				finish();
			} else {
				ToastUtil.show(InviteActivity.this, result.getRdesc());
			}
		}
		
	}
	
	private void sendSmsAndCommit(final ContactBean content) {
		// The broadcast carries the "sms_sent" action, which must match the IntentFilter that
		// SendReceiver is registered with.
		final PendingIntent pi = PendingIntent.getBroadcast(InviteActivity.this, 0, new Intent("sms_sent"), 0);
		final SmsManager sms = SmsManager.getDefault();
		new AlertDialog.Builder(this).setTitle(
				"邀请").setMessage("是否发短信通知对方?").setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the invitation is recorded once the phone reports the message sent
						registerReceiver(new SendReceiver(content), new IntentFilter("sms_sent"));
						// No delivery intent is passed, so only the send result, not delivery to
						// the recipient, decides whether the invitation is committed.
						sms.sendTextMessage(content.getPhoneNum(), null, "嗨，我在人人婚猎上推荐了你，这个平台挺适合你的，快来看看吧。http://203.0.113.10:42802/Sys/pub_jobs", pi, null);
					}
				}).setNegativeButton("否", null).show();
	}

}

/*
 * Shows a one-to-one conversation with the user named in the launching Intent, and lets the
 * current user send text, face images and photos to that user. Every server call runs in an
 * AsyncTask. Each task serializes a parameter object with Gson, encrypts it with
 * CommonUtils.appEncrypt into a BaseRequst, posts it through JSONStrAccessor, and decrypts the
 * reply into a result whose rcode "000000" means success. Fetched and sent messages collect in
 * mMessageList, which MessageAdapter draws as sent or received rows; exchange and shake requests
 * get yes/no panels that ChangeTask answers. Face codes in square brackets map to asset images
 * through the R.raw.face1 properties, both when a face is picked and when message text is drawn. A
 * channel-status check at start decides whether mChannelView is shown, and check_can_chat offers
 * to pay coins to create the channel.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.adapter.FaceGVAdapter;
import com.pridavio.rrhl.adapter.FaceVPAdapter;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.DetailMessage;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.ChangeParam;
import com.pridavio.rrhl.http.data.DetailMessageResult;
import com.pridavio.rrhl.http.data.MessageParam;
import com.pridavio.rrhl.http.data.MessageResult;
import com.pridavio.rrhl.http.data.MsgChannelStatusParam;
import com.pridavio.rrhl.http.data.MsgChannelStatusResult;
import com.pridavio.rrhl.http.data.SendMessageResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.FileUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen state lives in fields that the task onPostExecute methods change on the UI thread, so the
 * adapters and views read it without locking.
 */
public class MessageDetailActivity extends BaseActivity {

    /**
     * Suffix of temp photo files. Each name is a random UUID followed by this text, so every
     * camera or album capture gets its own file under Settings.TEMP_PATH.
     */
    private static final String PHOTO_TEMP_FILE = "Image.jpg";

    private PullToRefreshListView mListView;

    private TitleBar mTitleBar;

    private ImageView mFaceBtn;

    private ImageView mAddPhotoBtn;

    private EditText mTextEdit;

    private LinearLayout mFaceLayout;

    private ViewPager mFaceViewPager;

    private GridView mDotGrid;

    private LinearLayout mDotsLayout;

    private TextView mSendBtn;

    /**
     * The message-page task in flight. Both refresh listeners stop it before starting a new one,
     * so a slower older request cannot append a stale page.
     */
    private GetMessageTask mDataTask;

    /**
     * Random prefix of the current temp photo. It is set before the camera starts so
     * onActivityResult can rebuild the same path, and it is replaced for each album pick.
     */
    private String mUuuid;

    /**
     * The temp file that is uploaded, rebuilt from mUuuid after the camera returns or filled by
     * copying the picked album image.
     */
    private File mOriginalFile;

    /**
     * Target user from the "userid" extra, 0 when absent. Every request is sent with it, and rows
     * of type 60 and 70 are compared against it to find requests that came from that user.
     */
    private int mDstUserId;
    private String mDstName;
    private String mDstGender;
    private String mDstAvatar;

    private ViewPagerAdapter mViewPagerAdapter;

    private DotGridAdapter mDotGridAdapter;

    private ImageLoader mImageLoader;
    private View mChannelView;
    /**
     * Null until MsgChannelStatusTask succeeds. check_can_chat reads isbroker from it to pick the
     * price.
     */
    private MsgChannelStatusResult.MsgChannelStatus mcStatus;

    /**
     * Draws mMessageList as chat rows and picks the send or receive layout per message. Type 60
     * and 70 messages also get inline yes/no buttons that start ChangeTask.
     */
    private class MessageAdapter extends BaseAdapter {
        /**
         * Every row is disabled, so tapping a row does not select or highlight it. Views inside
         * the row still take their own click listeners.
         */
        @Override
        public boolean isEnabled(int position) {

            return  false;
        }

        /**
         * Two types match the two layouts in getView, so ListView only hands back a recycled row
         * of the same layout.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public int getCount() {
            return mMessageList.size();
        }

        public DetailMessage getItem(int position) {
            return mMessageList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            // 0 -- send, 1 -- receive
            DetailMessage message = getItem(position);

            // The message is "sent" when its source id equals the logged-in user's id. For
            // example, with user id 5 a message whose uid_src is 5 gives 0, and any other uid_src
            // gives 1.
            return ((AppApplication.mUserInfo.getId() == message.getUid_src()) ? 0 : 1);
        }

        /**
         * Builds or reuses a row, hides every optional part, then shows exactly one body: plain
         * text, an image, or the request panel for types 60 and 70.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder holder = null;
            String avatar = null;
            String gender = null;

            // Only fresh rows are inflated and looked up. Recycled rows reuse the ViewHolder
            // stored in the tag, which skips the findViewById calls.
            if (convertView == null) {
                if (viewType == 0) {
                    convertView = getLayoutInflater().inflate(R.layout.message_send_item, parent, false);

                } else if (viewType == 1){
                    convertView = getLayoutInflater().inflate(R.layout.message_receive_item, parent, false);
                }

                holder = new ViewHolder();
                holder.contentLayot = (FrameLayout)convertView.findViewById(R.id.content_layout);
                holder.head = (AvatarImageView)convertView.findViewById(R.id.head);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.textLayout = (FrameLayout)convertView.findViewById(R.id.text_layout);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                holder.face = (ImageView)convertView.findViewById(R.id.face);
                holder.image = (ImageView)convertView.findViewById(R.id.image);
                holder.change = (LinearLayout)convertView.findViewById(R.id.change);
                holder.changeno = (ImageView)convertView.findViewById(R.id.change_no);
                holder.changeyes = (ImageView)convertView.findViewById(R.id.change_yes);
                holder.yesorno = (LinearLayout)convertView.findViewById(R.id.yesorno);
                holder.changetext = (TextView)convertView.findViewById(R.id.chenge_text);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // recycled rows need the avatar too
            if (viewType == 0) {
                avatar = AppApplication.mUserInfo.getAvatar();
                gender = AppApplication.mUserInfo.getSex();
            } else if (viewType == 1) {
                avatar = mDstAvatar;
                gender = mDstGender;
            }

            // Recycled rows keep the visibility set for their previous message, so all optional
            // parts are hidden here before one is shown again.
            holder.content.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.change.setVisibility(View.GONE);

            final DetailMessage message = getItem(position);

            holder.head.setAvatarImage(gender,9, avatar);
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent = new Intent();

                }
            });

            // Types 60 and 70 are left out even when they carry text, so their text is shown by
            // their own branches below.
            if (null != message.getMtext() && message.getMtext().length() > 0 &&
                    message.getMtype() != 60 && message.getMtype() != 70) {
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(handler(message.getMtext()));
            } else if (null != message.getImage() && message.getImage().length() > 0) {
                // Image messages show only the picture. The text body stays hidden from the reset
                // above.
                holder.image.setVisibility(View.VISIBLE);

                // Decode bound for the thumbnail: a 200dp square turned into pixels for this
                // screen's density.
                int size = DensityUtils.dp2px(MessageDetailActivity.this, 200);

                // A failed load sets a null bitmap, so a recycled row does not keep showing the
                // previous message's picture.
                mImageLoader.loadImage(size, size, message.getImage(), holder.image, new ImageLoader.OnLoadListener() {

                    @Override
                    public void onLoad(Bitmap bitmap, View targetView) {
                        if (null != bitmap) {
                            ((ImageView)targetView).setImageBitmap(bitmap);
                        } else {
                            ((ImageView)targetView).setImageBitmap(null);
                        }
                    }
                });

                holder.contentLayot.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void doOnClick(View v) {
                    }
                });
            } else if(message.getMtype() == 60) {
                // A type 60 request from the other user shows the yes/no panel. The current user's
                // own request is shown as plain text instead.
                if(message.getUid_src() == mDstUserId){
                    holder.change.setVisibility(View.VISIBLE);
                } else {
                    holder.textLayout.setVisibility(View.VISIBLE);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(handler(message.getMtext()));
                }
                // Final copy of the holder so the click listeners below can change this row's
                // panel.
                final ViewHolder holder1 = holder;
                // Refusing sends optype "3" to the exchange endpoint chosen by message type. The
                // panel changes at once, without waiting for the server reply.
                holder.changeno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChangeTask(message.getMtype(), "3", message.getId()).execute();
                        holder1.yesorno.setVisibility(View.GONE);
                        holder1.changetext.setText("已拒绝交换资料");
                    }
                });
                // Agreeing sends optype "2". As with refusal, the buttons are hidden before
                // ChangeTask finishes.
                holder.changeyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChangeTask(message.getMtype(), "2", message.getId()).execute();
                        holder1.yesorno.setVisibility(View.GONE);
                        holder1.changetext.setText("已同意交换资料");
                    }
                });

            } else if(message.getMtype() == 70) {
                // A type 70 invitation shows the panel only while opstatus is 0. Once it has been
                // answered it falls back to plain text, and the panel label shows the rendered
                // message text.
                if(message.getUid_src() == mDstUserId && message.getOpstatus() == 0){
                    holder.change.setVisibility(View.VISIBLE);
                    holder.changetext.setText(handler(message.getMtext()));
                } else {
                    holder.textLayout.setVisibility(View.VISIBLE);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(handler(message.getMtext()));
                }
                final ViewHolder holder1 = holder;
                holder.changeno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChangeTask(message.getMtype(), "3", message.getId()).execute();
                        holder1.yesorno.setVisibility(View.GONE);
                        holder1.changetext.setText("已拒绝摇一摇邀请");
                    }
                });
                // Agreeing here sends optype "2" for type 70; on success ChangeTask broadcasts
                // SHAKE_RECV_OK and closes the screen.
                holder.changeyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChangeTask(message.getMtype(), "2", message.getId()).execute();
                        holder1.yesorno.setVisibility(View.GONE);
                        holder1.changetext.setText("已同意摇一摇邀请");
                    }
                });

            }

            // The time string is shown as the server sent it, with no formatting.
            holder.time.setText(message.getMtime());

            return convertView;
        }

        /**
         * Cached child views of one row. The face field is looked up but never shown by getView.
         */
        private class ViewHolder {
            public FrameLayout contentLayot;

            public AvatarImageView head;

            public TextView time;

            public FrameLayout textLayout;

            public TextView content;

            public ImageView face;

            public ImageView image;

            public  LinearLayout change;
            public ImageView changeno;
            public ImageView changeyes;
            public  LinearLayout yesorno;
            public TextView changetext;
        }
    }

    /**
     * Backing list for MessageAdapter. Pages and sent messages are appended at the end, and every
     * change is followed by notifyDataSetChanged on the UI thread.
     */
    private List<DetailMessage> mMessageList = new ArrayList<>();

    private MessageAdapter mAdapter = new MessageAdapter();

    /**
     * Request code that tells a camera capture apart from an album pick in onActivityResult.
     */
    private final int CAMERA = 1001;

    private final int ALBUM = 1002;

    /**
     * Next page number to request. A pull-down resets it to 0, and it goes up only when a page
     * returns messages, so a pull-up after an empty page asks for the same page again.
     */
    private int mPageIndex = 0;

    /**
     * Keeps the dot row in step with the face pager by selecting the dot whose index equals the
     * page.
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears every dot first, so only one dot is selected after a swipe.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }

    }

    /**
     * Setup order matters. getDatas supplies the title name and the ImageLoader, initStaticFaces
     * fills the list that InitViewPager pages over, and findViews must run before initViews
     * touches any widget.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messagedetail_layout);

        getDatas();
        initStaticFaces();
        findViews();
        initViews();

        // Starts after the views exist, because its onPostExecute changes mChannelView and the
        // list.
        new MsgChannelStatusTask().execute();
    }

    /**
     * Shared by getFaceicon and getFaceText. Both reload R.raw.face1 into it on every call before
     * searching it.
     */
    private Properties mProperties;

    /**
     * Reads the other user's avatar, name, gender and id from the Intent extras. Missing strings
     * stay null and a missing id becomes 0.
     */
    private void getDatas() {
        mProperties = new Properties();
        mImageLoader = new ImageLoader(this);

        mDstAvatar = getIntent().getStringExtra("avatar");
        mDstName = getIntent().getStringExtra("name");
        mDstGender = getIntent().getStringExtra("gender");

        mDstUserId = getIntent().getIntExtra("userid", 0);
    }

    /**
     * Face pages given to the pager. InitViewPager adds one grid per page.
     */
    private List<View> mPageViews = new ArrayList<View>();

    private void findViews() {
        mListView = (PullToRefreshListView)findViewById(R.id.message_list);
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);

        mFaceBtn = (ImageView)findViewById(R.id.emoji);
        mAddPhotoBtn = (ImageView)findViewById(R.id.photo);
        mTextEdit = (EditText)findViewById(R.id.text_edit);
        mFaceLayout = (LinearLayout)findViewById(R.id.face_layout);
        mFaceViewPager = (ViewPager)findViewById(R.id.face_content_pager);
        mDotGrid = (GridView)findViewById(R.id.dot_grid);
        mSendBtn = (TextView)findViewById(R.id.send_btn);
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

        mChannelView = findViewById(R.id.view);

    }

    /**
     * Wires the list, refresh handling, face panel, photo button and the two ways to send text.
     */
    private void initViews() {
        mTitleBar.setTitleText(mDstName != null ? mDstName : "");
        mTitleBar.setLeftBack(this);

        // The adapter goes on the inner ListView because PullToRefreshListView wraps it. BOTH mode
        // lets pull-down reload and pull-up load the next page.
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(5);


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Reload from the first page. The old task is stopped and the new one clears the list
            // only once its reply succeeds.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MessageDetailActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Reset before the task starts, because doInBackground reads mPageIndex when it
                // runs.
                mPageIndex = 0;

                if (null != mDataTask)
                {
                    mDataTask.stop();
                }

                mDataTask = new GetMessageTask(true);
                mDataTask.execute();
            }
            // Loads page mPageIndex and appends it to the current list without clearing.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MessageDetailActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (null != mDataTask)
                {
                    mDataTask.stop();
                }

                mDataTask = new GetMessageTask(false);
                mDataTask.execute();
            }
        });

        // Starts in the refreshing state. The indicator ends when any task calls
        // onRefreshComplete.
        mListView.setRefreshing();

        mFaceViewPager.setOnPageChangeListener(new PageChange());
        // Needs mDotsLayout from findViews and staticFacesList from initStaticFaces.
        InitViewPager();

        mAddPhotoBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                showPhotoDialog();
            }
        });

        // Sends only on the IME send action, but warns about empty input for any action. Returning
        // false leaves the keyboard's default handling in place.
        mTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  if (mTextEdit.getText().toString().trim().length()>0){
                      if (actionId == EditorInfo.IME_ACTION_SEND) {
                          // The text is sent untrimmed. The box is cleared only after the server
                          // accepts it, in SendMessageTask.onPostExecute.
                          new SendMessageTask(mTextEdit.getText().toString()).execute();
                      }
                  }else{
                      ToastUtil.show(MessageDetailActivity.this,"请输入内容");
                  }
                    return false;
            }
        });


        mSendBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Input made only of whitespace counts as empty and is not sent.
                if (mTextEdit.getText().toString().trim().length()>0){
                    new SendMessageTask(mTextEdit.getText().toString()).execute();
                }else{
                    ToastUtil.show(MessageDetailActivity.this,"请输入内容");
                }
            }
        });

        // Toggles the face panel. Choosing a face does not close it.
        mFaceBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mFaceLayout.getVisibility() == View.GONE) {
                    mFaceLayout.setVisibility(View.VISIBLE);
                } else {
                    mFaceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    //将文本中的表情符号替换成表情图片
    private SpannableStringBuilder handler(String content){
        // Finds each non-greedy "[...]" group, so "[a][b]" gives two matches. Each match is looked
        // up in R.raw.face1, and the asset "face/<value>.png" is laid as an ImageSpan over the
        // bracket text. For "hi[x]", the span covers characters 2 to 5. If the open throws, that
        // match stays plain text.
        SpannableStringBuilder sb =new SpannableStringBuilder(content);
        String regex="(\\[(.*?)\\])";
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(content);
        while(m.find()){
            String tempText=m.group();
            String png = getFaceicon(tempText);
            try {
                InputStream in = getAssets().open("face/" + png + ".png");
                sb.setSpan(new ImageSpan(MessageDetailActivity.this,
                                BitmapFactory.decodeStream(in)),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return sb;
    }



    /**
     * Returns the value whose key equals the given bracket text, or "" when no key matches or the
     * resource cannot be read.
     */
    private String getFaceicon(String content){
        String faceicon = "";
        try {
            InputStream in = this.getResources().openRawResource(R.raw.face1);
            mProperties.load(in);
            in.close();
            Enumeration<?> mEnumeration = mProperties.keys();
            while (mEnumeration.hasMoreElements()) {
                Object o = mEnumeration.nextElement();
                if(content.equals(String.valueOf(o))) {
                    faceicon = mProperties.getProperty(content);
                    break;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return faceicon;
    }

    /**
     * Reverse lookup from a face file name to its bracket text. The last four characters are cut
     * off, so "abc.png" becomes "abc", and the first key whose value is "abc" is returned, or ""
     * when none matches.
     */
    private String getFaceText(String png){
        String faceText = "";
        String png1 = png.substring(0,png.length()-4);
        try {
            InputStream in = this.getResources().openRawResource(R.raw.face1);
            mProperties.load(in);
            in.close();
            Enumeration<?> mEnumeration = mProperties.keys();
            while (mEnumeration.hasMoreElements()) {
                Object o = mEnumeration.nextElement();
                String tx = String.valueOf(o);
                if(png1.equals(mProperties.getProperty(tx))) {
                    faceText = tx;
                    break;
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return faceText;
    }

    /**
     * Builds one grid page and one 16x16 dot per page of faces, then selects the first dot. This
     * relies on at least one face asset, so that dot 0 exists.
     */
    private void InitViewPager() {
        for (int i = 0; i < getPagerCount(); i++) {
            //添加页卡视图
            mPageViews.add(viewPagerItem(i));

            //添加点图标
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(16,16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(mPageViews);
        mFaceViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }
    /**
     * 初始化点
     */

    private ImageView dotsItem(int position){
        // The dot's id is set to its page index.
        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }
    //每页显示的表情数
    private int columns = 7;
    /**
     * With columns this gives 21 faces per page.
     */
    private int rows = 3;
    /**
     * 获取表情的总页数
     */
    private int getPagerCount(){
        // Ceiling division by 21. For example, 45 faces gives 45 % 21 = 3, which is not 0, so 45 /
        // 21 + 1 = 3 pages.
        int count = staticFacesList.size();
        return count%(columns*rows)==0?count/(columns*rows):count/(columns*rows)+1;
    }
    /**
     * Asset file names under "face", which getFace opens directly and getFaceText strips of a
     * four-character extension.
     */
    private List<String> staticFacesList;//表情列表


    /**
     * 初始化表情列表staticFacesList
     */
    private void initStaticFaces(){
        // The list is created before the asset listing, so a failed listing leaves it empty rather
        // than null.
        try{
            staticFacesList = new ArrayList<String>();
            String[] faces = getAssets().list("face");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for(int i=0;i<faces.length;i++){
                staticFacesList.add(faces[i]);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * 初始化每个表情页
     */
    private View viewPagerItem(int position){
        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.face_gridview, null);//表情布局
        GridView gridview=(GridView)layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Takes that page's slice, cut short at the list end. With 45 faces, page 2 gives
        // subList(42, min(63, 45)) = faces 42 to 44.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows),
                        (columns * rows) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size() : (columns
                                * rows)
                                * (position + 1)));

        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {

                    // Expects each grid item to be a LinearLayout whose second child is a TextView
                    // holding the face file name. Any other layout throws, and the exception is
                    // only logged.
                    String png = ((TextView) ((LinearLayout) view).getChildAt(1))
                            .getText().toString();
                    insert(getFace(png));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }
    /**
     * 向输入框里添加表情
     */
    private void insert(CharSequence text) {
        // Replaces any selected range first, then inserts at the remaining cursor. For example,
        // with characters 2 to 5 selected, they are deleted and the face goes in at 2.
        int iCursorStart = Selection.getSelectionStart(mTextEdit.getText());
        int iCursorEnd = Selection.getSelectionEnd(mTextEdit.getText());
        if (iCursorStart != iCursorEnd) {
            mTextEdit.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(mTextEdit.getText());
        mTextEdit.getText().insert(iCursor, text);
    }

    /**
     * Returns the face's bracket text with its image laid over it, so the input box shows a
     * picture while getText() still holds the bracket code that is sent.
     */
    private SpannableStringBuilder getFace(String png){
        SpannableStringBuilder sb =new SpannableStringBuilder();
        try {
            String face = getFaceText(png);
            sb.append(face);
            InputStream in = getAssets().open("face/"+png);
            // The span covers exactly the appended bracket text. If the reverse lookup gave "",
            // the span is empty and nothing is visible.
            sb.setSpan(new ImageSpan(MessageDetailActivity.this,
                            BitmapFactory.decodeStream(in)), sb.length()-face.length(),
                    sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Alternative face setup from five fixed layouts, with ViewPagerAdapter for the pages and a
     * five-dot DotGridAdapter. It adds to the same mPageViews list that InitViewPager fills.
     */
    private void initFacePager() {
        View pageView01 = LayoutInflater.from(this).inflate(R.layout.face_item01, null, false);
        View pageView02 = LayoutInflater.from(this).inflate(R.layout.face_item02, null, false);
        View pageView03 = LayoutInflater.from(this).inflate(R.layout.face_item03, null, false);
        View pageView04 = LayoutInflater.from(this).inflate(R.layout.face_item04, null, false);
        View pageView05 = LayoutInflater.from(this).inflate(R.layout.face_item05, null, false);
        mPageViews.add(pageView01);
        mPageViews.add(pageView02);
        mPageViews.add(pageView03);
        mPageViews.add(pageView04);
        mPageViews.add(pageView05);

        mViewPagerAdapter = new ViewPagerAdapter(mPageViews);

        mFaceViewPager.setAdapter(mViewPagerAdapter);

        mDotGridAdapter = new DotGridAdapter();
        mDotGrid.setAdapter(mDotGridAdapter);

        mFaceViewPager.setCurrentItem(0, false);
    }

    /**
     * Closes the face panel and sends the view's tag string straight away as a text message,
     * without going through the input box.
     */
    public void addFace(View v) {
        mFaceLayout.setVisibility(View.GONE);

        new SendMessageTask((String)v.getTag()).execute();
    }

    /**
     * Five 7dp dots. Each dot shows e1 when its index is the pager's current item and e2
     * otherwise, and it is only redrawn when the grid refreshes.
     */
    private class DotGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View contertView, ViewGroup parent) {
            if (null == contertView) {
                contertView = new ImageView(MessageDetailActivity.this);
                int size = DensityUtils.dp2px(MessageDetailActivity.this, 7);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size, size);
                contertView.setLayoutParams(layoutParams);
            }

            if (mFaceViewPager.getCurrentItem() == pos) {
                contertView.setBackgroundResource(R.drawable.e1);
            } else {
                contertView.setBackgroundResource(R.drawable.e2);
            }

            return contertView;
        }

    }

    /**
     * Offers camera, album or cancel in a dialog that touches outside do not close. Each choice
     * closes the dialog after starting its Intent.
     */
    private void showPhotoDialog() {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.photo_dialog);
        View view = dialog.getContentView();

        TextView camaraBtn = (TextView)view.findViewById(R.id.camara);

        TextView albumBtn = (TextView)view.findViewById(R.id.album);

        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);

        camaraBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A new prefix for each capture. onActivityResult relies on it still holding this
                // value to find the photo.
                mUuuid = UUID.randomUUID().toString();

                File tempFile = new File(Settings.TEMP_PATH, mUuuid + MessageDetailActivity.PHOTO_TEMP_FILE);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size picture into the temp file rather than returning
                // it in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, CAMERA);

                dialog.dismiss();
            }
        });

        albumBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Picks from external MediaStore images, and the result comes back as a Uri in
                // data.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ALBUM);

                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handle results of combinational open images
     * from album list and take photo.
     *
     * @param data The intend of request
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the photo is sent only if the camera actually wrote the file at the
        // mUuuid path.
        if ((CAMERA == requestCode) && (Activity.RESULT_OK == resultCode)) {

            if (null != data && data.hasExtra("data")) {
                mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + MessageDetailActivity.PHOTO_TEMP_FILE);
            } else {
                mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + MessageDetailActivity.PHOTO_TEMP_FILE);
            }

            if (mOriginalFile.exists()) {
                new SendMessageTask(mOriginalFile).execute();
            }
        }

        // Album result: the picked image is turned into a file path, then copied to a fresh temp
        // file that is uploaded.
        if (ALBUM   == requestCode && Activity.RESULT_OK == resultCode) {
            Uri uri = data.getData();

            mUuuid = UUID.randomUUID().toString();


            String path = null;

            // File Uris carry the path directly. Content Uris need a MediaStore lookup.
            if( "file".equals( uri.getScheme()))
            {
                path = uri.getPath();
            }
            else if( "content".equals( uri.getScheme()))
            {
                // Reads the DATA column of the first row as the file path. An empty cursor leaves
                // path null, and nothing is sent.
                Cursor cursor = getContentResolver().query(uri,null, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            if (null != path && path.length() > 0) {

                // The upload uses a copy under TEMP_PATH named with a new UUID, not the album
                // original.
                mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + MessageDetailActivity.PHOTO_TEMP_FILE);

                if(FileUtils.copyFile(new File(path), mOriginalFile)) {
                    new SendMessageTask(mOriginalFile).execute();
                }
            }
        }
    }

    /**
     * Sends one message: text when built from a String, a photo when built from a File. On success
     * the returned message is appended to the list.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, SendMessageResult> {
        private String mText = null;
        private File mPhoto = null;

        public SendMessageTask(File photo) {
            mPhoto = photo;
        }

        public SendMessageTask(String text) {
            mText = text;
        }

        @Override
        protected SendMessageResult doInBackground(Void... args) {
            String accessorUrl = null;

            // The upload accessor type is used for both text and photo sends.
            JSONStrAccessor accessor = new JSONStrAccessor(MessageDetailActivity.this, JSONStrAccessor.TYPE_UPLOAD);

            MessageParam param = new MessageParam();
            BaseRequst request = new BaseRequst();
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setUserId(mDstUserId);

            if (null != mText) {
                param.setText(mText);

                accessorUrl = HttpConstants.MESSAGE_SEND_TEXT_URL;
            }

            // The photo goes both into the encrypted parameters and onto the request itself, and
            // the image URL replaces the text URL.
            if (null != mPhoto) {
                param.setPhoto(mPhoto);
                request.setPhoto(mPhoto);

                accessorUrl = HttpConstants.MESSAGE_SEND_IMAGE_URL;
            }

            // Only the Gson form of the parameters is encrypted and placed in the request data.
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            request.setData(dataStr);

            String responseStr = accessor.execute(accessorUrl, request);

            SendMessageResult result = null;
            // With no response the result stays null, and onPostExecute shows the network error
            // toast.
            if (null != responseStr) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), SendMessageResult.class);
            }

            return result;
        }

        @Override
        protected void onPostExecute(SendMessageResult result) {
            super.onPostExecute(result);

            // Ends any running pull indicator, because sends share the list's refresh state.
            mListView.onRefreshComplete();

            if (null != result && null != result.getRcode()) {
                // Success appends the server's copy of the message rather than the local text.
                // Other rcodes only show rdesc when it is present.
                if ("000000".equals(result.getRcode())) {
                    if (null != result.getData()) {
                        mMessageList.add(result.getData());
                        mAdapter.notifyDataSetChanged();

                        // Scrolls to the last row so the new message is visible.
                        if(mListView.getRefreshableView().getAdapter().getCount() > 0) {
                            mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getAdapter().getCount() - 1);
                        }
                        // Clears the input box for photo sends as well as text sends.
                        mTextEdit.setText("");

                    }
                } else if(null != result.getRdesc()){
                    ToastUtil.show(MessageDetailActivity.this, result.getRdesc());
                }
            } else {
                ToastUtil.show(MessageDetailActivity.this, R.string.err_net);
            }


        }
    }

    /**
     * Pages backed by a fixed list of views. Each view object is also its own page key.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> mPageViewList = new ArrayList<View>();

        public ViewPagerAdapter(List<View> viewList) {
            mPageViewList = viewList;
        }

        @Override
        public int getCount() {
            return mPageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return (view == obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page view to the pager before returning it, as PagerAdapter requires.
            container.addView(mPageViewList.get(position), 0);

            return mPageViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View)obj);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // keeping old ones.
            return POSITION_NONE;
        }
    }

    /**
     * Fetches page mPageIndex of the conversation. When started by a pull-down it replaces the
     * list, otherwise it appends.
     */
    private class GetMessageTask extends AsyncTask<Void, Void, DetailMessageResult> {

        private boolean isPullDown = false;

        public GetMessageTask(boolean isPullDown){
            this.isPullDown = isPullDown;
        }
        @Override
        protected DetailMessageResult doInBackground(Void... args) {
            JSONStrAccessor accessor = new JSONStrAccessor(MessageDetailActivity.this, 1);
            MessageParam param = new MessageParam();
            // The page is read when the background work runs, after the listener has already reset
            // or kept mPageIndex.
            param.setPage(mPageIndex);
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setUserId(mDstUserId);

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

            String responseStr = accessor.execute(HttpConstants.MESSAGE_DETAIL_URL, request);

            DetailMessageResult result = null;
            if (null != responseStr) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), DetailMessageResult.class);
            }

            return result;
        }

        @Override
        protected void onPostExecute(DetailMessageResult result) {
            super.onPostExecute(result);

            // The indicator ends even when the request fails.
            mListView.onRefreshComplete();

            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {
                    // The list is cleared only after a successful reply, so a failed reload keeps
                    // the old messages on screen.
                    if(isPullDown){
                        mMessageList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty or missing page changes nothing, so mPageIndex is not advanced.
                    if (null != result.getData() && result.getData().size() > 0) {
                        mPageIndex++;
                        mMessageList.addAll(result.getData());
                        mAdapter.notifyDataSetChanged();

                        // Every successful page scrolls to the last row, including older pages
                        // added by a pull-up.
                        if(mListView.getRefreshableView().getAdapter().getCount() > 0) {
                            mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getAdapter().getCount() - 1);
                        }
                    }
                } else if(null != result.getRdesc()){
                    ToastUtil.show(MessageDetailActivity.this, result.getRdesc());
                }
            } else {
                ToastUtil.show(MessageDetailActivity.this, R.string.err_net);
            }

        }

        /**
         * cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute, so
         * a replaced task never touches the list.
         */
        private void stop() {
            cancel(true);

            mDataTask = null;
        }
    }

    /**
     * Posts an agree ("2") or refuse ("3") answer for one request message. The endpoint depends on
     * the message type: 60 goes to the relation exchange URL and 70 to the shake URL.
     */
    class ChangeTask extends AsyncTask<ChangeParam, Void, MessageResult> {

        String optype; //交换标识
        String msgId; //消息id
        int msgType; //接口类型

        public ChangeTask(int type, String opType, int id){
            this.optype = opType;
            // The message id is sent as a string, as ChangeParam expects.
            this.msgId = String.valueOf(id);
            this.msgType = type;
        }

        @Override
        protected MessageResult doInBackground(ChangeParam... args) {
            ChangeParam param = new ChangeParam();
            param.setOptype(optype);
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setUserId(String.valueOf(mDstUserId));
            param.setMsgId(msgId);

            JSONStrAccessor accessor = new JSONStrAccessor(MessageDetailActivity.this, 1);

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

            String responseStr = null;

            // Any other type posts nothing, and the null response leads to the network error
            // toast.
            if(msgType == 60){
                responseStr = accessor.execute(HttpConstants.MAIN_RELATION_EXCHANGE_URL, request);

            }
            if(msgType == 70){
                responseStr = accessor.execute(HttpConstants.URL_RELATION_SHAKE, request);

            }
            MessageResult result = null;
            if (null != responseStr) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), MessageResult.class);
            }

            return result;
        }

        @Override
        protected void onPostExecute(MessageResult result) {
            super.onPostExecute(result);

            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {
                    // Only an accepted shake invitation broadcasts SHAKE_RECV_OK locally and
                    // closes the screen. Other successes leave the screen as it is.
                    if(optype.equals("2") && msgType == 70){
                        Intent intent = new Intent();
                        intent.setAction("SHAKE_RECV_OK");
                        LocalBroadcastManager.getInstance(MessageDetailActivity.this).sendBroadcast(intent);
                        finish();
                    }
                } else if(null != result.getRdesc()){
                    ToastUtil.show(MessageDetailActivity.this, result.getRdesc());
                }
            } else {
                ToastUtil.show(MessageDetailActivity.this, R.string.err_net);
            }

        }

    }

    /**
     * Asks to confirm paying coins before creating a chat channel. Confirming starts
     * MsgChannelCreateTask, and cancelling closes the dialog.
     */
    public void check_can_chat(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        int count=0;
        // isbroker "1" selects the broker talk price from the shared system options, and any other
        // value selects the user price. For example, a user price of 10 shows "10" in the message.
        if(mcStatus.getIsbroker().equals("1")){
            count=AppApplication.mPublicData.getD_SYS_OPTION().getPrice_talk_broker();
        }else{
            count=AppApplication.mPublicData.getD_SYS_OPTION().getPrice_talk_user();
        }
        builder.setMessage("初次沟通，您需要支付 "+count+"金币。继续吗？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new MsgChannelCreateTask().execute();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Asks whether a chat channel to mDstUserId already exists and shows or hides mChannelView to
     * match.
     */
    private class MsgChannelStatusTask extends AsyncTask<Void, Void, MsgChannelStatusResult> {

        @Override
        protected MsgChannelStatusResult doInBackground(Void... args) {
            JSONStrAccessor accessor = new JSONStrAccessor(MessageDetailActivity.this, 1);
            MsgChannelStatusParam param = new MsgChannelStatusParam();
            param.setUserId(mDstUserId);
            param.setToken(AppApplication.mUserInfo.getToken());

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

                String responseStr = accessor.execute("http://203.0.113.10:42802/App/Message/msg_channel_status", request);

            MsgChannelStatusResult result = null;
            if (null != responseStr) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), MsgChannelStatusResult.class);
            }
            return result;
        }


        @Override
        protected void onPostExecute(MsgChannelStatusResult result) {
            super.onPostExecute(result);

            // Also ends the list's pull indicator, which may cut short the one started by
            // setRefreshing.
            mListView.onRefreshComplete();

            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {
                    mcStatus =result.getData();
                    // Only ischanneled "1" hides the view. A null status or any other value shows
                    // it.
                    if(mcStatus!=null&&mcStatus.getIschanneled().equals("1")){
                        mChannelView.setVisibility(View.GONE);
                    }else{
                        mChannelView.setVisibility(View.VISIBLE);
                    }
                } else if(null != result.getRdesc()){
                    ToastUtil.show(MessageDetailActivity.this, result.getRdesc());
                }
            } else {
                ToastUtil.show(MessageDetailActivity.this, R.string.err_net);
            }

        }

    }

    /**
     * Creates the chat channel, which charges coins on the server. Success hides mChannelView, and
     * rcode "800001" offers to open the wallet.
     */
    private class MsgChannelCreateTask extends AsyncTask<Void, Void, BaseResult> {

        @Override
        protected BaseResult doInBackground(Void... args) {
            JSONStrAccessor accessor = new JSONStrAccessor(MessageDetailActivity.this, 1);
            MsgChannelStatusParam param = new MsgChannelStatusParam();
            param.setUserId(mDstUserId);
            param.setToken(AppApplication.mUserInfo.getToken());

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

            String responseStr = accessor.execute("http://203.0.113.10:42802/App/Message/msg_channel_create", request);

            BaseResult result = null;
            if (null != responseStr) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class);
                Log.e("tag",CommonUtils.appDecrypt(responseStr));
            }

            return result;
        }


        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);

            // Also ends any pull indicator still showing on the list.
            mListView.onRefreshComplete();

            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {

                    // Hiding the view matches what MsgChannelStatusTask does for an existing
                    // channel.
                    mChannelView.setVisibility(View.GONE);
                    toast("付款完成，聊天通道已成功建立");
                } else if (result.getRcode().equals("800001")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("金币不足，您可以通过完善资料、照片、分享、摇钱树、邀请等方式获得免费金币，现在就去充值？");
                    builder.setCancelable(true);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button starts another create request and opens
                            // MyWalletActivity at the same moment.
                            new MsgChannelCreateTask().execute();
                            Intent intent = new Intent(MessageDetailActivity.this,MyWalletActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                } else if(null != result.getRdesc()){
                    ToastUtil.show(MessageDetailActivity.this, result.getRdesc());
                }
            } else {
                ToastUtil.show(MessageDetailActivity.this, R.string.err_net);
            }

        }

    }
}

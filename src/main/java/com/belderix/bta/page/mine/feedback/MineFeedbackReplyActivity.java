/*
 * Shows the message thread of one feedback record and lets the user answer with text or an image.
 * initData reads the feedback id from the intent and loads the profile, which it keeps in a static
 * field so the nested holder can show the avatar, before loading the replies. Sends go through
 * MXIlopHelper with no direct result; a FeedbackEvent of type 1 delivered on the main thread
 * reports the outcome, and on success the thread reloads. An upload token is fetched ahead of time
 * by initOssReq, and image sends depend on it.
 */
package com.belderix.bta.page.mine.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.upload.PicViewActivity;
import com.belderix.bta.widget.upload.bean.OssUploadReq;
import com.belderix.bta.widget.upload.photo.PhotoChooser;
import com.belderix.bta.widget.upload.util.OssRepository;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply;
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent;
import belderix.sdk.ilop.belderix_component.utils.DateUtil;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFeedbackReplyActivity extends BaseActivity implements CommonHandler.MessageHandler {
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private MxUINavigationBar navigationBar;
    private CommonHandler commonHandler;

    /**
     * Upload token from getOssToken; it stays null until that callback runs, which is why
     * sendImage checks it before letting the user pick a photo.
     */
    private OssRepository ossRep = new OssRepository();
    OssUploadReq ossUploadReq = null;
    private EditText etFeedbackReply;
    /**
     * Hidden after a successful send together with clearing the pending image URL.
     */
    private ImageView ivPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_feedback_reply_activity);
        initAppBar();
        initView();
        initData();
        commonHandler = new CommonHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        myListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackEvent(FeedbackEvent event) {
        // Only events with feedbackType 1 concern this screen; all others are ignored.
        if (1 == event.feedbackType) {
            if (event.success) {
                // Clearing mUrl stops the next text reply from carrying the image URL that was
                // already sent.
                mUrl = null;
                ivPoint.setVisibility(View.GONE);
                queryData(feedbackId);
                etFeedbackReply.setText("");
            } else {
                ToastUtils.INSTANCE.showSingleToast(event.massage);
            }
        }
    }

    private void initView() {
        ivPoint = findViewById(R.id.iv_point);
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        etFeedbackReply = findViewById(R.id.etFeedbackReply);

        findViewById(R.id.iv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReply();
            }
        });
        findViewById(R.id.iv_send_img).setOnClickListener(view -> sendImage());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        navigationBar.setTitle(getString(R.string.page_me_mine_feedback));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View target) {
                finish();
            }
        });
        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);

        // Falls back to 0 when the extra is missing, and that value is then queried as is.
        feedbackId = getIntent().getLongExtra("feedbackId", 0L);
        HttpHelper.INSTANCE.getService().getPersonalInfo()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PersonalInfo>>() {
                    @Override
                    public void onFinish(MXBaseBean<PersonalInfo> data) {
                        super.onFinish(data);
                        // The static profile is replaced only when the response has code 0 and
                        // non-null data; otherwise the previous value, possibly null, stays.
                        if (data.getCode() == 0) {
                            if (data.getData() != null) {
                                personalInfo = data.getData();
                            }
                        }
                        // The thread loads whatever the profile outcome, and only after it, so the
                        // first bind of user rows already sees the avatar if one was fetched.
                        queryData(feedbackId);
                    }
                });
        initOssReq();
    }

    long feedbackId;
    /**
     * URL of the last uploaded image; sendReply passes it along with the text until a successful
     * event clears it.
     */
    String mUrl;

    private void queryData(Long feedbackId) {
        MXIlopHelper.INSTANCE.findFeedbackReply(feedbackId, 1, 100, new ApiDataCallBack<List<FeedbackReply>>() {
            @Override
            public void onSuccess(List<FeedbackReply> data) {
                // A fresh list is built so the placeholder never goes into the list returned by
                // the request; for example replies [staff, user] become three rows, the third
                // being the waiting row.
                List<FeedbackReply> dataList = new ArrayList<>();
                if (data != null) {
                    dataList.addAll(data);
                    // Last message came from the user: append a placeholder item shown as "waiting for reply"
                    if (!data.isEmpty()) {
                        if (data.get(data.size() - 1).getUser_type() == 1) {
                            dataList.add(new FeedbackReply("", 0L, 0, 0, 0, null, 0, 0));
                        }
                    }
                }
                myListAdapter.setData(dataList);
                commonHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(int code, String msg) {
                // The toast is posted with runOnUiThread rather than shown directly from the
                // callback.
                runOnUiThread(() -> ToastUtils.INSTANCE.showSingleToast(msg));
            }
        });
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<FeedbackReply> list;

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        OnItemClickListener listener;

        List<FeedbackReply> getData() {
            return list;
        }

        void setData(List<FeedbackReply> list) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }
            this.list.clear();
            this.list.addAll(list);
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * View type 1 uses the app item layout, 0 uses the waiting layout through the two-argument
         * constructor, and any other value, such as 2, uses the web item layout.
         */
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (1 == viewType) {
                return new MyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_reply_app_item, parent, false)
                );
            } else if (viewType == 0) {
                return new MyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_reply_wait, parent, false),0
                );
            } else {
                return new MyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_reply_web_item, parent, false)
                );
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(list, position);
        }

        @Override
        public int getItemCount() {
            if (list == null) return 0;
            return list.size();
        }

        /**
         * The view type is the model's user type, so the layout is chosen per row from the data
         * itself.
         */
        @Override
        public int getItemViewType(int position) {
            FeedbackReply feedbackReply = list.get(position);
            return feedbackReply.getUserType();
        }
    }

    static class MyViewHolder1 extends RecyclerView.ViewHolder{
        public MyViewHolder1(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clImg;
        private ConstraintLayout clText;
        private TextView time;
        private TextView text;
        private AppCompatImageView ivImg;
        private AppCompatImageView ivHead;
        private AppCompatImageView ivHead1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            clImg = itemView.findViewById(R.id.cl_img);
            clText = itemView.findViewById(R.id.cl_text);
            time = itemView.findViewById(R.id.time);
            text = itemView.findViewById(R.id.text);
            ivImg = itemView.findViewById(R.id.iv_feedback);
            ivHead = itemView.findViewById(R.id.iv_header);
            ivHead1 = itemView.findViewById(R.id.iv_header_img);
        }

        /**
         * Looks up no child views, leaving every field null; this works only because bind returns
         * before touching views when the user type is 0.
         */
        public MyViewHolder(@NonNull View itemView, int type) {
            super(itemView);
        }

        public void bind(List<FeedbackReply> list, int position) {
            FeedbackReply feedbackReply = list.get(position);
            if(feedbackReply.getUserType() == 0){
                return;
            }
            if (feedbackReply.getUserType() == 1) {
                // Both header views load the avatar from the static profile; with no profile, null
                // is handed to Glide.
                String avatar = personalInfo != null ? personalInfo.getAvatar() : null;
                Glide.with(itemView.getContext()).load(avatar).into(ivHead);
                Glide.with(itemView.getContext()).load(avatar).into(ivHead1);
            } else if (feedbackReply.getUserType() == 2) {
                // User type 2 gets the bundled computer icon instead of a loaded image.
                ivHead.setImageResource(R.mipmap.icon_def_header_computer);
                ivHead1.setImageResource(R.mipmap.icon_def_header_computer);
            }
            String times = DateUtil.INSTANCE.getTimes(feedbackReply.getMsg_time());
            time.setVisibility(View.VISIBLE);
            // The time label shows only when this row's formatted time differs from the previous
            // row's; for example two messages formatting to the same string show the label on the
            // first only, and row 0 always shows it.
            if (position > 0) {
                FeedbackReply feedbackReplyOld = list.get(position - 1);
                String timesOld = DateUtil.INSTANCE.getTimes(feedbackReplyOld.getMsg_time());
                if (!timesOld.equals(times)) {
                    time.setText(times);
                } else {
                    time.setVisibility(View.GONE);
                }
            } else {
                time.setText(times);
            }
            text.setText(feedbackReply.getContent());
            // Checked for null because a layout without cl_text leaves this field null.
            if (clText != null) {
                if (TextUtils.isEmpty(feedbackReply.getContent())) {
                    clText.setVisibility(View.GONE);
                } else {
                    clText.setVisibility(View.VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(feedbackReply.getPath())) {
                clImg.setVisibility(View.VISIBLE);
                // RoundedCorners(20) rounds the thumbnail corners with a radius of 20 pixels.
                Glide.with(itemView.getContext())
                        .load(feedbackReply.getPath())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                        .into(ivImg);
                // Set again on every bind so the click opens the image path of the row currently
                // bound, not a recycled one.
                ivImg.setOnClickListener(view -> {
                    Intent intent = new Intent(itemView.getContext(), PicViewActivity.class);
                    intent.putExtra("path", feedbackReply.getPath());
                    itemView.getContext().startActivity(intent);
                });
            } else {
                clImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static so the static holder class can read it; shared by every instance of this screen and
     * cleared in onDestroy.
     */
    private static PersonalInfo personalInfo;

    private void initOssReq() {
        MXIlopHelper.INSTANCE.getOssToken(ossUploadReq -> {
            // Stores the token for later sends; returning null satisfies the callback's declared
            // return type.
            this.ossUploadReq = ossUploadReq;
            return null;
        });
    }

    private void sendImage() {
        // Without a token the photo picker is skipped: a new token is requested and the user is
        // asked to try again.
        if (ossUploadReq == null) {
            initOssReq();
            ToastUtils.INSTANCE.showToast("请重新尝试发送！");
            return;
        }
        PhotoChooser photoChooser = new PhotoChooser(false, filePath -> {
            showProgress();
            // The upload runs on a new thread; its completion callback switches back with
            // runOnUiThread before touching the progress view or sending.
            new Thread(() -> {
                ossUploadReq.setUploadFilePath(filePath);
                ossRep.upload(MineFeedbackReplyActivity.this, ossUploadReq, fileName -> {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disProgress();
                            // The image URL is the token's root prefix joined directly to the
                            // returned file name, with no separator added.
                            mUrl = ossUploadReq.getImgRootUrl() + fileName;
                            // The image reply is sent as soon as the upload finishes; the result
                            // returns later as a FeedbackEvent.
                            MXIlopHelper.INSTANCE.addFeedbackReplyImg(feedbackId, mUrl);
                        }
                    });
                    return null;
                });
            }).start();
            return null;
        });
        photoChooser.show(this);

    }

    private void sendReply() {
        // Input made only of whitespace is rejected, but the text that is sent is the untrimmed
        // original.
        if (TextUtils.isEmpty(etFeedbackReply.getText().toString().trim())) {
            ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_me_no_empty_submit));
            return;
        }
        // The current mUrl goes with the text and may be null when no image is pending.
        MXIlopHelper.INSTANCE.addFeedbackReply(feedbackId, etFeedbackReply.getText().toString(), mUrl);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared profile so a later instance does not keep showing this avatar before
        // its own profile request finishes.
        personalInfo = null;
        super.onDestroy();
    }
}

/*
 * Header bar inflated from a layout, with a back button, title, description, and a right-side text
 * and image button. The two-argument constructor inflates the layout, looks up the child views and
 * gives the bar a fixed id. setTopBar then wires the back button to the given activity and sets
 * the title and description, choosing a larger title size when the title holds Chinese characters.
 * The remaining setters change the visibility, text, images and listeners of the right-side and
 * back controls.
 */
package com.belderix.bta.page.deviceadd.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.bta.page.device.add.qrcode.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopBarView extends LinearLayout {

    private ImageView backImgView,rightImgView;
    private TextView tvTitle, tvDesc, tvRight;
    private View.OnClickListener mListener;
    private View ivBack, ivRight;

    /**
     * Only orientation is set here; no layout is inflated, so the child views stay null and the
     * setters that use them would throw.
     */
    public TopBarView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.deviceadd_qrcode_topbar, this);

        // 初始化左边返回按钮
        this.ivBack = findViewById(R.id.iv_back);

        // 初始化标题
        this.tvTitle = findViewById(R.id.tv_title);

        // 初始化描述
        this.tvDesc = findViewById(R.id.tv_desc);

        this.backImgView = findViewById(R.id.backImgView);
        // 初始化右边文字内容
        this.tvRight = findViewById(R.id.tv_right);

        // The cast requires the iv_right view in the layout to be a RelativeLayout; otherwise
        // construction fails with ClassCastException.
        this.ivRight = (RelativeLayout) findViewById(R.id.iv_right);
        this.rightImgView = findViewById(R.id.rightImgView);

        //头部导航栏ID，可以通过setId()或者在XML里获取
        this.setId(R.id.top_bar);
    }

    public void setTopBar(final Activity activity, String title, String desc) {
        // The back image fades to 40% opacity on press and back to full opacity on release or
        // cancel, giving press feedback.
        ivBack.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (backImgView.getAlpha() != 1) {
                            backImgView.animate().alpha(1f).setDuration(250).start();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (backImgView.getAlpha() != 0.4f) {
                            backImgView.animate().alpha(0.4f).setDuration(300).start();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }

        });
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // isContainChinese throws for a null or empty title, and the catch then leaves the text
        // size as it was.
        try {
            // E.g. a title with any character from the CJK range or the listed full-width
            // punctuation gets 28sp; a plain Latin title gets 24sp.
            if(isContainChinese(title)){
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Null becomes an empty string, so the text view is cleared rather than showing stale
        // text.
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        tvDesc.setText(TextUtils.isEmpty(desc) ? "" : desc);
    }

    public void setTitle(String title){
        // Null-checked unlike the other setters, so this one does nothing on a bar built with the
        // one-argument constructor.
        if (tvTitle != null){
            tvTitle.setText(title);
        }
    }

    public void setTvDesc(String desc){
        tvDesc.setText(TextUtils.isEmpty(desc)? "" :desc);
    }

    public TextView getDescV(){
        return tvDesc;
    }

    private boolean isContainChinese(String str) throws Exception {
        if(TextUtils.isEmpty(str)){
            throw new Exception("str context is empty!");
        }
        // Character class covering the CJK ideograph range U+4E00 to U+9FA5 plus a set of
        // full-width punctuation marks.
        String regEx = "[\\u4E00-\\u9FA5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        // find succeeds on the first matching character anywhere in the string, so a single such
        // character is enough.
        if(matcher.find()){
            return true;
        }
        return false;
    }

    public void setRightTextVisibility(int visibility){
        // Takes View.VISIBLE, INVISIBLE or GONE.
        tvRight.setVisibility(visibility);

    }

    /**
     * res is a string resource id, not literal text.
     */
    public void setRightText(int res){
        tvRight.setText(res);
    }

    public void setRightClickListener(OnClickListener onClickListener){
        tvRight.setOnClickListener(onClickListener);
    }

    public void setRightImageVisibility(int visibility){
        // Acts on the clickable container around the right image, so hiding it hides the image
        // too.
        ivRight.setVisibility(visibility);

    }

    public void setRightImage(int res){
        rightImgView.setImageResource(res);
    }

    public void setRightImageClickListener(OnClickListener onClickListener){
        ivRight.setOnClickListener(onClickListener);
    }

    public void setBackVisibility(int visibility) {
        ivBack.setVisibility(visibility);
    }

    public void setBackImage(int res){
        backImgView.setImageResource(res);
    }

}

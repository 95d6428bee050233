/*
 * Default footer holder for PullUpRecyclerView. initView looks up an icon and a text view.
 * updateState either shows the icon spinning with the loading text, or hides it, stops the spin
 * and shows the finished text. Other state values change nothing.
 */
package com.belderix.bta.widget.pullupRecyclerView;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.bta.component.R;

/**
 * PullUpRecyclerView 默认底部动画View的ViewHolder
 */
@Deprecated
public class SimpleLoadMoreHolder extends PullUpRecyclerView.BLoadMoreViewHolder {

    private ImageView mLoadIcon;
    private TextView mTip;
    private RotateAnimation mRotateAnimation;

    public SimpleLoadMoreHolder(View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void initView() {
        mLoadIcon = itemView.findViewById(R.id.message_recyclerview_foot_laodmore_imageview);
        mTip = itemView.findViewById(R.id.message_recyclerview_foot_laodmore_textview);
    }

    @Override
    public void updateState(int state) {
        if (state == PullUpRecyclerView.LOADSTATE_LOADING){
            mLoadIcon.setVisibility(View.VISIBLE);
            mTip.setText(itemView.getContext().getResources().getString(R.string.message_loading));
            startAnimation();
        }else if (state == PullUpRecyclerView.LOADSTATE_COMPLETEOVER){
            mLoadIcon.setVisibility(View.GONE);
            mTip.setText(itemView.getContext().getResources().getString(R.string.message_loading_over));
            stopAnimation();
        }
    }

    private void startAnimation() {
        if (mRotateAnimation == null){
            // The icon rotates three full turns about its centre every 1000 ms and repeats; the
            // animation is created once and reused on later calls.
            mRotateAnimation = new RotateAnimation(0f, 1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            mRotateAnimation.setDuration(1000);
        }
        mLoadIcon.setAnimation(mRotateAnimation);
        mRotateAnimation.start();
    }

    public void stopAnimation(){
        // Returns early if the loading state was never shown, since no animation exists yet.
        if (mRotateAnimation == null)return;
        mRotateAnimation.cancel();
        mLoadIcon.setAnimation(null);
    }
}

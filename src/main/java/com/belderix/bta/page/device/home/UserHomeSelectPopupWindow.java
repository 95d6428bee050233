/*
 * Popup variant of the home picker, shown from the top of the screen over a dimmed backdrop. The
 * constructor inflates the same layout as the dialog, sets size, focus and animation, and wires
 * the adapter and footer so that each click first dismisses the popup and then forwards to the
 * caller's callback. Showing adds a tinted view into the activity's content frame below the status
 * bar, and the dismiss listener removes it again.
 */
package com.belderix.bta.page.device.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.List;

public class UserHomeSelectPopupWindow extends PopupWindow {
    private List<HomeData> homeDataList;
    private String checkHomeID;
    private Context mContext;
    private View rootView;
    private UserHomeSelectDialogRevAdapter adapter;
    private RecyclerView home_select_dialog_rec;
    private View footer_item_view;
    private DialogItemClickCallBack dialogItemClickCallBack;
    private View bg;

    public UserHomeSelectPopupWindow(Context context, List<HomeData> homeDataList, String checkHomeID, DialogItemClickCallBack dialogItemClickCallBack) {
        super(context);
        this.mContext = context;
        // Inflated without a parent, since the popup window supplies its own container.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.device_user_home_select_dialog, null);
        setContentView(rootView);
        this.homeDataList = homeDataList;
        this.checkHomeID = checkHomeID;
        // Focusable plus outside-touchable with a background lets a tap outside close the popup,
        // which also runs the dismiss listener.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(cd);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.userHomeSeceltDialogAnim);
        this.dialogItemClickCallBack=dialogItemClickCallBack;
        initView();
    }

    private void initView() {
        home_select_dialog_rec = (RecyclerView)rootView. findViewById(R.id.home_select_dialog_rec);
        footer_item_view = (View) rootView.findViewById(R.id.footer_item_view);
        adapter = new UserHomeSelectDialogRevAdapter(homeDataList, checkHomeID);
        home_select_dialog_rec.setLayoutManager(new LinearLayoutManager(mContext));
        home_select_dialog_rec.setAdapter(adapter);
        // Wraps the caller's callback: every item click closes the popup before the position is
        // forwarded.
        adapter.setUserHomeSelectDialogItemViewClickCallBack(new DialogItemClickCallBack() {
            @Override
            public void goHomeManagerClick() {
                dismiss();
            }

            @Override
            public void homeItemClick(int position) {
                dismiss();
                if(dialogItemClickCallBack!=null){
                    dialogItemClickCallBack.homeItemClick(position);
                }
            }
        });
        // Footer clicks also close the popup first.
        footer_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogItemClickCallBack != null) {
                    dialogItemClickCallBack.goHomeManagerClick();
                }
            }
        });

        // Same sizing as the dialog: more than seven homes fix the list at 456dp, e.g. 912 px at
        // density 2.0.
        if (homeDataList.size() > 7) {
            LinearLayout.LayoutParams otherlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 456.0f, AApplication.getInstance().getResources().getDisplayMetrics()));
            home_select_dialog_rec.setLayoutParams(otherlp);

        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    // Expects the context to be an Activity; otherwise the cast fails and the
                    // exception is caught and printed.
                    View decorView = ((Activity) mContext).getWindow().getDecorView();
                    FrameLayout contentView = decorView.findViewById(android.R.id.content);
                    // Removes the backdrop added by showTabMorePopupWindow.
                    contentView.removeView(bg);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    public void showTabMorePopupWindow(View view) {
        // Skipped when already showing, so no second backdrop view is stacked.
        if (!isShowing()) {
            // The backdrop needs an activity window; with any other context the popup still shows,
            // just without it.
            if (mContext != null && mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                try {
                    View decorView = activity.getWindow().getDecorView();
                    FrameLayout contentView = decorView.findViewById(android.R.id.content);
                    if (contentView != null) {
                        // A new backdrop view is made on each show; the field keeps it for removal
                        // on dismiss.
                        bg = new View(mContext);
                        bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.device_color_select_pop_bg));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // A top margin equal to the status bar height keeps the bar untinted.
                        params.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
                        bg.setLayoutParams(params);
                        bg.setTag("UserHomeSelectPopupWindowBG");
                        contentView.addView(bg);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Shown at the top of the window that holds the given view, with no offset.
            showAtLocation(view, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Combines the adapter's item click with the footer's home-management click.
     */
    public interface DialogItemClickCallBack extends UserHomeSelectDialogRevAdapter.UserHomeSelectDialogItemViewClickCallBack {
        void goHomeManagerClick();
    }
}

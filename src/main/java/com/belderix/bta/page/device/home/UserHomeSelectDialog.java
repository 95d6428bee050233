/*
 * Top-anchored dialog listing the user's homes with a check mark on the selected one and a footer
 * leading to home management. The constructor styles the window, sets the layout and builds the
 * list adapter at once, so a callback given later through setDialogItemClickCallBack has to be
 * pushed into the adapter, while the footer listener reads the callback field at click time. Lists
 * longer than seven homes get a fixed height so the list scrolls.
 */
package com.belderix.bta.page.device.home;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;

import java.util.List;

public class UserHomeSelectDialog extends Dialog {

    public static final String TAG = "UserHomeSelectDialog";

    private UserHomeSelectDialogRevAdapter adapter;
    private RecyclerView home_select_dialog_rec;
    private View footer_item_view;
    private List<HomeData> homeDataList;
    private DialogItemClickCallBack dialogItemClickCallBack;
    private String checkHomeID;

    /**
     * checkHomeID marks which home's row shows the check image.
     */
    public UserHomeSelectDialog(Context context,List<HomeData> homeDataList,String checkHomeID) {
        super(context);

        // 去除默认标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 设置窗体背景透明
        window.setBackgroundDrawableResource(R.color.transparent);
        // Removes the decor padding so the content can span the full width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.userHomeSeceltDialogAnim);

        // Must come before initView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.device_user_home_select_dialog);

        this.homeDataList = homeDataList;
        this.checkHomeID = checkHomeID;

        initView();


    }

    private void initView() {
        home_select_dialog_rec = findViewById(R.id.home_select_dialog_rec);
        footer_item_view = findViewById(R.id.footer_item_view);
        adapter = new UserHomeSelectDialogRevAdapter(homeDataList, checkHomeID);
        home_select_dialog_rec.setLayoutManager(new LinearLayoutManager(getContext()));
        home_select_dialog_rec.setAdapter(adapter);
        // When reached from the constructor, the callback is still null at this point.
        adapter.setUserHomeSelectDialogItemViewClickCallBack(dialogItemClickCallBack);
        footer_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a callback set after construction is used.
                if (dialogItemClickCallBack != null) {
                    dialogItemClickCallBack.goHomeManagerClick();
                }
            }
        });

        // Above seven homes the list height is fixed at 456dp, converted to pixels by screen
        // density, e.g. 1368 px at density 3.0.
        if (homeDataList.size() > 7) {
            LinearLayout.LayoutParams otherlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 456.0f, AApplication.getInstance().getResources().getDisplayMetrics()));
            home_select_dialog_rec.setLayoutParams(otherlp);

        }
    }


    public void setHomeDataList(List<HomeData> homeDataList) {
        this.homeDataList = homeDataList;
    }

    public void setCheckHomeID(String checkHomeID) {
        this.checkHomeID = checkHomeID;
    }

    public void setDialogItemClickCallBack(DialogItemClickCallBack dialogItemClickCallBack) {
        this.dialogItemClickCallBack = dialogItemClickCallBack;
        // the adapter was created before the callback was known
        if (adapter != null) {
            adapter.setUserHomeSelectDialogItemViewClickCallBack(dialogItemClickCallBack);
        }
    }


    /**
     * Adds the footer click to the adapter's item-click interface so one object can handle both.
     */
    public interface DialogItemClickCallBack extends UserHomeSelectDialogRevAdapter.UserHomeSelectDialogItemViewClickCallBack {
        void goHomeManagerClick();
    }


}

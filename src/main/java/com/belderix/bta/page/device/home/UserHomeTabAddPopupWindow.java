/*
 * Drop-down menu offering two shortcuts from the home tab bar: one opens the add-device page and
 * one opens the virtual-button page through the router. Each click navigates and then dismisses
 * the window. showTabMorePopupWindow anchors the menu under a view and pulls it up by 8dp.
 */
package com.belderix.bta.page.device.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;

public class UserHomeTabAddPopupWindow extends PopupWindow {

    private View rootView;

    private String homeId;

    private String homeName;

    private View pop_add_device_btn;

    private View pop_add_virtual_btn;

    public UserHomeTabAddPopupWindow(Context context, String homeId, String homeName) {
        super(context);
        this.homeId = homeId;
        this.homeName = homeName;
        // The layout is inflated with no parent, so the window's own sizes below decide how it is
        // laid out.
        rootView = LayoutInflater.from(context).inflate(R.layout.device_tab_add_pop_view_layout, null);
        setContentView(rootView);
        // Focusable plus outside-touchable, together with the transparent background set below,
        // lets a tap outside the menu or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        pop_add_device_btn = rootView.findViewById(R.id.pop_add_device_btn);
        pop_add_virtual_btn = rootView.findViewById(R.id.pop_add_virtual_btn);

        pop_add_device_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing after navigation keeps the menu from still being open when the user
                // returns.
                Router.getInstance().toUrl(v.getContext(), "page/addDevice/belderix");
                dismiss();
            }
        });

        pop_add_virtual_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到虚拟按钮页面
                String url = "https://com.belderix.bta/page/scene/belderix/virtualBtn";
                // This route is an absolute URL, unlike the relative path used by the add-device
                // button.
                Router.getInstance().toUrl(v.getContext(), url);
                dismiss();
            }
        });
    }

    public void showTabMorePopupWindow(View view) {
        // The isShowing check stops a second tap on the anchor from showing the window again while
        // it is open.
        if (!isShowing()) {
            // The 8dp offset is converted to pixels for the screen density; at density 2.0 it
            // becomes 16, so the menu sits 16 pixels higher than the anchor's bottom edge.
            showAsDropDown(view, 0, -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, AApplication.getInstance().getResources().getDisplayMetrics()));
        }
    }

}

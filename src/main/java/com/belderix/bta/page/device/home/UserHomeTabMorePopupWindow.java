/*
 * Drop-down menu with one entry that opens the room-management page for the current home. The home
 * id and name given to the constructor are put in a Bundle at click time and passed with the
 * route, and the window then closes. showTabMorePopupWindow shows it under an anchor view, lifted
 * by 8dp, unless it is already open.
 */
package com.belderix.bta.page.device.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;

public class UserHomeTabMorePopupWindow extends PopupWindow {

    private View rootView;

    private String homeId;

    private String homeName;

    private View pop_more_room_btn;

    public UserHomeTabMorePopupWindow(Context context, String homeId, String homeName) {
        super(context);
        this.homeId = homeId;
        this.homeName = homeName;
        // Inflated without a parent; width and height come from the wrap-content values set below.
        rootView = LayoutInflater.from(context).inflate(R.layout.device_tab_more_pop_view_layout, null);
        setContentView(rootView);
        // Focus, outside touches and a transparent background together let a tap outside or the
        // back key dismiss the menu.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        pop_more_room_btn = rootView.findViewById(R.id.pop_more_room_btn);

        pop_more_room_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving page gets the home as two string extras under the keys homeId and
                // homeName.
                Bundle bundle = new Bundle();
                bundle.putString("homeId",homeId);
                bundle.putString("homeName",homeName);
                String url = "belderix://com.belderix.bta/page/device/manage_room";
                // The trailing argument 8195 is passed to the router unchanged along with the
                // bundle.
                Router.getInstance().toUrl(v.getContext(), url, bundle, 8195);
                dismiss();
            }
        });

    }

    public void showTabMorePopupWindow(View view) {
        if (!isShowing()) {
            // Converts 8dp to pixels for the current density and shifts the menu up by that
            // amount, e.g. 24 pixels at density 3.0.
            showAsDropDown(view, 0, -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, AApplication.getInstance().getResources().getDisplayMetrics()));
        }
    }

}

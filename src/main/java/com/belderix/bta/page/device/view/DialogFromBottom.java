/*
 * Shows a popup at the bottom of the screen with remark-name, share and delete actions for a
 * selection of devices or virtual buttons, and forwards taps to a BottomListenr. The constructor
 * inflates the layout and finds the buttons. hasSelect or hasSelectVirtualBtn then sets each
 * button's enabled state and color from the current selection and installs click handlers over
 * that list, and show reveals the popup. setFragmentType should be called before show, and
 * setBottomListener before any tap reaches a handler, since the handlers call the listener
 * directly.
 */
package com.belderix.bta.page.device.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;

import java.lang.reflect.Field;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

public class DialogFromBottom {
    private View contentView;
    PopupWindow popupWindow;
    private Context mContext;
    private LinearLayout btnRemarkName;
    private LinearLayout btnShare;
    private LinearLayout btnDelete;

    private DeviceRoundView drvRemarkName;
    private DeviceRoundView drvShare;
    private DeviceRoundView drvDelete;
    private BottomListenr listenr;

    /**
     * Read on each show to decide whether the share button is visible.
     */
    private int fragmentType;

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public DialogFromBottom(Context context) {
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.device_view_fragment_bottom_dialog, null, false);
        // Full width and a fixed height of 123 dp, converted to pixels with the current display
        // density.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 123, context.getResources().getDisplayMetrics()));

        // Outside touches are not reported to the popup, while touches inside it are accepted.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // Lets the soft keyboard appear with the popup and pans the window rather than resizing
        // it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initView();

    }


    private void initView() {
        btnRemarkName = contentView.findViewById(R.id.home_remark_name);
        btnShare = contentView.findViewById(R.id.home_share);
        btnDelete = contentView.findViewById(R.id.home_delete);

        drvRemarkName = contentView.findViewById(R.id.home_remark_name_drv);
        drvShare = contentView.findViewById(R.id.home_share_drv);
        drvDelete = contentView.findViewById(R.id.home_delete_drv);

    }


    public void show() {

        if (fragmentType == 2 || fragmentType == 4) {
            btnShare.setVisibility(View.GONE);
        } else {
            btnShare.setVisibility(View.VISIBLE);
        }
        // Clears PopupWindow's layout-in-screen flag before showing.
        fitPopupWindowOverStatusBar(false);
        View viewHolder = LayoutInflater.from(mContext).inflate(R.layout.device_fragment_list, null);
        // Placed by bottom gravity with zero offsets, so it sits at the bottom edge of the screen.
        popupWindow.showAtLocation(viewHolder, Gravity.BOTTOM, 0, 0);

    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    /**
     * Sets PopupWindow's private mLayoutInScreen field by reflection, only on API 21 and above; if
     * the field is missing or inaccessible, the stack trace is printed and the popup keeps its
     * default.
     */
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        Class clazz = PopupWindow.class;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field mLayoutInScreen = clazz.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBottomListener(BottomListenr listener) {
        listenr = listener;
    }

    /**
     * Remark name needs exactly one selected item; share needs at least one and no
     * DeviceControlGroupData among them; delete needs at least one. An empty or null list disables
     * all three and gives them their 66-prefixed colors.
     */
    public void hasSelect(List<HomeDevice> checkedDeviceList) {
        if (checkedDeviceList == null || checkedDeviceList.isEmpty()) {
            drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
            btnRemarkName.setEnabled(false);
            drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_661FD06C));
            btnShare.setEnabled(false);
            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF4040));
            btnDelete.setEnabled(false);
        } else {
            if (checkedDeviceList.size() > 1) {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
                btnRemarkName.setEnabled(false);
            } else {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_FF8900));
                btnRemarkName.setEnabled(true);
            }
            // A single group in the selection disables sharing for the whole selection.
            boolean canShare = true;
            for (HomeDevice homeDevice : checkedDeviceList) {
                if (homeDevice instanceof DeviceControlGroupData) {
                    canShare = false;
                    break;
                }
            }

            if (canShare) {
                drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_1FD06C));
                btnShare.setEnabled(true);
            } else {
                drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_661FD06C));
                btnShare.setEnabled(false);
            }

            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_FF4040));
            btnDelete.setEnabled(true);
        }

        // Handlers are replaced on every call and capture this list, so a tap acts on the list's
        // contents at that moment; each handler re-checks the size and the button's enabled state
        // before calling the listener.
        btnRemarkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() == 1 && btnRemarkName.isEnabled()) {
                    listenr.remarkName(checkedDeviceList.get(0));
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() > 0 && btnShare.isEnabled()) {
                    listenr.share(checkedDeviceList);
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() > 0 && btnDelete.isEnabled()) {
                    listenr.delete(checkedDeviceList);
                }
            }
        });


    }

    /**
     * Same flow for virtual buttons, except share is always disabled. The share click handler is
     * not replaced here, so one left by hasSelect stays attached but is blocked by its isEnabled
     * check.
     */
    public void hasSelectVirtualBtn(List<VirtualBtnBean> checkedDeviceList) {
        drvShare.setBackColor(mContext.getResources().getColor(R.color.device_color_661FD06C));
        btnShare.setEnabled(false);
        if (checkedDeviceList == null || checkedDeviceList.isEmpty()) {
            drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
            btnRemarkName.setEnabled(false);
            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF4040));
            btnDelete.setEnabled(false);
        } else {
            if (checkedDeviceList.size() > 1) {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_66FF8900));
                btnRemarkName.setEnabled(false);
            } else {
                drvRemarkName.setBackColor(mContext.getResources().getColor(R.color.device_color_FF8900));
                btnRemarkName.setEnabled(true);
            }

            drvDelete.setBackColor(mContext.getResources().getColor(R.color.device_color_FF4040));
            btnDelete.setEnabled(true);
        }

        btnRemarkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() == 1 && btnRemarkName.isEnabled()) {
                    // checkedDeviceList.get(0) is a VirtualBtnBean here, so this calls the
                    // remarkName(VirtualBtnBean) overload.
                    listenr.remarkName(checkedDeviceList.get(0));
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedDeviceList.size() > 0 && btnDelete.isEnabled()) {
                    listenr.deleteVirtualBtn(checkedDeviceList);
                }
            }
        });
    }

    /**
     * Callbacks for the three actions; remarkName is overloaded for devices and virtual buttons,
     * and deletion has separate methods for devices and virtual buttons.
     */
    public interface BottomListenr {
        void remarkName(HomeDevice device);

        void remarkName(VirtualBtnBean virtualBtnBean);

        void share(List<HomeDevice> devices);

        void delete(List<HomeDevice> devices);

        void deleteVirtualBtn(List<VirtualBtnBean> checkVrituals);

    }
}

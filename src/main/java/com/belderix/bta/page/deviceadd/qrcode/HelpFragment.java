/*
 * Shows help for a provisioning entry: a title, a description and an image. The entry comes from
 * the arguments when they carry the "proGuideFragment" marker, and from the shared SimpleModel
 * otherwise. With no entry, the default help title and an empty description are shown and no image
 * is loaded.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * Extends the app-wide base directly rather than the qrcode BaseFragment, so no top bar is looked
 * up; the navigation bar is set up here instead.
 */
public class HelpFragment extends com.belderix.bta.BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_help, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAppBarColorWhite();

        MxUINavigationBar navigationBar = view.findViewById(R.id.navigation_bar);
        navigationBar.setTitle(getString(R.string.page_devoce_add_sdk_initialization));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView tvTitle = view.findViewById(R.id.tvStatusTitle);
        TextView tvDesc = view.findViewById(R.id.tvDesc);

        String title = getString(R.string.native_device_title_help);
        AwssInfo info = null;
        // With no arguments, or with a different marker, the model's current entry is used. With
        // the marker, the AwssInfo stored under "awssInfo" is used, and it is null if absent.
        if (getArguments() == null) {
            info = SimpleModel.getInstance().getCurrentAwssInfo();
        }else {
            String id = getArguments().getString("proGuideFragment");
            if ("proGuideFragment".equals(id)) {
                info = (AwssInfo) getArguments().getSerializable("awssInfo");
            } else {
                info = SimpleModel.getInstance().getCurrentAwssInfo();
            }
        }
        String desc = "";

        if (info != null) {
            desc = info.helpCopywriting;
            // An empty help title keeps the default, while helpCopywriting is shown as is, even
            // when empty.
            if (!TextUtils.isEmpty(info.helpTitle)) {
                title = info.helpTitle;
            }
            // The local guide drawable shows until helpIcon loads.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.device_add_guide);
            Glide.with(view).load(info.helpIcon).apply(options).into((ImageView) view.findViewById(R.id.add_device_sample));
        }

        tvTitle.setText(title);
        tvDesc.setText(desc);
    }
}

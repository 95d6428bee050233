/*
 * Shows a "no AWSS" page with a fixed title and, as its subtitle, the text given to newInstance.
 * The text is carried in the fragment arguments so that it survives recreation. Create the
 * fragment through newInstance: onCreate reads getArguments() with no null check.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.bta.page.device.add.qrcode.R;

public class NoAwssFragment extends BaseFragment {
    private static final String KEY_TEXT = "KEY_TEXT";
    private String mText;

    public static NoAwssFragment newInstance(String text) {
        NoAwssFragment fragment = new NoAwssFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle this throws; a bundle without the key leaves the subtitle null.
        mText = getArguments().getString(KEY_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_no_awss, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(R.string.deviceadd_title_no_awss);
        String subtitle = mText;
        mTopBar.setTopBar(getActivity(), title, subtitle);
    }


}

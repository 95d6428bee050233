/*
 * Fragment base class kept on AFManager's stack. It logs lifecycle steps and reads from its
 * arguments whether it was opened for a result and with which request code. It also offers empty
 * hooks that AFManager calls when the fragment returns to the top.
 */
package com.belderix.bta.page.scene.pagemanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.BaseFragment;

public class AFragment extends BaseFragment {
    private static final String TAG = "AFragment";
    private boolean requestFlag = false; // 判断当前Fragment是否需要返回数据
    private int requestCode = 0; // 当前Fragment请求码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALog.d(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ALog.d(TAG, "onViewCreated()");
    }

    @Override
    public void onResume() {
        ALog.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        if (args != null) {
            // addFragmentForResult sets this flag and the code; otherwise the flag is false and
            // requestCode keeps its earlier value, 0 by default.
            requestFlag = args.getBoolean(AFManager.REQUEST_FLAG_KEY, false);
            if (requestFlag)
                requestCode = args.getInt(AFManager.REQUEST_CODE_KEY);
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * popBackStackResult calls this with the popped fragment's request code; it is empty by
     * default.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {}

    /**
     * AFManager calls this when popping back to this fragment with data; it is empty by default.
     */
    public void onNewIntent(Bundle data) {}
}

/*
 * Renders every library registered with DependenceManager as a row of an HTML table and shows the
 * page in a WebView. onCreateView inflates the shared static web layout, binds webView and only
 * then calls loadLibraryList, which writes into that view. Each row comes from a string resource
 * filled with the library's group, artifact and version.
 */
package com.realsil.sdk.support.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.realsil.sdk.core.utility.DependenceManager;
import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.Map;

public class DependenceFragment extends BaseFragment {
    public static final boolean D = true;
    public static final String TAG = "DependenceFragment";

    public WebView webView;

    public static DependenceFragment newInstance() {
        DependenceFragment dependenceFragment = new DependenceFragment();
        Bundle args = new Bundle();
        dependenceFragment.setArguments(args);

        return dependenceFragment;
    }

    public final void loadLibraryList() {
        Map<String, DependenceManager.DependenceLib> libs = DependenceManager.getInstance().getLibMap();
        StringBuilder stringBuffer = new StringBuilder();

        stringBuffer.append("<body><table>");
        // A null or empty map still produces a valid page that holds an empty table.
        if (libs != null && libs.size() > 0) {
            for(DependenceManager.DependenceLib dependenceLib:libs.values()) {
                stringBuffer.append(getString(R.string.rtk_td_dependence_lib_item, dependenceLib.groupId, dependenceLib.artifactId,
                        dependenceLib.version));
            }
        }
        stringBuffer.append("</table></body>");
        webView.loadData(stringBuffer.toString(), "text/html", "utf-8");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rtk_fragment_static_web, container, false);
        webView = rootView.findViewById(R.id.webview);
        // This must follow the findViewById call, because loadLibraryList writes straight into
        // webView and would hit a null field before it.
        loadLibraryList();
        return rootView;
    }
}

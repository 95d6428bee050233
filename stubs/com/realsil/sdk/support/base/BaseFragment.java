/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.base) BaseFragment: the base of
 * the SDK's fragments, holding the inflated root view.
 */
package com.realsil.sdk.support.base;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public View rootView;
}

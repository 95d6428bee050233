package com.belderix.bta.page.scene.pagemanage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;

/**
 * mFragmentStack mirrors the FragmentManager back stack. Every add and pop must update both, or
 * later pops act on the wrong fragment.
 */
public class AFManager {
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE_KEY";
    public static final String REQUEST_FLAG_KEY = "REQUEST_FLAG_KEY";
    public static final String RESULT_CODE_KEY = "RESULT_CODE_KEY";

    private static final String TAG = "AFManager";
    private List<AFragment> mFragmentStack = new ArrayList<>();
    // 添加Fragment返回栈状态变化回调
    private List<OnBackStackChangedListener> mBackStackChangedListeners = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private final BaseActivity mHostActivity;
    private final int mFragmentContainerId;
    private int mEnterAnim;
    private int mExitAnim;
    private int mPopEnterAnim;
    private int mPopExitAnim;

    /**
     * @param hostActivity        宿主Activity
     * @param fragmentContainerId fragment 容器资源ID
     * @param useAnimation        是否使用默认的动画
     */
    public AFManager(BaseActivity hostActivity, int fragmentContainerId, boolean useAnimation) {
        mFragmentContainerId = fragmentContainerId;
        mHostActivity = hostActivity;
        mFragmentManager = hostActivity.getSupportFragmentManager();
        // After the activity is recreated, the list is rebuilt from the fragments the
        // FragmentManager already holds, in the order it returns them.
        List<Fragment> fragments = mFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AFragment)
                mFragmentStack.add((AFragment) fragment);
        }

        // Back stack changes are forwarded to every registered listener, in the order they were
        // added.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                ALog.d(TAG, "backStack changed");
                for (OnBackStackChangedListener listener : mBackStackChangedListeners) {
                    ALog.d(TAG, "fragment backStackChangeCallback");
                    listener.backStackChanged();
                }
            }
        });

        if (useAnimation)
            setTransactionAnimation(R.anim.scene_slide_right_in,
                    R.anim.scene_slide_left_out,
                    R.anim.scene_slide_left_in,
                    R.anim.scene_slide_right_out);
    }

    /**
     * 不使用默认动画
     *
     * @param hostActivity        宿主Activity
     * @param fragmentContainerId fragment 容器ID
     */
    public AFManager(BaseActivity hostActivity, int fragmentContainerId) {
        this(hostActivity, fragmentContainerId, false);
    }

    /**
     * 直接将AFragment的子类加入栈中
     *
     * @param clazz   fragment class
     * @param bundle
     */
    public void addFragment(Class<? extends AFragment> clazz, Bundle bundle) {
        // setArguments is called again so that AFragment reads the request flag and code from the
        // bundle.
        Fragment fragment =
                AFragment.instantiate(mHostActivity, clazz.getName(), bundle);

        AFragment aFragment = null;
        if (fragment instanceof AFragment) {
            aFragment = (AFragment) fragment;
            aFragment.setArguments(bundle);
        }
        addFragment(aFragment);
    }

    /**
     * 获取结果的Fragment管理
     *
     * @param clazz       fragment submodule class
     * @param bundle      the arguments
     * @param requestCode the request code and after callback receive it
     */
    public void addFragmentForResult(Class<? extends AFragment> clazz, Bundle bundle, int requestCode) {
        if (bundle == null)
            bundle = new Bundle();
        // The request keys are written before instantiation so that the new fragment's
        // setArguments picks them up.
        bundle.putInt(REQUEST_CODE_KEY, requestCode);
        bundle.putBoolean(REQUEST_FLAG_KEY, true);
        Fragment fragment =
                AFragment.instantiate(mHostActivity, clazz.getName(), bundle);

        AFragment aFragment = null;
        if (fragment instanceof AFragment) {
            aFragment = (AFragment) fragment;
            aFragment.setArguments(bundle);
        }
        addFragment(aFragment);
    }


    /**
     * 获取处理结果的Fragment管理
     *
     * @param fragment    fragment submodule
     * @param requestCode the request code and after callback receive it
     */
    public void addFragmentForResult(AFragment fragment, int requestCode) {
        Bundle argument = fragment.getArguments();
        if (argument == null)
            argument = new Bundle();
        argument.putInt(REQUEST_CODE_KEY, requestCode);
        argument.putBoolean(REQUEST_FLAG_KEY, true);
        // Arguments are set before the fragment is added in the transaction.
        fragment.setArguments(argument);
        FragmentTransaction fragmentTransaction =
                mFragmentManager.beginTransaction();
        // the first fragment is added without animation
        if (!mFragmentStack.isEmpty()) {
            fragmentTransaction.setCustomAnimations(mEnterAnim, mExitAnim, mPopEnterAnim, mPopExitAnim);
        }
        // The tag and the back stack entry name are both the simple class name. Two instances of
        // the same class share one name.
        fragmentTransaction
                .add(mFragmentContainerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
        // commit() runs asynchronously, but the list is updated at once. The list can therefore
        // lead the FragmentManager until the transaction executes.
        mFragmentStack.add(fragment);
    }

    /**
     * @param fragment add a sub fragment for manager
     */
    public void addFragment(AFragment fragment) {
        FragmentTransaction fragmentTransaction =
                mFragmentManager.beginTransaction();
        // the first fragment is added without animation
        if (!mFragmentStack.isEmpty()) {
            fragmentTransaction.setCustomAnimations(mEnterAnim, mExitAnim, mPopEnterAnim, mPopExitAnim);
        }
        fragmentTransaction
                .add(mFragmentContainerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
        mFragmentStack.add(fragment);
    }

    /**
     * pop the top fragment and then recover a new fragment current
     *
     * @return true when having data to handle remove, false when no remove operation occurred
     */
    public boolean popBackStack() {
        return popBackStack(null);
    }

    /**
     * pop the top fragment and then recover a new fragment current
     *
     * @param bundle 跳转的数据
     * @return true when having data to handle remove, false when no remove operation occurred
     */
    public boolean popBackStack(Bundle bundle) {
        // An empty list returns false. With one fragment left, the host activity is finished and
        // the list is left unchanged.
        if (mFragmentStack.size() < 1)
            return false;

        if (mFragmentStack.size() == 1) {
            // only one fragment left, close the host activity
            mHostActivity.finish();
            return true;
        }
        // The top entry is removed from the list straight away, while the framework's pop runs
        // asynchronously.
        mFragmentManager.popBackStack();
        mFragmentStack.remove(mFragmentStack.size() - 1);
        if (bundle != null) {
            // The bundle reaches the new top fragment through onNewIntent before onBack is called.
            mFragmentStack.get(mFragmentStack.size() - 1).onNewIntent(bundle);
        }
        AFragment fragment = mFragmentStack.get(mFragmentStack.size() - 1);
        fragment.onBack();

        return true;
    }

    /**
     * finish current fragment to return the pre fragment for handle result
     *
     * @param result     the finish submodule request data
     * @param resultCode the submodule success, failure or cancel state code
     * @return false when no the fragment need handle result false
     */
    public boolean popBackStackResult(Bundle result, int resultCode) {
        // At least two fragments are needed. A lone fragment gets false, and the activity stays
        // open.
        if (mFragmentStack.size() <= 1)
            return false;

        // The request code is read before the popped fragment is dropped, then passed to the new
        // top after its onBack.
        int requestCode = mFragmentStack.get(mFragmentStack.size() - 1).getRequestCode();
        mFragmentManager.popBackStack();
        mFragmentStack.remove(mFragmentStack.size() - 1);
        if (mFragmentStack.size() == 0){
            // exit activity when there is no fragment to manager
            ALog.d(TAG, "there is no fragment to handle data");
            mHostActivity.finish();
        }else {
            AFragment fragment = mFragmentStack.get(mFragmentStack.size() - 1);
            fragment.onBack();
            fragment.onFragmentResult(requestCode, resultCode, result);
        }

        return true;
    }

    /**
     * pop all sub fragment until arrived target fragment
     *
     * @param target the fragment class
     */
    public boolean popToFragment(Class<AFragment> target){
        // `Class<AFragment>` accepts only `AFragment.class` itself. Subclasses go through the
        // overload below.
        return popToFragment(target, null);
    }

    /**
     * pop all sub fragment until arrived target fragment
     *
     * @param target the fragment class
     * @param bundle 跳转的数据
     */
    public boolean popToFragment(Class<? extends AFragment> target, Bundle bundle) {
        // 在pop的时候，判断一下是否有这个子fragment
        boolean hasThisFragment = false;
        // Matching is by simple class name, so same-named classes from different packages count as
        // equal.
        for (AFragment aFragment : mFragmentStack) {
            if (aFragment.getClass().getSimpleName().equals(target.getSimpleName())) {
                hasThisFragment = true;
                break;
            }
        }

        if (hasThisFragment) {
            // This walks down from the top, popping each fragment until the first match. The match
            // receives onNewIntent with the bundle, which may be null. The method returns false
            // when no match is found.
            for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
                if (mFragmentStack.get(i).getClass().getSimpleName().equals(target.getSimpleName())) {
                    mFragmentStack.get(i).onNewIntent(bundle);
                    return true;
                }
                ALog.d(TAG, "pop " + mFragmentStack.get(i).getClass().getSimpleName());
                popBackStack();
            }
        } else {
            ALog.e(TAG, "No corresponding fragment was found.");
        }
        return false;
    }

    /**
     * 设置Fragment切换动画
     *
     * @param enterAnim    进入动画
     * @param exitAnim     退出动画
     * @param popEnterAnim 回退Pop 进入动画
     * @param popExitAnim  回退pop退出动画
     */
    public void setTransactionAnimation(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        mEnterAnim = enterAnim;
        mExitAnim = exitAnim;
        mPopEnterAnim = popEnterAnim;
        mPopExitAnim = popExitAnim;
    }

    /**
     * This returns the live list. Changes made through it alter what the manager believes is on
     * the stack.
     */
    public List<AFragment> getFragmentStack() {
        return mFragmentStack;
    }

    /**
     * 获取Back Stack 变化回调
     *
     * @param listener
     */
    public void addBackStackChangeListener(OnBackStackChangedListener listener) {
        mBackStackChangedListeners.add(listener);
    }


    /**
     * 移除回调
     *
     * @param listener
     */
    public void removeBackStackChangeListener(OnBackStackChangedListener listener) {
        mBackStackChangedListeners.remove(listener);
    }

    public interface OnBackStackChangedListener {
        void backStackChanged();
    }


}

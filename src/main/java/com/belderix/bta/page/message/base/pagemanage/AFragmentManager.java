/*
 * Keeps an ordered list of pages (AFragment instances) shown one at a time in a single container
 * view of an activity, and moves between them with support-library fragment transactions. forward
 * passes through executeForward, which reads the APageConfigure annotation on the target class for
 * its page type and launch mode, rewrites pageStack and then adds, shows or hides fragments; back
 * passes through executeBack, which drops the top entry and shows the one below. addFragment,
 * popAddFragment, pushFragment and popFragment also push tagged entries onto the FragmentManager
 * back stack. pageStack and currentPage are shared by all of these operations, and after each
 * change the inner listener clears currentPageAction and calls onFragmentResume on currentPage.
 * The constructor registers that listener and adopts the fragments already added, so create one
 * instance per activity before navigating.
 */
package com.belderix.bta.page.message.base.pagemanage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Not thread-confined by itself: only executeForward, executeBack and executeClearAllNormalPage
 * are synchronized, while the add, push and pop methods touch pageStack without locking.
 */
public class AFragmentManager {

    private static final String TAG = "AFragmentManager";

    /**
     * SDK Activity
     */
    private final BaseActivity activity;
    /**
     * Fragment
     */
    private final FragmentManager fragmentManager;
    /**
     * backStackChange listener
     */
    private final BackStackChangedListener backStackChangedListener;
    /**
     * page statck
     */
    private final ArrayList<AFragment> pageStack;

    /**
     * page type
     */
    private final HashMap<Class<? extends AFragment>, APageConfigure.PageType> pageTypeMap;
    /**
     * container view id for the pages
     */
    private final int pageLayoutResId;
    /**
     * pre excute forword listener
     */
    private OnPreExcutePageForwardListener onPreExcuteForwardListener;
    /**
     * forword time
     */
    private long lastForwardTime = 0;
    /**
     * current page
     */
    private volatile AFragment currentPage = null;
    /**
     * current page action
     */
    private Action currentPageAction = null;
    /**
     * is Need Fragment Animator
     */
    private boolean isNeedFragmentAnimator = false;
    /**
     * back action  listener
     */
    private IBackListener backListener = null;
    /**
     * The forward pair animates executeForward; the back pair animates executeBack and also
     * addFragment, popAddFragment and pushFragment. These four fields take effect only while
     * isNeedFragmentAnimator is true.
     */
    private int forwardEnterAnimator = R.animator.ilop_fragment_slide_left_enter;
    private int forwardExitAnimator = R.animator.ilop_fragment_slide_left_exit;
    private int backEnterAnimator = R.animator.ilop_fragment_slide_right_enter;
    private int backExitAnimator = R.animator.ilop_fragment_slide_right_exit;

    //----------------------------------------------------------------------------------------------

    /**
     * the AFragmentManager Construction
     *
     * @param activity        BaseActivity
     * @param pageLayoutResId container view id for the pages
     */
    public AFragmentManager(BaseActivity activity, int pageLayoutResId) {
        this.activity = activity;
        this.pageLayoutResId = pageLayoutResId;
        this.fragmentManager = activity.getSupportFragmentManager();
        // backStackChangedListener
        this.backStackChangedListener = new BackStackChangedListener();
        // Registering the listener means back-stack changes made by addToBackStack or popBackStack
        // also reach onBackStackChanged, not only the explicit calls made after each transaction.
        this.fragmentManager.addOnBackStackChangedListener(this.backStackChangedListener);
        this.pageStack = new ArrayList<AFragment>();
        this.pageTypeMap = new HashMap<Class<? extends AFragment>, APageConfigure.PageType>();
        // Must run after pageStack is created, because it fills that list from the fragments the
        // activity already holds, for example after a recreation.
        initpageSatck();
    }


    /**
     * Collects the fragments already added (read via reflection) into the page stack and hides them.
     */
    private void initpageSatck() {
        Class c = null;
        try {
            // The list of added fragments is read from the private mAdded field of
            // FragmentManagerImpl by reflection; if the class or field is absent, the exception is
            // printed and pageStack simply starts empty.
            c = Class.forName("androidx.fragment.app.FragmentManagerImpl");
            Field added = c.getDeclaredField("mAdded");
            added.setAccessible(true);

            List<Fragment> list = (List<Fragment>) added.get(fragmentManager);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (list != null && list.size() > 0) {
                for (Fragment page : list) {
                    // Only AFragment instances enter pageStack, in their added order, but every
                    // added fragment is hidden so that nothing shows until the first forward.
                    if (page instanceof AFragment) {
                        pageStack.add((AFragment) page);
                    }
                    transaction.hide(page);
                }
                transaction.commit();
                // Running the transaction at once makes the hides take effect before any
                // navigation call can follow.
                fragmentManager.executePendingTransactions();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {

    }

    /**
     * Any exception from executeForward is logged and swallowed, so the caller gets no signal that
     * navigation failed.
     */
    public void forward(final Class<? extends AFragment> pageClass, final Bundle bundle, final boolean allowBack) {
        try {
            executeForward(pageClass, bundle, allowBack);

        } catch (Exception ex) {
            ILog.e(TAG, "forward()", ex);
        }
    }

    public boolean back(final Bundle bundle) {
        // Starts at true, so if executeBack throws, the error is logged and back still reports
        // true.
        boolean result = true;

        try {
            result = executeBack(bundle);
        } catch (Exception ex) {
            ILog.e(TAG, "back()", ex);
        }
        return result;
    }

    public boolean back() {
        // Without a bundle, the previous page keeps the arguments it already has.
        return back(null);
    }

    public AFragment getCurrentPage() {
        return currentPage;
    }

    public void setNeedFragmentAnimator(boolean needFragmentAnimator) {
        isNeedFragmentAnimator = needFragmentAnimator;
    }

    public void setAnimator(int forwardEnterAnimator, int forwardExitAnimator, int backEnterAnimator, int backExitAnimator) {
        this.forwardEnterAnimator = forwardEnterAnimator;
        this.forwardExitAnimator = forwardExitAnimator;
        this.backEnterAnimator = backEnterAnimator;
        this.backExitAnimator = backExitAnimator;
    }

    /**
     * set Back Listener
     *
     * @param backListener IBackListener
     */
    public void setBackListener(IBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * get Back Listener
     *
     * @return IBackListener
     */
    public IBackListener getBackListener() {
        return this.backListener;
    }

    /**
     * Generate Fragment
     *
     * @param pageClass Class<?extends AFragment>
     * @param bundle    Bundle
     * @return AFragment
     */
    private AFragment generateFragment(Class<? extends AFragment> pageClass, Bundle bundle) {
        // Fragment.instantiate creates the page by reflection from its class name, so each page
        // class needs a public no-argument constructor. The same bundle, which may be null,
        // becomes both the page arguments and the fragment arguments.
        AFragment fragment = (AFragment) AFragment.instantiate(activity, pageClass.getName(), bundle);
        if (fragment != null) {
            fragment.setPageArguments(bundle);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Get Page Type
     *
     * @param pageClass Class<?extends AFragment>
     * @return APageConfigure.PageType
     */
    private APageConfigure.PageType getPageType(Class<? extends AFragment> pageClass) {
        // Normal is returned for a null class or a class without the annotation; getPageLaunchMode
        // below follows the same rule and defaults to Standard.
        APageConfigure.PageType pageType = APageConfigure.PageType.Normal;
        if ((pageClass != null) && pageClass.isAnnotationPresent(APageConfigure.class)) {
            APageConfigure pageConfigure = pageClass.getAnnotation(APageConfigure.class);
            if (pageConfigure != null) {
                pageType = pageConfigure.pageType();
            }
        }
        return pageType;
    }

    /**
     * get Page Launch Mode
     *
     * @param pageClass Class<?extends AFragment>
     * @return APageConfigure.LaunchMode
     */
    private APageConfigure.LaunchMode getPageLaunchMode(Class<? extends AFragment> pageClass) {
        APageConfigure.LaunchMode launchMode = APageConfigure.LaunchMode.Standard;
        if ((pageClass != null) && pageClass.isAnnotationPresent(APageConfigure.class)) {
            APageConfigure pageConfigure = pageClass.getAnnotation(APageConfigure.class);
            if (pageConfigure != null) {
                launchMode = pageConfigure.launchMode();
            }
        }
        return launchMode;
    }

    /**
     * find Page By Type
     *
     * @param pageClass Class<?extends AFragment>
     * @return AFragment
     */
    private AFragment findPageByType(Class<? extends AFragment> pageClass) {
        if (pageClass == null) {
            return null;
        }

        AFragment result = null;

        AFragment p;
        // Scans from the top of the stack down, so the most recently pushed instance wins. The ==
        // check on getClass() matches the exact class only, not subclasses.
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            p = pageStack.get(i);
            if (p != null && pageClass == p.getClass()) {
                result = p;
                break;
            }
        }

        return result;
    }

    /**
     * The pre executeForward
     *
     * @param pageClass Class<?extends AFragment>
     * @return boolean
     */
    public boolean onPreExcuteForward(Class<? extends AFragment> pageClass) {
        // A listener returning true cancels the forward; without a listener, forwarding always
        // proceeds.
        if (onPreExcuteForwardListener != null) {
            return onPreExcuteForwardListener.onPreExcutePageForward(pageClass);
        }
        return false;
    }

    /**
     * set pre executeForword Listener
     */
    public void setOnPreExcuteForwardListener(OnPreExcutePageForwardListener onPreExcuteForwardListener) {
        this.onPreExcuteForwardListener = onPreExcuteForwardListener;
    }

    /**
     * @param pageClass  Class<?extends AFragment>
     * @param bundle     Bundle
     * @param allowBack: if need back use? (yes--true/no--false)
     */
    private synchronized void executeForward(final Class<? extends AFragment> pageClass, final Bundle bundle, final boolean allowBack) {
        // 1.----- parameter is init  -----------------
        if (pageClass == null) {
            return;
        }

        // 2.----- control the pages repetition  -----------------
        long nowTime = System.currentTimeMillis();
        String pageName = pageClass.getName();
        String curClassName = currentPage == null ? null : currentPage.getClass().getName();
        ILog.d(TAG, "pagef--time dur" + (Math.abs(nowTime - lastForwardTime)));
        // Drops a repeated forward to the class already showing within one second: for example,
        // with the last forward at 5000 ms and now at 5600 ms, and the current page of the same
        // class, the call returns. Math.abs also covers a clock that moved backwards.
        if ((0 != lastForwardTime) && (1000L > Math.abs(nowTime - lastForwardTime)) && pageName.equals(curClassName)) {
            return;
        }
        // Stamped before the pre-forward listener runs, so a forward that the listener cancels
        // still restarts the one-second window.
        lastForwardTime = nowTime;
        // 3.----- pre executePageForward is listener  -----------------
        if (onPreExcuteForward(pageClass)) {
            return;
        }

        ILog.d(TAG, "executeForward(): --- S ---");
        ILog.d(TAG, "executeForward(): page: " + pageClass.getSimpleName() + " / allowBack: " + allowBack);
        this.dump("executeForward(): --- S");

        // 4.----- check parameter
        String targetClassName = pageClass.getName();
        // page type
        APageConfigure.PageType targetPageType = getPageType(pageClass);
        // page launch mode
        APageConfigure.LaunchMode targetPageLaunchMode = getPageLaunchMode(pageClass);
        // whether current page ir traget page
        boolean sameAsCurrent = (currentPage != null) && (currentPage.getClass() == pageClass);

        // 5.----- The pageStack lenght is 0, add page in first  -----------------
        if (this.pageStack.size() <= 0) {
            // With an empty stack, both SingleTask and SingleTop only reject a target equal to the
            // current page; Standard has no case here and always goes on.
            switch (targetPageLaunchMode) {

                case SingleTask:
                case SingleTop:

                    if (sameAsCurrent) {
                        ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + targetClassName);
                        currentPageAction = Action.None;
                        return;
                    }

                    break;

            }

            // create fragment
            AFragment fragment = this.generateFragment(pageClass, bundle);

            // On an empty stack, executeClearAllNormalPage finds nothing and returns at once, so a
            // Root page here is simply added.
            switch (targetPageType) {

                case Root:

                    this.executeClearAllNormalPage();

                    break;

            }

            // add fragment----------------------------------
            try {
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                // replace, rather than add, clears whatever else occupies the container, such as
                // non-AFragment fragments that were hidden at construction and never entered
                // pageStack.
                fragmentTransaction.replace(pageLayoutResId, fragment);
                // pageStack and currentPage are set before the commit so that the listener, called
                // below, resumes the new page.
                this.pageStack.add(fragment);
                this.currentPageAction = Action.Forward;
                this.currentPage = fragment;
                fragmentTransaction.commit();
                // Executing the transaction at once makes sure the fragment is attached before
                // onFragmentResume is called on it.
                this.fragmentManager.executePendingTransactions();
                // notify backStackChange listener
                if (backStackChangedListener != null) {
                    // No back-stack entry is added here, so the FragmentManager itself does not
                    // notify the listener and the call is made by hand.
                    backStackChangedListener.onBackStackChanged();
                }
            } catch (Exception ex) {
                ILog.e(TAG, "executeForward()", ex);
            }

            return;
        }

        // 6.---------if pageStack  is not null  --------------
        AFragment targetPage = null;

        // SingleTask reuses the topmost existing instance and moves it to the top without removing
        // the pages above it: stack [A,B,C] with forward B and allowBack true becomes [A,C,B].
        // SingleTop only rejects a target equal to the current page and otherwise creates a new
        // instance, as Standard does.
        switch (targetPageLaunchMode) {

            case SingleTask:

                if (sameAsCurrent) {
                    ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + targetClassName);
                    currentPageAction = Action.None;
                    return;
                }

                targetPage = this.findPageByType(pageClass);

                if (targetPage != null) {
                    this.pageStack.remove(targetPage);
                }

                break;

            case SingleTop:

                if (sameAsCurrent) {
                    ILog.d(TAG, "executeForward(): ignored: the current page is same with the target page: " + targetClassName);
                    currentPageAction = Action.None;
                    return;
                }

                break;

        }

        // A Root target first removes every Normal page from pageStack and from the
        // FragmentManager, so [R1,A,B] becomes [R1] before the target is pushed. That transaction
        // is committed first, so it runs ahead of the one below.
        switch (targetPageType) {

            case Root:

                this.executeClearAllNormalPage();

                break;

        }

        try {
            // 6.1---- begin----------------------
            boolean isNewPage = false;
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            // get targetPage
            if (targetPage == null) {
                // A reused page keeps its original fragment arguments and receives the new bundle
                // only through setPageArguments.
                targetPage = this.generateFragment(pageClass, bundle);
                isNewPage = true;
            } else {
                targetPage.setPageArguments(bundle);
            }

            // 6.2----recoder page stack list----------------------
            if (allowBack) {
                // yes
                this.pageStack.add(targetPage);
            } else {
                // no add page
                if (this.pageStack.size() > 0) {
                    // With allowBack false, the top entry is replaced rather than stacked: [A,B]
                    // with forward C becomes [A,C]. B's fragment is only hidden below, not
                    // removed.
                    this.pageStack.remove(this.pageStack.size() - 1);
                }
                this.pageStack.add(targetPage);
            }

            // 6.3---- set animator-----------------------------
            if (isNeedFragmentAnimator) {
                // Only enter and exit animations are set; no pop animations are given.
                fragmentTransaction.setCustomAnimations(forwardEnterAnimator, forwardExitAnimator);
            }

            // 6.4----hide show fragment----------------------
            if (isNewPage || targetPageType == APageConfigure.PageType.Root) {
                // add new page
                if (targetPage.isAdded()) {
                    // A reused Root page is already attached and is only shown; a new page is
                    // added to the container.
                    fragmentTransaction.show(targetPage);
                } else {
                    fragmentTransaction.add(pageLayoutResId, targetPage);
                }
                // hide current page
                if (currentPage != null) {
                    fragmentTransaction.hide(currentPage);
                }
                targetPage.setPageArguments(bundle);
            } else {
                // The path for a reused Normal page, that is a SingleTask hit: the current page is
                // hidden and the existing fragment is shown again.
                AFragment curPage = currentPage;
                if (curPage != null) {
                    fragmentTransaction.hide(curPage);
                }
                fragmentTransaction.show(targetPage);
            }

            // 6.5-----commit form----------------------------
            fragmentTransaction.commit();
            this.fragmentManager.executePendingTransactions();
            // currentPage changes only after the transaction has executed, so the listener call
            // below resumes the page now on screen.
            currentPage = targetPage;
            this.currentPageAction = Action.Forward;
            // notify backStackChange listener
            if (backStackChangedListener != null) {
                backStackChangedListener.onBackStackChanged();
            }
        } catch (Exception ex) {
            ILog.e(TAG, "executeForward()", ex);
        }

        this.dump("executeForward");
        ILog.d(TAG, "executeForward(): --- E ---");
    }

    /**
     * Goes back to the previous page in the page stack.
     *
     * @param bundle arguments for the previous page, may be null
     * @return true if the back action was performed
     */
    private synchronized boolean executeBack(Bundle bundle) {
        ILog.d(TAG, "executeBack(): pagePack.size()" + this.pageStack.size());
        // 1.----- judge first------------
        if (this.pageStack.size() <= 1)
            return false;
        // 2.----- check root page------------
        AFragment backFromPage = this.pageStack.get(this.pageStack.size() - 1);
        // A Root page on top blocks back, as does a stack of one page or none, checked just above;
        // both cases return false without touching anything.
        APageConfigure pageConfigure = backFromPage.getClass().getAnnotation(APageConfigure.class);

        if (pageConfigure != null && pageConfigure.pageType() == APageConfigure.PageType.Root) {
            return false;
        }

        // 3.----- page announceBack ------------
        if (backFromPage.onBack()) {
            // Order of checks: the Root type first, then the page's own onBack, then the global
            // listener. The first one that claims the event stops the back without changing the
            // stack.
            ILog.d(TAG, "executeBack(): the back-ation is hold by the current page: " + backFromPage.getClass().getSimpleName());
            return false;
        }

        // 4.----- Announce backListener------------
        if ((this.backListener != null) && this.backListener.onBack(this.currentPage)) {
            // The listener is given currentPage, which in normal use is the same page as
            // backFromPage.
            ILog.d(TAG, "executeBack(): the back-action is hold by BackListener");
            return false;
        }

        // 5.----- remove current from stack------------
        this.pageStack.remove(this.pageStack.size() - 1);
        // target page
        AFragment fragment = this.pageStack.get(this.pageStack.size() - 1);

        // 6.---- go to the root page------------
        if (fragment == null) {
            // A null entry under the removed top page ends the back with no current page and
            // returns false, even though the top entry has already been removed.
            this.currentPage = null;
            this.currentPageAction = Action.None;
            return false;
        }
        if (bundle != null) {
            // A null bundle leaves the previous page's arguments unchanged.
            fragment.setPageArguments(bundle);

        }
        try {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            // 6.1---- set Animator-------------------
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            // 6.2---- replace page-----------------
            fragmentTransaction.show(fragment).hide(currentPage).remove(backFromPage);
            currentPage = fragment;
            this.currentPageAction = Action.Back;
            // 6.3---- commit from ad back stack-----------------
            fragmentTransaction.commit();
            // The commit is not executed at once here, so the listener resumes the new currentPage
            // before the transaction has actually run.
            backStackChangedListener.onBackStackChanged();
        } catch (Exception ex) {
            ILog.e(TAG, "executeBack()", ex);
        }
        // Returns true once the stack has been popped, even if building the transaction threw and
        // was only logged.
        return true;
    }

    /**
     * Clear All Normal Page
     */
    private synchronized void executeClearAllNormalPage() {
        // 1.----- judge  page stack is not null--------------------
        if (this.pageStack == null || this.pageStack.size() <= 0) {
            // An empty stack leaves nothing to clear.
            return;
        }
        // 2.----- collect normal pages--------------------
        ArrayList<AFragment> rootPageList = new ArrayList<AFragment>();
        // skip root pages
        APageConfigure pageConfigure;
        // Collects every page whose annotation is missing or not Root. Root pages stay in place,
        // in their order.
        for (AFragment page : this.pageStack) {
            pageConfigure = page.getClass().getAnnotation(APageConfigure.class);
            if (pageConfigure != null && pageConfigure.pageType() == APageConfigure.PageType.Root)

                continue;

            rootPageList.add(page);
        }
        // nothing to remove
        if (rootPageList.size() <= 0) {
            return;
        }
        // 3.----- remove normal pages----------------------------
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        for (AFragment page : rootPageList) {
            this.pageStack.remove(page);
            // Each page is removed from pageStack and from the FragmentManager in the same loop,
            // so both stay in step.
            fragmentTransaction.remove(page);
        }
        // 4.----- commit transaction---------------------------
        fragmentTransaction.commit();
    }

    /**
     * dump.
     *
     * @param invokedMethodName invokedMethodName
     */
    public void dump(String invokedMethodName) {
        ILog.d(TAG, invokedMethodName + "/dump(): --- S --- ");

        int pageStackSize = this.pageStack.size();
        // The back-stack count covers only entries made through addToBackStack by addFragment,
        // popAddFragment and pushFragment, so it can differ from pageStack's size.
        int backStackSize = fragmentManager.getBackStackEntryCount();
        ILog.d(TAG, invokedMethodName + "/dump(): pageStackSize: " + pageStackSize);
        ILog.d(TAG, invokedMethodName + "/dump(): backStackEntryCount: " + backStackSize);


        String pageStackCurrent = null;
        if (pageStackSize > 0) {
            pageStackCurrent = this.pageStack.get(pageStackSize - 1).getClass().getSimpleName();
        }
        ILog.d(TAG, invokedMethodName + "/dump(): pageStack.current: " + pageStackCurrent);


        String backStackCurrent = null;
        if (backStackSize > 0) {
            backStackCurrent = fragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
            try {
                // The entry name is the tag given to addToBackStack. It is shortened to a simple
                // class name only when it names a loadable class; otherwise the exception is
                // printed and the raw name is logged.
                backStackCurrent = Class.forName(backStackCurrent).getSimpleName();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        ILog.d(TAG, invokedMethodName + "/dump(): backStack.current: " + backStackCurrent);


        ILog.d(TAG, invokedMethodName + "/dump(): --- E --- ");

    }

    /**
     * add Fragment
     *
     * @param path      full classPath
     * @param bundle    Bundle
     * @param tag       tag
     */
    public void addFragment(String path, Bundle bundle, String tag) {
        try {

            // Any failure to load or call the class is only logged, so the caller cannot tell that
            // nothing was added.
            Class<AFragment> coreClass = (Class<AFragment>) Class.forName(path);
            if (coreClass != null) {
                addFragment(coreClass, bundle, tag);
            }

        } catch (Exception ex) {
            ILog.e(TAG, "Can't found AFragment :" + path);
        }
    }

    /**
     * add Fragment
     *
     * @param pageClass Class<?extends AFragment>
     * @param bundle    Bundle
     * @param tag       tag
     */
    public void addFragment(final Class<? extends AFragment> pageClass, final Bundle bundle, String tag) {
        boolean isNewPage = false;

        // Reuses the topmost instance of the class if one exists; otherwise a new one is created
        // with the bundle.
        AFragment fragment = this.findPageByType(pageClass);

        if (fragment == null) {
            isNewPage = true;
            fragment = this.generateFragment(pageClass, bundle);
        }

        if (fragment == null) {
            ILog.d(TAG, "GenerateFragment Failed:" + pageClass.getName());
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            // remove before add moves a reused page to the top instead of listing it twice; for a
            // new page the remove does nothing.
            this.pageStack.remove(fragment);
            this.pageStack.add(fragment);
            if (isNewPage) {
                ILog.d(TAG, "add new page");
                fragmentTransaction.add(pageLayoutResId, fragment, tag);
                // Only a new page is attached and given a back-stack entry under the tag; a reused
                // one is just shown again.
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.hide(currentPage);
            ILog.d(TAG, "hide:" + currentPage.getClass().getName());
            fragmentTransaction.show(fragment);
            ILog.d(TAG, "show:" + fragment.getClass().getName());
            currentPage = fragment;
            // The action is recorded as Back, and the listener resets it to None right away.
            this.currentPageAction = Action.Back;
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
            // For a new page the FragmentManager also reports the added back-stack entry, so the
            // listener can run twice and resume the page twice.
            backStackChangedListener.onBackStackChanged();
            ILog.d(TAG, "after add:" + this.fragmentManager.getBackStackEntryCount());
        } catch (Exception ex) {
            ILog.e(TAG, "executeBack()", ex);
        }

    }

    /**
     * pop To Fragment
     *
     * @param pageClass Class<?extends AFragment>
     * @param bundle    Bundle
     * @param tag       tag
     */

    public void popAddFragment(final Class<? extends AFragment> pageClass, final Bundle bundle, String tag) {
        boolean isNewPage = false;

        // The lookup runs before popFragment, so it sees the stack as it was, including the page
        // about to be dropped.
        AFragment fragment = this.findPageByType(pageClass);

        if (fragment == null) {
            isNewPage = true;
            fragment = this.generateFragment(pageClass, bundle);
        }

        if (fragment == null) {
            ILog.d(TAG, "GenerateFragment Failed:" + pageClass.getName());
            return;
        }
        // Drops the top page first; if that empties the stack, the activity is finished.
        // currentPage becomes the new top, which is then hidden: [A,B] with popAddFragment C ends
        // as [A,C], with A hidden and C shown.
        popFragment();
        try {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            this.pageStack.remove(fragment);
            this.pageStack.add(fragment);
            if (isNewPage) {
                ILog.d(TAG, "add new page");
                fragmentTransaction.add(pageLayoutResId, fragment, tag);
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.hide(currentPage);
            ILog.d(TAG, "hide:" + currentPage.getClass().getName());
            fragmentTransaction.show(fragment);
            ILog.d(TAG, "show:" + fragment.getClass().getName());
            currentPage = fragment;
            this.currentPageAction = Action.Back;
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
            backStackChangedListener.onBackStackChanged();
            ILog.d(TAG, "after add:" + this.fragmentManager.getBackStackEntryCount());
        } catch (Exception ex) {
            ILog.e(TAG, "executeBack()", ex);
        }
    }

    /**
     * push Fragment
     *
     * @param path   full classPath
     * @param bundle Bundle
     * @param tag    tag
     */
    public void pushFragment(String path, Bundle bundle, String tag) {
        try {
            // Same name-based loading as addFragment(String): failures are logged only.
            Class<AFragment> coreClass = (Class<AFragment>) Class.forName(path);
            if (coreClass != null) {
                pushFragment(coreClass, bundle, tag);
            }
        } catch (Exception ex) {
            ILog.e(TAG, "Can't found AFragment :" + path);
        }
    }

    /**
     * Swaps the current page for the target in the container: the current page leaves pageStack
     * and the target goes on top, with a back-stack entry only when it is new.
     */
    public void pushFragment(final Class<? extends AFragment> pageClass, final Bundle bundle, String tag) {
        boolean isNewPage = false;

        AFragment fragment = this.findPageByType(pageClass);

        if (fragment == null) {
            isNewPage = true;
            fragment = this.generateFragment(pageClass, bundle);
        }

        if (fragment == null) {
            ILog.d(TAG, "GenerateFragment Failed:" + pageClass.getName());
            return;
        }
        try {
            ILog.d(TAG, "pushFragment: before  backStackCount" + this.fragmentManager.getBackStackEntryCount());
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            if (isNeedFragmentAnimator) {
                fragmentTransaction.setCustomAnimations(backEnterAnimator, backExitAnimator);
            }
            if (this.fragmentManager.getBackStackEntryCount() >= 1) {
                // popBackStack only queues the pop; it is queued ahead of the transaction
                // committed below, so it runs first when pending work executes.
                this.fragmentManager.popBackStack();
            }
            ILog.d(TAG, "currentPage:" + (currentPage == null ? "null" : currentPage.getClass().getName()));
            // Removes the page that was current from pageStack; the logged value shows whether it
            // was found there.
            ILog.d(TAG, " remove :" + this.pageStack.remove(currentPage));
            currentPage = fragment;
            // replace drops every fragment in the container, including hidden ones that are still
            // listed in pageStack.
            fragmentTransaction.replace(pageLayoutResId, fragment, tag);
            if (!isNewPage) {
                this.pageStack.remove(fragment);
                this.pageStack.add(fragment);
                // A reused page moves to the top and takes the new bundle as its page arguments; a
                // new page already got the bundle from generateFragment.
                fragment.setPageArguments(bundle);
            } else {
                this.pageStack.add(fragment);
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.commit();
            // The listener runs before executePendingTransactions, so onFragmentResume can reach
            // the page before its transaction has executed.
            backStackChangedListener.onBackStackChanged();
            this.fragmentManager.executePendingTransactions();
            ILog.d(TAG, "pushFragment: after  backStackCount" + this.fragmentManager.getBackStackEntryCount());
        } catch (Exception ex) {
            ILog.e(TAG, "executeBack()", ex);
        }

    }

    /**
     * pop hidden fragment and remove it
     */
    public void popFragment() {
        ILog.d(TAG, "popFragent");
        AFragment poppedPage = null;
        if (this.pageStack.size() >= 1) {
            // The top page is told of the back via onBack, but its result does not stop the pop.
            this.pageStack.get(this.pageStack.size() - 1).onBack();
            ILog.d(TAG, "popFragment Name:" + this.pageStack.get(this.pageStack.size() - 1).getClass().getName());
            poppedPage = this.pageStack.remove(this.pageStack.size() - 1);
        } else {
            ILog.d(TAG, "popFragment ERROR");
        }
        if (this.pageStack.size() == 0) {
            // Removing the last page finishes the activity: [A] ends with the activity finishing
            // and no further transaction.
            this.activity.finish();
            return;
        }

        // The new top becomes current before the back stack is popped, so the shown page matches
        // pageStack either way.
        currentPage = this.pageStack.get(this.pageStack.size() - 1);
        ILog.d(TAG, "before:" + this.fragmentManager.getBackStackEntryCount());
        // This fails when there are no back-stack entries, as with pages opened only through
        // forward; then the dropped page is removed and the new top page is shown by hand. For
        // example, forward A then B, then popFragment: B is dropped and removed, and A is shown.
        if (!this.fragmentManager.popBackStackImmediate()) {
            ILog.d(TAG, "after:" + this.fragmentManager.getBackStackEntryCount());
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            if (poppedPage != null) {
                fragmentTransaction.remove(poppedPage);
            }
            fragmentTransaction.show(currentPage);
            fragmentTransaction.commit();
            this.fragmentManager.executePendingTransactions();
        }
        ILog.d(TAG, "after:" + this.fragmentManager.getBackStackEntryCount());
    }


    /**
     * the actions for page
     */
    private enum Action {

        /**
         * Written by every navigation call and read only by the listener, which copies it and then
         * sets it back to None.
         */
        None,

        Forward,

        Back

    }

    /**
     * 接口定义了用于拦截aptBackward事件的“拦截器”。
     */
    public interface IBackListener {
        /**
         * Annouce the event of aptBackward.
         *
         * @param currentPage 发出事件.
         * @return a value indicating whether or not the 'ation' has progress.
         */
        boolean onBack(AFragment currentPage);
    }

    /**
     * The event-listener for the listening of the event by forwarding an APage.
     */
    public interface OnPreExcutePageForwardListener {

        /**
         * 在将要处理【前进】事件的时候触发.
         *
         * @param pageClass the class of the page which the action is goto
         * @return true表示拦截了此次【前进】事件
         */

        boolean onPreExcutePageForward(Class pageClass);
    }

    /**
     * Resets the current action and resumes the current page when the back stack changes.
     */
    private class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

        /**
         * Its own tag separates listener logs from the manager's.
         */
        private static final String TAG = "AFragmentManager_BackStackChangedListener";

        @Override
        public void onBackStackChanged() {
            ILog.d(TAG, "onBackStackChanged(): --- S ---");
            final Action CURRENT_ACTION = Action.Back;
            Action LAST_ACTION = currentPageAction;
            // Every back-stack change, real or called by hand, clears the recorded action.
            AFragmentManager.this.currentPageAction = Action.None;
            // currentPage can be null, for example after executeBack meets a null entry, so it is
            // checked before the resume call.
            if (currentPage != null) {
                // Do onPageResume.
                currentPage.onFragmentResume();
            }

            if (AFragmentManager.this.activity != null) {
                ILog.d(TAG, "onBackStackChanged(): --- E ---");
            }
        }
    }
}

package com.belderix.bta.page.message.base.pagemanage;

import android.os.Bundle;

/**
 * A page managed by AFragmentManager. It is the scene AFragment with the hooks this manager calls:
 * the page arguments it hands to a new or reused page, and the resume and refresh calls it makes
 * on the current page.
 */
public abstract class AFragment extends com.belderix.bta.page.scene.pagemanage.AFragment {

    private Bundle pageArguments;

    /**
     * A reused page gets its new arguments here only; its Fragment arguments stay the first ones.
     */
    public void setPageArguments(Bundle args) {
        pageArguments = args;
    }

    /**
     * The arguments last handed to this page by the manager.
     */
    protected Bundle getPageArguments() {
        return pageArguments;
    }

    /**
     * Called each time this page becomes the current page of the manager.
     */
    public void onFragmentResume() {
    }

    /**
     * Reloads the page's data.
     */
    public abstract void onFragmentRefresh();
}

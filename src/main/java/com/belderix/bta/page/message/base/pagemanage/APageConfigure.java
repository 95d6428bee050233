package com.belderix.bta.page.message.base.pagemanage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required because AFragmentManager reads this annotation by reflection.
 * Without it, every page is treated as Normal and Standard.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface APageConfigure {


    /**
     * the enumeration of the type for Aisl-page.
     */
    enum PageType {

        Normal,

        /**
         * A Root page cannot be left by back, and forwarding to one removes all non-Root pages.
         */
        Root

    }

    /**
     * the enumeration of the launchingMode for Aisl-page
     */
    enum LaunchMode {

        Standard,

        /**
         * Reuses the most recent instance and moves it to the top; a forward to the current page
         * is ignored.
         */
        SingleTask,

        SingleTop
    }

    /**
     * return the type for Aisl-page.
     */
    APageConfigure.PageType pageType() default APageConfigure.PageType.Normal;

    /**
     * return the launching-mode for Aisl-page.
     */
    APageConfigure.LaunchMode launchMode() default APageConfigure.LaunchMode.Standard;


    /**
     * return the is need login.
     */
    boolean isNeedLogin() default false;

}

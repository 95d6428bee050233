package com.belderix.bta.page.scene.create;

import com.belderix.bta.page.scene.base.BaseView;

/**
 * View contract for create pages: it exposes the chosen icon URL, icon index and color, and lets
 * callers set the icon and color by index.
 */
public interface BaseCreateView<T> extends BaseView<T> {

    String getChoiceIcon();

    String getChoiceIconIndex();

    String getChoiceColor();

    void upDataIcon(int index, int cIndex);
}

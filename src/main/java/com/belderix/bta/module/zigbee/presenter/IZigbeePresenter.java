/*
 * Attaches a view, forwards its three init steps to it, and fetches further pages on request.
 */
package com.belderix.bta.module.zigbee.presenter;

import com.belderix.bta.module.zigbee.view.IZigbeeView;

public interface IZigbeePresenter {
    void attachView(IZigbeeView softAPView);

    void initView();

    void initAdapter();

    void initData();

    void loadMore();

}

/*
 * Drives the Zigbee list screen through a weak reference to its view, so it does not keep the
 * activity alive on its own. The init methods forward to the view only while it still exists.
 * loadMore fetches the next page of 50 through NetBusiness. Depending on the reply, it appends
 * items, ends paging, or just stops the loading indicator so the same page can be retried.
 */
package com.belderix.bta.module.zigbee.presenter;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.module.NetBusiness;
import com.belderix.bta.module.zigbee.data.ZigbeeData;
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack;
import com.belderix.bta.module.zigbee.view.IZigbeeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZigbeePresenterImpl implements IZigbeePresenter {

    private WeakReference<IZigbeeView> iZigbeeView;
    /**
     * Holds the last page requested. It starts at 1, so the first loadMore asks for page 2.
     */
    private int pageNo = 1;

    public ZigbeePresenterImpl() {
        pageNo = 1;
    }

    @Override
    public void attachView(IZigbeeView iZigbeeView) {
        this.iZigbeeView = new WeakReference<>(iZigbeeView);
    }

    @Override
    public void initView() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initView();
        }

    }

    @Override
    public void initAdapter() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initAdapter();
        }

    }

    @Override
    public void initData() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initData();
        }

    }

    @Override
    public void loadMore() {
        // Incremented before the request and rolled back if it fails. Each page asks for 50 items.
        pageNo++;
        NetBusiness.getZigbeeList(pageNo, 50, new ZigbeeDataCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    // The response is parsed again from its string form. A missing data field
                    // yields a null list.
                    JSONObject jsonObject = JSONObject.parseObject(response.toString());
                    List<ZigbeeData> list = jsonObject.get("data") == null ? null : JSONObject.parseArray(jsonObject.get("data").toString(), ZigbeeData.class);
                    int total = jsonObject.getInteger("total");
                    // A null or empty page ends paging. For example, if page 4 returns [],
                    // loadMoreEnd disables further requests. Every view call is skipped once the
                    // activity has been collected.
                    if (list != null && list.size() > 0){
                        if (iZigbeeView!=null&&iZigbeeView.get()!=null){
                            iZigbeeView.get().loadMoreData(list);
                        }
                    }else {
                        if (iZigbeeView!=null&&iZigbeeView.get()!=null){
                            iZigbeeView.get().loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                // A failure restores the page number so it is requested again, stops the loading indicator, and paging stays enabled.
                pageNo--;
                if (iZigbeeView!=null&&iZigbeeView.get()!=null){
                    iZigbeeView.get().loadMoreComplete();
                }
            }
        });
    }
}

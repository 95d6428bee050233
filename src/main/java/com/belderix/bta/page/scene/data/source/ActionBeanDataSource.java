/*
 * Interface for handing a list of TCA action beans to an implementing source; both methods take
 * the list and return nothing.
 */
package com.belderix.bta.page.scene.data.source;

import com.belderix.bta.page.scene.data.scene.TCA;

import java.util.List;

public interface ActionBeanDataSource {

    void setActionBeans(List<TCA> actionBeans);

    void getActionBeans(List<TCA> actionBeans);

}

/*
 * Base class for pages that build a TCA item. It sends the finished result back to the page that
 * asked for it, and it reads the item that page passed in. Both paths read this fragment's
 * arguments, which callers fill before the page is shown.
 */
package com.belderix.bta.page.scene.condition;

import android.os.Bundle;

import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.base.SceneBaseFragment;
import com.belderix.bta.page.scene.condition.device.SelectPropertyChildFragment;
import com.belderix.bta.page.scene.create.automation.CreateAutomationFragment;
import com.belderix.bta.page.scene.create.scene.CreateSceneFragment;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.edit.automation.EditAutomationFragment;
import com.belderix.bta.page.scene.edit.scene.EditSceneFragment;
import com.belderix.bta.page.scene.pir.EditRuleActionFragment;

public abstract class SceneBaseTcaFragment extends SceneBaseFragment {

    /**
     * 其他去添加TCA子项的 Fragment 等待的 data 数据 会 从这个函数传送回来,即跳转和回传是在一起进行的：
     * 回传到指定位置
     * 跳转到指定位置
     */
    public void feedback(Bundle bundle) {
        // Without arguments the return target is unknown, so the result is dropped.
        if (null == getArguments()) return;
        ILog.d(TAG, bundle.toString());
        // The multi-select flag takes priority over CREATE_TYPE_KEY.
        if (getArguments().getBoolean("SELECT_TYPE_ACTION_MULTI")) {
            getAFManager().popToFragment(SelectPropertyChildFragment.class, bundle);
            return;
        }
        // getInt gives 0 for a missing key, and 0 or any value outside 1 to 8 matches no branch,
        // so nothing is popped. For example, 4 pops back to EditAutomationFragment with the
        // bundle.
        int createType = getArguments().getInt("CREATE_TYPE_KEY");
        if (createType == 1) {
            getAFManager().popToFragment(CreateSceneFragment.class, bundle);
        } else if (createType == 2) {
            getAFManager().popToFragment(CreateAutomationFragment.class, bundle);
        } else if (createType == 3) {
            getAFManager().popToFragment(EditSceneFragment.class, bundle);
        } else if (createType == 4) {
            getAFManager().popToFragment(EditAutomationFragment.class, bundle);
        } else if (createType == 7 || createType == 8||createType==5||createType==6) {//添加或者编辑规则
            getAFManager().popToFragment(EditRuleActionFragment.class, bundle);
        }
    }

    public Bundle getOrCreateArguments() {
        if (null == getArguments()) {
            // The new Bundle is not attached to the fragment, so values put into it reach only
            // whoever receives it.
            return new Bundle();
        }
        return getArguments();
    }

    /**
     * 获取Set页面 传递来的TCA 数据
     */
    public <T extends TCA> T getTransferredTcaData(Class<? extends TCA> clazz) {
        if (null == getArguments()) return null;
        ILog.d(TAG,
                "获取前面页面传递的tca数据  类型：" + clazz.getSimpleName() + "  " + getArguments().toString());

        TCA transferredTca = getArguments().getParcelable("TCA_DATA_KEY");
        if (transferredTca == null) {
            return null;
        }

        // The class must match exactly, so a subclass of clazz gives null, as do missing arguments
        // and a missing TCA_DATA_KEY entry.
        if (transferredTca.getClass() == clazz) {
            ILog.d(TAG, transferredTca.toString());

            return (T) transferredTca;
        }

        return null;
    }

}

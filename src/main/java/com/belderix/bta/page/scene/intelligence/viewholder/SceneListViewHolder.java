/*
 * Binds one scene row. update takes a Scene, shows its name and a description rewritten by
 * changeData, then setStatus picks the controls by catalogId. Catalog "0" rows show an execute
 * view whose tap asks IntelligencePresenter.fireTask for the scene id. Catalog "1" rows show a
 * switch whose tap flips scene.enable and passes the scene to autoSceneSwitch. Invalid scenes that
 * are not old fade the whole row to 0.4 and lose the control handler. Invalid old scenes keep a
 * full-opacity row, with only the control dimmed.
 */
package com.belderix.bta.page.scene.intelligence.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkSwitchButton;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.intelligence.IntelligencePresenter;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.SceneIconLoadUtils;
import com.belderix.bta.widget.SceneExecutionView;

import java.io.Serializable;

public class SceneListViewHolder extends BaseViewHolder {
    private static final String TAG = "SceneListViewHolder";

    private static final int STATUS_NORMAL = 1;
    private static final int STATUS_BROKEN = 2;

    FrameLayout itemRootView;
    ImageView icon;
    TextView name;
    TextView desc;
    public SceneExecutionView execute;
    LinkSwitchButton aSwitch;
    View aSwitchClickView;

    public SceneListViewHolder(View itemView) {
        super(itemView);

        itemRootView = itemView.findViewById(R.id.itemRootView);
        icon = itemView.findViewById(R.id.scene_recycle_item_scene_list_icon);
        name = itemView.findViewById(R.id.scene_recycle_item_scene_list_name);
        desc = itemView.findViewById(R.id.scene_recycle_item_scene_list_desc);

        execute =
                (SceneExecutionView)itemView.findViewById(R.id.scene_recycle_item_scene_list_excute);

        aSwitch =
                (LinkSwitchButton)itemView.findViewById(R.id.scene_recycle_item_scene_list_switch);
        aSwitchClickView = itemView.findViewById(R.id.scene_recycle_item_scene_list_switch_click);

        // A tap on the row itself goes to the item listener; the execute and switch controls get
        // their own handlers on each bind in setStatus.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, mData);
                }
            }
        });
    }

    @Override
    public void update(Serializable data, int position) {
        super.update(data, position);

        // For data that is not a Scene, only BaseViewHolder.update runs, and the views keep what
        // they last showed.
        if (data instanceof Scene) {

            Scene scene = (Scene)data;
            name.setText(scene.name);
            // description must be non-null, because changeData calls contains on it directly.
            desc.setText(changeData(scene.description));
            setStatus(scene);
        }
    }

    // 对逗号分隔的每一段去掉最后一个 "_" 及其后缀
    private String changeData(String listData_) {
        // Example: "light_01,fan_02" becomes "light,fan"; each piece goes through splitRegex_, and
        // the comma left after the last piece is cut at the end.
        StringBuilder builder = new StringBuilder();
        if (listData_.contains(",")) {
            String[] strings_split = listData_.split(",");

            for (int i = 0; i < strings_split.length; i++) {
                String result = splitRegex_(strings_split[i]);
                builder.append(result + ",");
            }
            String s = builder.toString();
            // String.split drops trailing empty pieces, so "a_1,b_2," also yields "a,b" rather
            // than ending in a comma.
            return s.substring(0, s.length() - 1);
        }
        return splitRegex_(listData_);
    }

    // 去掉最后一个 "_" 及其后缀
    private String splitRegex_(String listData_) {
        StringBuilder builder = new StringBuilder();
        if (!listData_.contains("_")) {
            return listData_;
        }
        String[] strings_split = listData_.split("_");
        // Rejoins every piece except the last with "_", e.g. "living_room_3" gives "living_room"
        // once the final separator is trimmed below.
        for (int i = 0; i < strings_split.length - 1; i++) {
            builder.append(strings_split[i] + "_");
        }
        String s = builder.toString();
        // The builder is empty when split returns a single piece, as with "abc_", whose trailing
        // empty piece is dropped; cutting at the last underscore then gives "abc".
        if (s.isEmpty()) {
            return listData_.substring(0, listData_.lastIndexOf("_"));
        }
        return s.substring(0, s.length() - 1);
    }

    private void setStatus(Scene scene) {
        String catalogId = scene.catalogId;
        // A catalogId other than "0" or "1", including null, changes no control or listener, so
        // the row keeps what the recycled view last showed.
        if ("0".equals(catalogId)) {
            aSwitch.setVisibility(View.GONE);
            aSwitchClickView.setVisibility(View.GONE);
            execute.setVisibility(View.VISIBLE);
            // Enabled state follows validity, while the alpha and listener below decide how a
            // disabled control looks and whether it reacts.
            execute.setEnabled(scene.valid);
            // The whole row fades to 0.4 while execute stays at 1.0, so execute appears at the
            // row's opacity; text colours are not reset in this branch.
            if (scene.valid == false && !scene.oldScene) {
                execute.setAlpha(1.0f);
                itemRootView.setAlpha(0.4f);
                execute.setOnClickListener(null);
            } else {
                itemRootView.setAlpha(1.0f);
                // Reached by valid scenes and by invalid old scenes; the latter get a full-opacity
                // row with only the execute view at 0.4 and no handler.
                if (scene.valid == true) {
                    execute.setAlpha(1.0f);
                    // A new listener is made on each bind so it captures this bind's scene.
                    execute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null) {
                                SceneExecutionView sceneExecutionView = (SceneExecutionView)v;
                                // Taps are ignored while the execution view reports a run in
                                // progress, so repeated taps do not fire the scene again.
                                if (sceneExecutionView.isRuning()) {
                                    return;
                                }
                            }
                            // The presenter is called only when it is an IntelligencePresenter;
                            // otherwise the tap does nothing.
                            if (mBasePresenter instanceof IntelligencePresenter) {
                                ((IntelligencePresenter)mBasePresenter).fireTask(scene.id);
                            }
                        }
                    });
                } else {
                    execute.setAlpha(0.4f);
                    execute.setOnClickListener(null);
                }
                name.setTextColor(
                        AApplication.getInstance().getResources().getColor(R.color.component_color_333333));
                desc.setTextColor(
                        AApplication.getInstance().getResources().getColor(R.color.component_color_666666));
            }
            if (itemView != null) {
                SceneIconLoadUtils.loadSceneIcon(itemView.getContext(), icon, scene.icon, scene.iconColor);
            } else {
                ALog.w(TAG, "itemView is null.");
            }
        } else if ("1".equals(catalogId)) {
            // Automation rows hide execute and take taps on aSwitchClickView, not on the switch
            // itself.
            execute.setVisibility(View.GONE);
            aSwitch.setVisibility(View.VISIBLE);
            aSwitchClickView.setVisibility(View.VISIBLE);
            // The checked state is set from scene.enable on every bind, so a recycled row does not
            // keep another scene's toggle.
            aSwitch.setChecked(scene.enable);
            aSwitch.setEnabled(scene.valid);
            if (scene.valid == false && !scene.oldScene) {
                aSwitch.setAlpha(0.4f);
                itemRootView.setAlpha(0.4f);
                aSwitchClickView.setOnClickListener(null);
            } else {
                itemRootView.setAlpha(1.0f);
                name.setTextColor(
                        AApplication.getInstance().getResources().getColor(R.color.component_color_333333));
                desc.setTextColor(
                        AApplication.getInstance().getResources().getColor(R.color.component_color_666666));
                if (scene.valid == true) {
                    aSwitch.setAlpha(1.0f);
                    aSwitchClickView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ALog.d(TAG, "onClick() called " );
                            if (mBasePresenter instanceof IntelligencePresenter) {
                                // The new state is the inverse of what the switch shows. It is
                                // written to the scene first, so autoSceneSwitch gets the
                                // already-flipped value; for example, a checked switch sets enable
                                // to false and unchecks. The change is applied locally before the
                                // presenter call, and nothing here reverts it.
                                scene.enable = !aSwitch.isChecked();
                                aSwitch.setChecked(scene.enable);
                                ((IntelligencePresenter)mBasePresenter).autoSceneSwitch(scene);
                            }
                        }
                    });
                } else {
                    aSwitch.setAlpha(0.4f);
                    aSwitchClickView.setOnClickListener(null);
                }
            }
            // An exception from the icon loader is printed, and the rest of the row stays bound.
            try {
                SceneIconLoadUtils.loadSceneIcon(itemView.getContext(), icon, scene.icon, scene.iconColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_list_recycle_item;
    }
}

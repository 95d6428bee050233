package com.belderix.bta.page.scene.create;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.SceneDrawableHelper;
import com.belderix.bta.utils.SceneIconLoadUtils;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Random;

/**
 * Base for the scene and automation create/edit pages. onCreateView inflates the subclass layout,
 * then runs the hooks in a fixed order: presenter, icon view, initView, bar colors. The chosen
 * icon and color are kept as indexes into the SceneIconLoadUtils tables. They are only set through
 * upTopIconViwImp, which is reached from a random pick, from matching a saved scene, or from
 * upDataIcon. The getChoice* getters read them back for saving. The class also supplies loading
 * and toast handling for BaseCreateView, plus the argument keys and type codes the create pages
 * share.
 */
public abstract class BaseCreateFragment<T> extends AFragment implements BaseCreateView<T> {
    public static final int NEW_INTENT_TYPE_ADD_ACTION = 0x1020;
    public static final int NEW_INTENT_TYPE_EDIT_ACTION = 0x1021;
    public static final int NEW_INTENT_TYPE_ADD_CONDITION = 0x1022;
    public static final int NEW_INTENT_TYPE_EDIT_CONDITION = 0x1024;
    public static final int NEW_INTENT_TYPE_ADD_PIR_CONDITION = 0x1025;
    public static final int NEW_INTENT_TYPE_EDIT_PIR_CONDITION = 0x1026;
    public static final int TCA_TYPE_ALL_CONDITION  = 65584;
    public static final int TCA_TYPE_OR_TRIGGER  = 65585;
    /**
     * findDeviceTSLProperty only searches for DEVICE_FUNCTIONAL_TYPE_PROPERTY. The service and
     * event types make it return null.
     */
    public static final int DEVICE_FUNCTIONAL_TYPE_PROPERTY  =  1;
    public static final int DEVICE_FUNCTIONAL_TYPE_SERVICE  =  2;
    public static final int DEVICE_FUNCTIONAL_TYPE_EVENT  =  3;
    public static final String SENSOR_IDENTIFIER = "identifier";
    public static final String CONDITION_TYPE_KEY = "CONDITION_TYPE_KEY";
    public static final String VIRTUAL_BUTTON_VID_DATA_KEY = "VIRTUAL_BUTTON_VID_DATA_KEY";
    public static final String VIRTUAL_BUTTON_VID_LIST_KEY = "VIRTUAL_BUTTON_VID_LIST_KEY";
    public static final String ADDED_DEVICE_DATA_KEY = "ADDED_DEVICE_DATA_KEY";
    public static final String FLOW_TYPE_KEY = "FLOW_TYPE_KEY";
    public static final int FLOW_TYPE_TRIGGER = 0;
    public static final int FLOW_TYPE_CONDITION = 1;
    public static final int FLOW_TYPE_ACTION = 2;
    public static final int FLOW_TYPE_PIR_CONDITION = 3;
    public static final String RULE_ACTION_TYPE_KEY = "RULE_ACTION_TYPE_KEY";
    public static final String CREATE_TYPE_KEY = "CREATE_TYPE_KEY";
    public static final String TCA_DATA_KEY = "TCA_DATA_KEY";
    public static final String SELECT_ICON_INDEX_KEY = "SELECT_ICON_INDEX_KEY";
    public static final String SELECT_COLOR_INDEX_KEY = "SELECT_COLOR_INDEX_KEY";
    public static final int CREATE_SCENE_TYPE = 1;
    public static final int CREATE_AUTOMATION_TYPE = 2;
    public static final int EDIT_SCENE_TYPE = 3;
    public static final int EDIT_AUTOMATION_TYPE = 4;
    public static final int CREATE_VIRTUAL_BTN_TYPE = 5;
    public static final int EDIT_VIRTUAL_BTN_TYPE = 6;
    public static final int CREATE_AUTO_RULE_TYPE = 7;
    public static final int EDIT_AUTO_RULE_TYPE = 8;

    public View root;
    protected int newIntentType;
    protected String title;
    /**
     * -1 means nothing is chosen yet. getChoiceIcon and getChoiceColor use these as array indexes,
     * so call them only after an icon has been set.
     */
    protected int selectIconIndex = -1;
    protected int selectColorIndex = -1;
    protected AppCompatImageView sceneCreateIconIV;
    protected MxUINavigationBar topbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set first because initView looks up the top bar in it. sceneCreateIconIV is
        // assigned before initView so that overrides of initView can already call upDataIcon.
        root = inflater.inflate(getLayoutID(), container, false);
        iniPresenter();
        sceneCreateIconIV = initBaseIconView();
        initView();
        initBar();
        return root;
    }

    private void initBar() {
        setAppBarColor(ContextCompat.getColor(getActivity(), R.color.component_color_FFFFFF));
        // A false result means dark status-bar icons could not be applied on this device.
        boolean isSuccess = StatusBarUtil.setStatusBarDarkTheme(getActivity(), true);
        if (!isSuccess){//如果不支持设置深色风格 为了兼容总不能真的白咯~
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    abstract protected AppCompatImageView initBaseIconView();

    abstract protected void iniPresenter();

    abstract protected String initTitle();

    abstract protected int getLayoutID();

    protected void initView() {
        // The layout may have no top bar. The title is still computed and stored in that case.
        topbar = root.findViewById(R.id.top_bar);
        title = initTitle();
        if (topbar != null) {
            this.topbar.setTitle(title);
        }
    }

    protected void upTopIconViwImp(int iconIndex, int colorIndex) {
        this.selectColorIndex = colorIndex;
        this.selectIconIndex = iconIndex;
        // Both indexes must be within the SceneIconLoadUtils arrays, or this lookup throws. The
        // icon drawable comes from iconSIDs.
        int resId = SceneIconLoadUtils.iconSIDs[iconIndex];
        // inColors holds hex without the '#', so the prefix is added for Color.parseColor. For
        // example, "4387FF" becomes "#4387FF".
        int color = Color.parseColor("#" + SceneIconLoadUtils.inColors[colorIndex]);
        sceneCreateIconIV.setImageDrawable(SceneDrawableHelper.tintDrawable(ContextCompat.getDrawable(getContext(), resId), color));
    }

    protected void editSceneIconInit(String icon_color, String icon) {
        int colorIndex = SceneIconLoadUtils.findColorInLocalIndex(icon_color);
        int iconIndex = SceneIconLoadUtils.findIconUrlInLocalIndex(icon);
        // If either the color or the icon is not found locally, the page falls back to icon 0 with
        // color 0.
        if (colorIndex == -1 || iconIndex == -1) {
            upDataIcon(0, 0);
        } else {
            upDataIcon(iconIndex, colorIndex);
        }
    }

    protected void createIconAndColor() {
        // nextInt(length - 2) yields 0 to length - 3 of iconIDs. For example, with 17 entries it
        // yields 0 to 14, which matches the cases below.
        int imageIndex = new Random().nextInt(SceneIconLoadUtils.iconIDs.length - 2);
        String color = "";
        // Each picked icon index has a fixed color hex. An index not listed gets "".
        switch (imageIndex) {
            case 2:
            case 6:
            case 7:
                color = "4387FF";
                break;
            case 5:
            case 4:
                color = "FF7200";
                break;
            case 8:
            case 0:
                color = "A86AFB";
                break;
            case 9:
                color = "03D0C4";
                break;
            case 13:
                color = "19BBFF";
                break;
            case 12:
                color = "738DE1";
                break;
            case 3:
            case 11:
                color = "FFBA00";
                break;
            case 14:
            case 10:
                color = "FF454F";
                break;
            case 1:
                color = "56DD1F";
                break;
            default:
                color = "";
        }
        // Finds the color in inColors. If it is not found, including "", colorIndex stays 0.
        int colorIndex = 0;
        for (int i = 0; i < SceneIconLoadUtils.inColors.length; ++i) {
            if (SceneIconLoadUtils.inColors[i].equals(color)) {
                colorIndex = i;
                break;
            }
        }
        upTopIconViwImp(imageIndex, colorIndex);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void showLoading(String s) {
        showProgress();
        setProgressMessage(s);
    }

    @Override
    public void dismissLoading() {
        // Progress is only dismissed while the activity is not finishing. onDetach uses the same
        // guard.
        if (!activity.isFinishing()) {
            disProgress();
        }
    }

    @Override
    public void showToast(String s) {
        LinkToast.makeText(getActivity(), s).setGravity(Gravity.CENTER).show();
    }

    /**
     *  获取当前选择的图标图片地址
     */
    public String getChoiceIcon(){
        // Uses selectIconIndex as set by upTopIconViwImp.
        return SceneIconLoadUtils.urls[selectIconIndex];
    }

    /**
     *  获取当前选择的图标下标
     */
    public String getChoiceIconIndex(){
        // The index is returned as text. For example, 5 gives "5", and an unset index gives "-1".
        return selectIconIndex+"";
    }

    /**
     *  获取当前选择的颜色 # 十六进制
     */
    public String getChoiceColor(){
        // The result carries a '#', for example "#FF7200".
        return  "#"+SceneIconLoadUtils.inColors[selectColorIndex];
    }

    protected DeviceTSL.Property findDeviceTSLProperty(String identifier, int deviceFunctionalType, ThingAbilityWithTsl thingAbilityWithTsl) {
        // Only the property type is searched. It is a linear scan that returns the first property
        // whose identifier matches, or null if none does.
        switch (deviceFunctionalType) {
            case DEVICE_FUNCTIONAL_TYPE_PROPERTY:
                for (DeviceTSL.Property property : thingAbilityWithTsl.getDeviceTSL().getProperties()) {
                    if (property.getIdentifier().equals(identifier)) {
                        return property;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /**
     *  通用返回按钮的处理
     */
    @Override
    public boolean onBack() {
        // Reapplies the white app bar and status-bar style before the superclass handles the back.
        initBar();
        return super.onBack();
    }

    public void upDataIcon(int index, int cIndex) {
        upTopIconViwImp(index, cIndex);
    }

    @Override
    public void onDetach() {
        if (!activity.isFinishing()) {
            disProgress();
        }
        super.onDetach();
    }
}

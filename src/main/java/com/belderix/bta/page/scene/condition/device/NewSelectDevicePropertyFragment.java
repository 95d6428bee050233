/*
 * Lists a device's properties so the user can build scene actions from them, with special handling
 * for light properties. A mode row switches between white-light properties (Brightness,
 * ColorTemperature) and the colored-light property (HSVColorHex). Tapping a light property opens a
 * picker dialog: each pick goes into map, and only OK copies it into releaseMap. Other properties
 * open a child page. showDeviceProperty receives the TSL, infers the mode from the scene's
 * existing actions and filters the list through notifList. nextStep turns each releaseMap entry
 * into a DevicePropertyAction and hands them back in a Bundle.
 */
package com.belderix.bta.page.scene.condition.device;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.condition.adapter.ScreenTextWithArrowRvAdapter;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.ThingAbility;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.MxScrenePropertySelectDialog;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSelectDevicePropertyFragment extends SelectDevicePropertyFragment {

    public static String IDENTIFIER_LIGHTTYPE = "LightType";
    public static String IDENTIFIER_LIGHTSWITCH = "LightSwitch";
    public static String IDENTIFIER_COLORTEMPERATURE = "ColorTemperature";
    public static String IDENTIFIER_BRIGHTNESS = "Brightness";
    public static String IDENTIFIER_HSVCOLORHEX = "HSVColorHex";
    /**
     * Spec values of the LightType property that make the mode row visible; each spec value is
     * checked against this array in showDeviceProperty.
     */
    String[] lightColorType = { "RGBC" ,"RGBCW"};
    /**
     * Labels indexed by mode (0 white light, 1 colored light); the same index is passed to
     * notifList and used as the "0"/"1" keys in showLightMode.
     */
    String[] lightTypeDec = { "白灯" ,"彩灯"};
    /**
     * Stays -1 until a mode is picked in the mode dialog; with -1, nextStep removes nothing from
     * releaseMap and showLightMode gets -1 as its preselected index.
     */
    int lightSelect = -1;


    LinearLayout lightType;
    TextView submode;

    ScreenTextWithArrowRvAdapter mAdapter;

    int type;
    @Override
    protected void initView(View view) {
        super.initView(view);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle or this line throws.
        type = getArguments().getInt("CREATE_TYPE_KEY");

        mRecyclerView = view.findViewById(R.id.fragment_select_device_property_rv);

        lightType = view.findViewById(R.id.fragment_select_device_property_type);
        ((TextView)view.findViewById(R.id.list_item_text_with_arrow_tv)).setText("选择模式");
        submode = view.findViewById(R.id.list_item_text_with_arrow_sub_tv);

        getTopBar().setTitle(Util.getDisplayName(mDevice.getNickName(),mDevice.getDeviceName()));

        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem("下一步", new CustomAction() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        }));


        // Row subtitles read releaseMap, which holds confirmed values, not map, so a value picked
        // in an open dialog only appears after OK triggers notifyDataSetChanged in setReleaseMap.
        mAdapter = new ScreenTextWithArrowRvAdapter<ThingAbility>(mPropertyList) {
            @Override
            protected void convert(
                    BaseViewHolder helper, ThingAbility item,
                    TextView tvName, ImageView ivIcon, final TextView tvSub
            ) {
                // The same disabled position set also makes the click listener below ignore taps,
                // so dimmed rows are inert.
                helper.itemView.setAlpha(mDisabledItems.contains(helper.getAdapterPosition()) ? 0.4f : 1.f);

                tvName.setText(item.getName());

                if (item.getIdentifier().equals(IDENTIFIER_COLORTEMPERATURE)){
                    tvSub.setVisibility(View.VISIBLE);
                    tvSub.setBackground(getResources().getDrawable(R.color.white));
                    tvSub.setText(releaseMap.get(IDENTIFIER_COLORTEMPERATURE)==null?"":releaseMap.get(IDENTIFIER_COLORTEMPERATURE)+"");
                }else if (item.getIdentifier().equals(IDENTIFIER_LIGHTSWITCH)){
                    tvSub.setVisibility(View.VISIBLE);
                    tvSub.setBackground(getResources().getDrawable(R.color.white));
                    // For LightSwitch, releaseMap stores an index into mValueList rather than the
                    // value itself, so the label is read from the entry at that index, which
                    // showEnumChoiceDialog filled.
                    tvSub.setText(releaseMap.get(IDENTIFIER_LIGHTSWITCH)==null?"":mValueList.get((int)releaseMap.get(IDENTIFIER_LIGHTSWITCH)).getValue()+"");
                }else if (item.getIdentifier().equals(IDENTIFIER_BRIGHTNESS)){
                    tvSub.setVisibility(View.VISIBLE);
                    tvSub.setBackground(getResources().getDrawable(R.color.white));
                    tvSub.setText(releaseMap.get(IDENTIFIER_BRIGHTNESS)==null?"":releaseMap.get(IDENTIFIER_BRIGHTNESS)+"");
                }else if (item.getIdentifier().equals(IDENTIFIER_HSVCOLORHEX)){
                    tvSub.setVisibility(View.VISIBLE);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL); // 形状
                    // The stored value is the int color from the picker, drawn as a 100x100 oval;
                    // white is used when nothing has been confirmed.
                    int color = releaseMap.get(IDENTIFIER_HSVCOLORHEX)==null?0xFFFFFFFF:(int)releaseMap.get(IDENTIFIER_HSVCOLORHEX);
                    drawable.setColor(color);
                    drawable.setSize(100,100);
                    tvSub.setBackground(drawable);
                    tvSub.setText("");
                }else {
                    // The background is reset on the default branch too, because recycled holders
                    // may still carry the oval color drawable from an HSVColorHex row.
                    tvSub.setVisibility(View.GONE);
                    tvSub.setBackground(getResources().getDrawable(R.color.white));
                }

            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mDisabledItems.contains(position)) {
                    return;
                }
                ThingAbility ability = (ThingAbility) mPropertyList.get(position);
                toPropertyDetailPage(ability);
            }
        });
        initData();

    }

    /**
     * 展示设备属性
     */
    @Override
    public void showDeviceProperty(ThingAbilityWithTsl thingAbilityWithTsl) {
        // Kept so notifList, toPropertyDetailPage and nextStep can look up abilities and TSL
        // properties later.
        mThingAbilityWithTsl = thingAbilityWithTsl;

        for (DeviceTSL.Property item : mThingAbilityWithTsl.getDeviceTSL().getProperties()){
            if (item.getIdentifier().equals(IDENTIFIER_LIGHTTYPE)){
                for (Map.Entry<String,Object> dict : item.getDataType().getSpecs().entrySet()){
                    // The mode row is made visible only when some spec value of LightType is RGBC
                    // or RGBCW; otherwise its visibility is left as laid out.
                    if (Arrays.asList(lightColorType).contains(dict.getValue())){
                        lightType.setVisibility(View.VISIBLE);
                        submode.setText(lightTypeDec[0]);
                        submode.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Gathers the triggers and actions already in the scene from either known host activity;
        // any other host leaves the list empty, which gives color 0 and mode 0 below.
        List allList = new ArrayList();
        if (getActivity() instanceof SceneBaseCreateActivity){
            allList.addAll(((SceneBaseCreateActivity)getActivity()).getTriggerList());
            allList.addAll(((SceneBaseCreateActivity)getActivity()).getActionList());
        }else if (getActivity() instanceof VirtualBtnActivity){
            allList.addAll(((VirtualBtnActivity)getActivity()).getTriggerList());
            allList.addAll(((VirtualBtnActivity)getActivity()).getActionList());
        }

        // 根据已有动作判断当前是彩灯（color == 1）还是白灯属性（mode == 1）
        int color = 0;
        int mode = 0;
        // Later actions override earlier ones for color: [HSVColorHex, Brightness] ends with color
        // 0, mode 1, while [Brightness, HSVColorHex] ends with color 1, mode 1.
        for (Object tcaData : allList) {

            if (tcaData instanceof DevicePropertyAction) {
                if (((DevicePropertyAction) tcaData).getIdentifier().equals(IDENTIFIER_HSVCOLORHEX)){
                    color = 1;
                }
                if (((DevicePropertyAction) tcaData).getIdentifier().equals(IDENTIFIER_COLORTEMPERATURE) || ((DevicePropertyAction) tcaData).getIdentifier().equals(IDENTIFIER_BRIGHTNESS)){
                    color = 0;
                    mode = 1;
                }
            }
        }

        // color doubles as the mode index, so 0 shows the white-light properties and 1 the
        // colored-light one.
        notifList(color);
        submode.setText(lightTypeDec[color]);

        // When some items are disabled and an existing action fixed the mode, the row is dimmed
        // and gets no click listener, so the mode cannot be switched and lightSelect stays -1.
        if ((!mDisabledItems.isEmpty() && color ==1) || (!mDisabledItems.isEmpty() && mode == 1)){
            lightType.setAlpha(0.4f);
        }else {
            lightType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLightMode(lightSelect);
                }
            });
        }
    }

    // 0：白灯，隐藏颜色属性；其他：彩灯，隐藏亮度和色温属性
    private void notifList(int mode){
        // The list is rebuilt from the full ability list every time, so switching modes restores
        // the items hidden before. Example: abilities [LightSwitch, Brightness, ColorTemperature,
        // HSVColorHex] give the first three for mode 0, and LightSwitch plus HSVColorHex for mode
        // 1.
        mPropertyList.clear();
        if (mode == 0) {
            for (ThingAbility item : mThingAbilityWithTsl.getThingAbilities()) {
                if (!item.getIdentifier().equals(IDENTIFIER_HSVCOLORHEX)) {
                    mPropertyList.add(item);
                }
            }
        }else {
            for (ThingAbility item : mThingAbilityWithTsl.getThingAbilities()) {
                if (!item.getIdentifier().equals(IDENTIFIER_BRIGHTNESS) && !item.getIdentifier().equals(IDENTIFIER_COLORTEMPERATURE)) {
                    mPropertyList.add(item);
                }
            }
        }



        mAdapter.notifyDataSetChanged();
        // Disabled positions are recomputed after filtering, because removing items shifts the
        // positions the set refers to.
        mDisabledItems.clear();
        lookupDisabledItems();

        // Jumps straight into the only property when exactly one is listed and it is enabled.
        if (mPropertyList.size() == 1 && mDisabledItems.isEmpty()) {
            toPropertyDetailPage(mPropertyList.get(0));
        }
    }

    private void toPropertyDetailPage(ThingAbility ability) {
        DeviceTSL.Property property = null;
        DeviceTSL.Attribute attribute = null;

        // Type 1 looks up a property, 2 a service and 3 an event, each by identifier. The property
        // loop stops at the first match, while the service and event loops keep the last match.
        // Type 0 and unknown types find nothing and fall through to the toast.
        switch (ability.getType()) {
            case 0:
                break;
            case 1:
                for (DeviceTSL.Property _property : mThingAbilityWithTsl.getDeviceTSL().getProperties()) {
                    if (_property.getIdentifier().equals(ability.getIdentifier())) {
                        property = _property;
                        break;
                    }
                }
                break;
            case 2:
                for (DeviceTSL.Attribute _service : mThingAbilityWithTsl.getDeviceTSL().getServices()) {
                    if (ability.getIdentifier().equals(_service.getIdentifier())) {
                        attribute = _service;
                    }
                }
                break;
            case 3:
                for (DeviceTSL.Attribute _event : mThingAbilityWithTsl.getDeviceTSL().getEvents()) {
                    if (ability.getIdentifier().equals(_event.getIdentifier())) {
                        attribute = _event;
                    }
                }
                break;
            default:
                break;
        }
        if (property == null && attribute == null) {
            //如果根据物的所有功能不能取到服务、事件和属性，则弹出服务功能不支持
            showToast(getString(R.string.scene_function_unsupported));
            return;
        }
        AFragment createFragment = null;
        Bundle argument = getOrCreateArguments();
        if (property != null) {

            // Defaults when nothing has been confirmed: ColorTemperature 0, LightSwitch -1 (no
            // preselected item), Brightness 1, HSVColorHex a fixed ARGB constant.
            if (property.getIdentifier().equals(IDENTIFIER_COLORTEMPERATURE)){
                showColorTemperatureDialog(property,releaseMap.get(IDENTIFIER_COLORTEMPERATURE)==null?0:(int)releaseMap.get(IDENTIFIER_COLORTEMPERATURE));
            }else if (property.getIdentifier().equals(IDENTIFIER_LIGHTSWITCH)){
                showEnumChoiceDialog(property,releaseMap.get(IDENTIFIER_LIGHTSWITCH)==null?-1:(int)releaseMap.get(IDENTIFIER_LIGHTSWITCH));
            }else if (property.getIdentifier().equals(IDENTIFIER_BRIGHTNESS)){
                showBrightnessDialog(property,releaseMap.get(IDENTIFIER_BRIGHTNESS)==null?1:(int)releaseMap.get(IDENTIFIER_BRIGHTNESS));
            }else if (property.getIdentifier().equals(IDENTIFIER_HSVCOLORHEX)){
                showHSVColorHexDialog(property,releaseMap.get(IDENTIFIER_HSVCOLORHEX)==null?0xFFFF1700:(int)releaseMap.get(IDENTIFIER_HSVCOLORHEX));
            }else {
                // 选择属性的参数页面
                createFragment = SelectPropertyValueFragment.newInstance(mDevice, property, argument);
            }

        } else {
            // 选择事件或服务属性输入输出参数子页面
            createFragment = new SelectPropertyChildFragment();
            argument.putParcelable("device_attribute", attribute);
            createFragment.setArguments(argument);
        }
        // The four light dialogs leave createFragment null, so only other properties and services
        // or events push a new page, tagged with the ability's type.
        if (createFragment != null) {
            createFragment.getArguments().putInt("property_type", ((ThingAbility) ability).getType());
            getAFManager().addFragment(createFragment);
        }
    }

    /**
     * map collects picks from the open dialog, keyed by identifier; releaseMap holds confirmed
     * values that the list subtitles and nextStep read. OK copies every key in map, while Cancel
     * removes only its own dialog's key.
     */
    HashMap<String,Object> map = new HashMap<>();
    HashMap<String,Object> releaseMap = new HashMap<>();


    private void showColorTemperatureDialog(DeviceTSL.Property property, int index){
        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerTemp(index, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int selectedValue) {
                        // Called as the picker moves; nothing is committed until OK runs
                        // setReleaseMap.
                        map.put(IDENTIFIER_COLORTEMPERATURE,selectedValue);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        setReleaseMap();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(IDENTIFIER_COLORTEMPERATURE);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();

    }

    private void showHSVColorHexDialog(DeviceTSL.Property property, int color){
        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addPickerColor(color, new MxScrenePropertySelectDialog.OnColorSelectLitener() {
                    @Override
                    public void onColorSelected(float[] hsv, int colorHex) {
                        // Only the int color is kept; the hsv array is ignored.
                        map.put(IDENTIFIER_HSVCOLORHEX,colorHex);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        setReleaseMap();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(IDENTIFIER_HSVCOLORHEX);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Entries of the LightSwitch spec, in the spec map's iteration order. releaseMap stores a
     * position in this list, which the adapter and feedback resolve back to a key and a value.
     */
    private List<Map.Entry<String, Object>> mValueList = new ArrayList<>();

    private void showEnumChoiceDialog(DeviceTSL.Property property,int index){

        mValueList.clear();
        // Rebuilt each time the dialog opens, so stored indexes refer to the order at the time of
        // the latest build.
        mValueList.addAll(property.getDataType().getSpecs().entrySet());
        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addEnumValue(index, mValueList, new MxScrenePropertySelectDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxScrenePropertySelectDialog dialog, String value, int index1) {
                        // The position is stored, not the key; feedback later reads the key and
                        // label from mValueList at that position.
                        map.put(IDENTIFIER_LIGHTSWITCH,index1);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        setReleaseMap();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(IDENTIFIER_LIGHTSWITCH);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void showBrightnessDialog(DeviceTSL.Property property,int index){
        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle(property.getName())
                .addLightBar(index, new MxScrenePropertySelectDialog.OnValueSelectLister() {
                    @Override
                    public void onValueSelected(int selectedValue) {
                        map.put(IDENTIFIER_BRIGHTNESS,selectedValue);
                    }
                })
                .setPositiveButton(getString(R.string.component_ok), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        setReleaseMap();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxScrenePropertySelectDialog.OnClickListener() {
                    @Override
                    public void onClick(MxScrenePropertySelectDialog dialog) {
                        map.remove(IDENTIFIER_BRIGHTNESS);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private List<Map.Entry<String, Object>> mModeList = new ArrayList<>();
    private void showLightMode(int index){
        // Keys "0" and "1" pair the mode indexes with their labels.
        Map<String, Object> specs = new HashMap<>();
        specs.put("0", lightTypeDec[0]);
        specs.put("1", lightTypeDec[1]);

        mModeList.clear();
        mModeList.addAll(specs.entrySet());

        MxScrenePropertySelectDialog dialog = new MxScrenePropertySelectDialog.Builder(getContext())
                .setTitle("选择灯模式")
                .addEnumValue(index, mModeList, new MxScrenePropertySelectDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxScrenePropertySelectDialog dialog, String value, int index) {
                        // A pick updates the label, records lightSelect and refilters the list
                        // right away, without an OK step. setCancelable(false) below keeps the
                        // dialog open until an item is picked.
                        if (index == 0)
                            submode.setText(lightTypeDec[0]);
                        else
                            submode.setText(lightTypeDec[1]);
                        lightSelect = index;
                        notifList(index);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Every pending pick is copied, overwriting earlier confirmed values with the same key; the
     * refresh then redraws the subtitles.
     */
    private void setReleaseMap(){
        for (String s : map.keySet()){
            releaseMap.put(s,map.get(s));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void nextStep() {

        // Drops confirmed values that belong to the mode not chosen, so properties hidden by the
        // current mode are not emitted.
        if (lightSelect == 0){//选了白灯
            releaseMap.remove(IDENTIFIER_HSVCOLORHEX);
        }else if (lightSelect == 1){
            releaseMap.remove(IDENTIFIER_COLORTEMPERATURE);
            releaseMap.remove(IDENTIFIER_BRIGHTNESS);
        }

        ArrayList list = new ArrayList();
        // Reset so that the first action built in this pass may reuse the transferred action.
        mTransferredUsed = false;
        // Each confirmed identifier becomes one action if a TSL property has that identifier;
        // identifiers with no matching property produce nothing. The property type comes from the
        // matching ability, and the last match wins.
        for (String s : releaseMap.keySet()){
            for (int i = 0;i<mThingAbilityWithTsl.getDeviceTSL().getProperties().size();i++){
                if (mThingAbilityWithTsl.getDeviceTSL().getProperties().get(i).getIdentifier().equals(s)){
                    DevicePropertyAction action = feedback(s,mThingAbilityWithTsl.getDeviceTSL().getProperties().get(i));
                    for (int j = 0; j < mThingAbilityWithTsl.getThingAbilities().size(); j++) {
                        if (mThingAbilityWithTsl.getThingAbilities().get(j).getIdentifier().equals(s)) {
                            action.setPropertyType(mThingAbilityWithTsl.getThingAbilities().get(j).getType());
                        }
                    }
                    list.add(action);
                }
            }
        }

        Bundle result = new Bundle();
        result.putParcelableArrayList("TCA_DATA_KEY", list);
        feedback(result);
    }

    /**
     * For ColorTemperature, Brightness and HSVColorHex the value and description are the stored
     * number as text (Brightness 50 gives "50"; the color is its decimal int) and the compare
     * symbol is "==". For LightSwitch the key of the stored mValueList entry is the value and its
     * label the description, with no compare symbol set here. Other identifiers keep only the base
     * fields.
     */
    private DevicePropertyAction feedback(String identifier, DeviceTSL.Property property) {
        DevicePropertyAction devicePropertyAction = generateBaseDeviceAction(property);

        if (identifier.equals(IDENTIFIER_COLORTEMPERATURE) || identifier.equals(IDENTIFIER_BRIGHTNESS) || identifier.equals(IDENTIFIER_HSVCOLORHEX)){
            devicePropertyAction.setCompareSymbol("==");
            devicePropertyAction.setValue(String.valueOf(releaseMap.get(identifier)));
            devicePropertyAction.setValueDescription(String.valueOf(releaseMap.get(identifier)));
        }else if (identifier.equals(IDENTIFIER_LIGHTSWITCH)){
            //设置值
            devicePropertyAction.setValue(mValueList.get((int)releaseMap.get(identifier)).getKey());
            devicePropertyAction.setValueDescription(mValueList.get((int)releaseMap.get(identifier)).getValue().toString());
        }
        return devicePropertyAction;
    }

    /**
     * Ensures that at most one action per nextStep pass reuses the transferred TCA.
     */
    private boolean mTransferredUsed = false;

    /**
     * Reuses a transferred action for the first action of a step when one exists, so editing keeps
     * its device fields; otherwise device fields are copied from mDevice when it is present.
     */
    private DevicePropertyAction generateBaseDeviceAction(DeviceTSL.Property property) {
        TCA tcaData = getTransferredTcaData(DevicePropertyAction.class);
        DevicePropertyAction devicePropertyAction;
        if (tcaData != null && !mTransferredUsed) {
            mTransferredUsed = true;
            devicePropertyAction = (DevicePropertyAction) tcaData;
        } else {
            devicePropertyAction = new DevicePropertyAction();
            if (mDevice != null) {
                devicePropertyAction.setDeviceName(mDevice.getDeviceName());
                devicePropertyAction.setImageUrl(mDevice.getImage());
                devicePropertyAction.setIotId(mDevice.getIotId());
                devicePropertyAction.setProductKey(mDevice.getProductKey());
                devicePropertyAction.setNickName(mDevice.getNickName());
            }
        }
        // Set on both paths, so a reused action takes this property's identifier and name.
        devicePropertyAction.setIdentifier(property.getIdentifier());
        devicePropertyAction.setIdentifierName(property.getName());
        return devicePropertyAction;
    }

}

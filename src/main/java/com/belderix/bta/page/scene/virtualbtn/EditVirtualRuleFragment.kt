/*
 * Edits one existing virtual button, identified by the "virtual_id" argument. Each resume asks the
 * presenter for the button's details, and the mVirtualBtnRule observer fills in the name, icon and
 * action list. A rename from the dialog and an icon picked through ChoiceIconFragment both end in
 * updateVirtualBtn with the current name, icon URL and color; deletion goes through delVirtualBtn.
 * The presenter's status LiveData then posts EventBus refresh events and toasts, and after a
 * delete it closes the activity. Adding and editing actions happen in separate activities started
 * without a result, so the reload in onResume runs when the user comes back.
 */
package com.belderix.bta.page.scene.virtualbtn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.event.VirtualDataRefreshEvent
import com.belderix.bta.page.scene.SpacesItemDecoration
import com.belderix.bta.page.scene.base.SceneBaseActivity
import com.belderix.bta.page.scene.condition.device.ChooseDeviceActivity
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment
import com.belderix.bta.page.scene.create.BaseCreateFragment
import com.belderix.bta.page.scene.create.icon.ChoiceIconFragment
import com.belderix.bta.page.scene.data.DeviceSimple
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction
import com.belderix.bta.page.scene.pir.EditRuleActionActivity
import com.belderix.bta.page.scene.virtualbtn.adapter.VirtualRuleAdapter
import com.belderix.bta.page.scene.virtualbtn.presenter.VirtualBtnPresenter
import com.belderix.bta.scene.R
import com.belderix.bta.utils.HSVutils
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.SceneIconLoadUtils
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnRule
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class EditVirtualRuleFragment  :   BaseCreateFragment<VirtualBtnPresenter>(),
    VirtualRuleAdapter.OnItemClickListener {

    /**
     * Stays 0 until initView reads the argument; Bundle.getLong also returns 0 when the key is
     * absent.
     */
    var virtual_id : Long = 0
    /**
     * Null until the first rule arrives; it is forwarded as the "vid" extra to both device and
     * action editors.
     */
    private var meshVid : String? = null

    /**
     * The adapter is built over this same list instance, so the observer refills it in place and
     * notifies rather than replacing it.
     */
    var mDeviceActions = ArrayList<VirtualBtnRule.VirtualAction>()
    lateinit var actionAdapter: VirtualRuleAdapter
    var newName : String? = null
    /**
     * Assigned only through setPresenter; while it is null every observer registration and
     * presenter call below is skipped by the safe calls.
     */
    var mPresenter: VirtualBtnPresenter? = null
    /**
     * Set by the rule observer or by an icon result; the rename dialog checks isInitialized before
     * using it and iconURL.
     */
    lateinit var iconColor: String
    lateinit var iconURL: String

    override fun getLayoutID(): Int {
        return R.layout.fragment_edit_virtual_rule
    }

    override fun initTitle(): String {
        return getString(R.string.edit_virtual_btn_detail)
    }

    /**
     * Startup and every return from the device chooser or action editor both reload the button
     * here.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.getVirtualBtnInfo(virtual_id)
    }

    override fun initView() {
        super.initView()
        arguments?.let {
            virtual_id = it.getLong("virtual_id")
        }

        root.findViewById<MxUINavigationBar>(R.id.top_bar).setNavigationBackAction {
            activity?.finish()
        }

        root.findViewById<MxUINavigationBar>(R.id.top_bar).addItem(
            MxUINavigationBar.MxUIBarButtonItem(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.scene_create_scene_linear_layout_add_icon
                )
            ) {
                chooseDevice()
            })

        // Click callbacks for rows come back to onItemClick and onItemLongClick.
        actionAdapter = VirtualRuleAdapter(mDeviceActions)
        actionAdapter.setOnItemClickListener(this)
        root.findViewById<RecyclerView>(R.id.rv_rule_list).layoutManager =
            LinearLayoutManager(context)
        root.findViewById<RecyclerView>(R.id.rv_rule_list).addItemDecoration(
            SpacesItemDecoration(20, 0)
        )
        root.findViewById<RecyclerView>(R.id.rv_rule_list).adapter = actionAdapter

        root.findViewById<TextView>(R.id.add_rule_action).setOnClickListener {
            chooseDevice()
        }

        root.findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            delBtn()
        }

        // This observer is the first place iconColor and iconURL are assigned (the icon result is
        // the other). Confirming a rename before both are set leaves the dialog open without
        // sending an update.
        mPresenter?.mVirtualBtnRule?.observe(this) { rule ->
            rule?.let {
                root.findViewById<TextView>(R.id.et_name).text = it.name
                this.meshVid = rule.vid
                this.iconColor = rule.label_color
                this.iconURL = rule.icon
                editSceneIconInit(iconColor, iconURL)
                // Null or empty actions show the add-action text and empty the list; otherwise the
                // text is hidden and the list is replaced, e.g. a rule with two actions leaves
                // exactly those two rows.
                if (rule.virtual_actions == null || rule.virtual_actions.isEmpty()) {
                    root.findViewById<TextView>(R.id.add_rule_action).visibility = View.VISIBLE
                    mDeviceActions.clear()
                    actionAdapter.notifyDataSetChanged()
                } else {
                    root.findViewById<TextView>(R.id.add_rule_action).visibility = View.GONE
                    mDeviceActions.clear()
                    mDeviceActions.addAll(it.virtual_actions)
                    actionAdapter.notifyDataSetChanged()
                }
            }
        }

        mPresenter?.mBtnStatusMessage?.observe(this) { tips ->
            ToastUtils.showSingleToast(tips)
        }

        // Only EDIT_TYPE_DEL and EDIT_TYPE_UPD are handled; any other value is ignored.
        mPresenter?.mBtnStatus?.observe(this) {
            if (it == VirtualBtnPresenter.EDIT_TYPE_DEL) {
                EventBus.getDefault().post(UserHomeDataRefreshEvent())
                ToastUtils.showSingleToast(R.string.delete_success)
                activity?.finish()
            } else  if (it == VirtualBtnPresenter.EDIT_TYPE_UPD) {
                EventBus.getDefault().post(VirtualDataRefreshEvent())
                ToastUtils.showSingleToast(R.string.update_success)
                // newName is always assigned just before updateVirtualBtn is called, either from
                // the dialog or from the current text on an icon change.
                root.findViewById<TextView>(R.id.et_name).text = this.newName
                editSceneIconInit(iconColor, iconURL)
            }
        }

        root.findViewById<TextView>(R.id.et_name).setOnClickListener {
            MxAlertDialog.Builder(activity)
                .setTitle(getString(R.string.btn_name)).setType(1)
                .setInput(root.findViewById<TextView>(R.id.et_name).text.toString())
                .setInputHint(getString(R.string.pls_input_btn_name)).setInputMaxLength(30)
                .setPositiveButton(getString(R.string.component_ok)) {
                    val name = it.inputEt?.text.toString()
                    // Trimming makes whitespace-only input count as empty, which keeps the dialog
                    // open with a toast.
                    newName = name.trim()
                    if (newName!!.isEmpty()) {
                        ToastUtils.showSingleToast(R.string.component_input_cannot_be_empty)
                        return@setPositiveButton
                    }
                    if (!::iconURL.isInitialized || !::iconColor.isInitialized) {
                        return@setPositiveButton
                    }
                    // The dialog is dismissed only once the request has been sent; the label
                    // changes only when the UPD status arrives.
                    mPresenter?.updateVirtualBtn(newName!!, virtual_id, iconURL, iconColor)
                    it.dismiss()
                }
                .setNegativeButton(getString(R.string.component_cancel)) {
                    it.dismiss()
                }
                .create().show()
        }

        // sceneCreateIconIV is not declared in this class.
        sceneCreateIconIV.setOnClickListener {
            iconChoice()
        }
    }

    override fun initBaseIconView(): AppCompatImageView {
        return root.findViewById(R.id.sceneCreateIconIV)
    }

    /**
     * The current selection indices seed the picker, and request code 0x01 must match the check in
     * onFragmentResult.
     */
    private fun iconChoice() {
        val data = Bundle()
        data.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex)
        data.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex)
        // The host activity must be a SceneBaseActivity; otherwise this cast throws.
        val mFragmentManager = (activity as SceneBaseActivity).mAFragmentManager

        mFragmentManager.addFragmentForResult(ChoiceIconFragment::class.java, data, 0x01)
    }

    private fun chooseDevice() {
        val intent = Intent(activity, ChooseDeviceActivity::class.java)
        intent.putExtra("CREATE_TYPE_KEY", 5)
        intent.putExtra("FLOW_TYPE_KEY", 2)
        // Each iotid is followed by a comma, so two actions give "a,b," with a trailing comma.
        val ids = StringBuffer()
        mDeviceActions.forEach { it ->
            ids.append(it.iotid + ",")
        }
        intent.putExtra("ADDED_DEVICE_DATA_KEY", ids.toString())
        intent.putExtra("virtual_id", virtual_id)
        intent.putExtra("vid", meshVid)
        startActivity(intent)
    }

    private fun delBtn() {
        MxAlertDialog.Builder(activity)
            .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(getString(R.string.del_btn_tips))
            .setPositiveButton(getString(R.string.component_ok)) {
                // The result of the delete is handled by the mBtnStatus observer, which finishes
                // the activity on success.
                it.dismiss()
                mPresenter?.delVirtualBtn(virtual_id)
            }
            .setNegativeButton(getString(R.string.component_cancel)) {
                it.dismiss()
            }
            .create().show()
    }

    override fun iniPresenter() {
        VirtualBtnPresenter(this)
    }

    override fun setPresenter(presenter: VirtualBtnPresenter) {
        this.mPresenter = presenter
    }

    /**
     * Rebuilds the editor's input from the stored action, because the action keeps its settings as
     * a JSON string in data.rule.
     */
    override fun onItemClick(data: VirtualBtnRule.VirtualAction, position: Int) {
        val device = DeviceSimple()
        device.iotId = data.iotid
        device.nickName = data.name
        device.actionId = data.action_id


        val selectedActions = ArrayList<DevicePropertyAction>()
        // If the JSON does not parse to an object or has no identifier_config, selectedActions
        // stays empty and the editor still opens.
        JsonUtil.`object`(data.rule, DeviceRules.ActionRule::class.java)?.identifier_config?.let { config ->
            config.forEach {
                val tca = DevicePropertyAction()
                tca.nickName = it.deviceNickName
                tca.iotId = it.iotId
                // For the HSV color property, the stored value name is parsed as an integer,
                // turned into hex and then into a color string; a non-numeric value makes toInt
                // throw.
                if (it.propertyName == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                    tca.valueDescription =
                        HSVutils.HEXtoColor(HSVutils.intToHex(it.localizedCompareValueName.toInt()))
                            .toString()
                } else {
                    tca.valueDescription = it.localizedCompareValueName
                }
                tca.propertyName = it.localizedPropertyName
                tca.productKey = it.productKey
                tca.identifier = it.propertyName
                tca.identifierName = it.localizedPropertyName
                tca.propertyType = 1
                // This branch converts propertyValueIml() rather than the propertyValue used in
                // the else branch.
                if (it.propertyName == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                    tca.value = HSVutils.HEXtoColor(HSVutils.intToHex(it.propertyValueIml().toInt())).toString()
                } else {
                    tca.value = it.propertyValue.toString()
                }
                selectedActions.add(tca)
            }
        }

        val intent = Intent(activity, EditRuleActionActivity::class.java)
        intent.putExtra("CREATE_TYPE_KEY", 6)
        // The casts pick the Parcelable and Serializable overloads of putExtra.
        intent.putExtra("device", device as Parcelable)
        intent.putExtra("TCA_DATA_KEY", selectedActions as Serializable)
        intent.putExtra("virtual_id", virtual_id)
        intent.putExtra("vid", meshVid)
        // The unparsed rule string travels along with the parsed actions.
        intent.putExtra("oldRule", data.rule)

        startActivity(intent)
    }

    /**
     * Long presses on a rule row do nothing.
     */
    override fun onItemLongClick(data: VirtualBtnRule.VirtualAction, position: Int) {

    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only results from the icon picker started in iconChoice with an OK result are handled.
        if (requestCode == 0x01 && resultCode == Activity.RESULT_OK) {
            val iconIndex = data.getInt("SELECT_ICON_INDEX_KEY")
            val colorIndex = data.getInt("SELECT_COLOR_INDEX_KEY")
            // Missing keys make getInt return 0, which selects the first icon and color.
            iconURL = SceneIconLoadUtils.urls[iconIndex]
            iconColor = "#" + SceneIconLoadUtils.inColors[colorIndex]
            // The name is taken from the current label, so an icon change resends the unchanged
            // name.
            newName = root.findViewById<TextView>(R.id.et_name).text.toString()
            // Both lateinit fields are assigned just above, so this path never hits the rename
            // dialog's initialization guard.
            mPresenter?.updateVirtualBtn(newName!!, virtual_id, iconURL, iconColor)
        }
    }
}

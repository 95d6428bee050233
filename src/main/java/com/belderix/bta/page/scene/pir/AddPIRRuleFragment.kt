/*
 * Lists the device actions tied to one identifier/value condition of the host AddPIRRuleActivity,
 * and opens the screens that add or edit them. onResume writes the condition text and asks the
 * presenter for the actions of the host's iotId, identifier and value. The observers in initData
 * refill mDeviceActions, a list shared with the adapter, from the matching entry. They also toggle
 * the add prompt and post a RuleActionEvent saying whether any actions exist. Tapping an add
 * control opens ChooseDeviceActivity with the ids already used, and tapping a row converts its
 * JSON rule into DevicePropertyAction items for EditRuleActionActivity.
 */
package com.belderix.bta.page.scene.pir

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.page.scene.SpacesItemDecoration
import com.belderix.bta.page.scene.base.SceneBaseFragment
import com.belderix.bta.page.scene.condition.device.ChooseDeviceActivity
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment
import com.belderix.bta.page.scene.data.DeviceSimple
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction
import com.belderix.bta.page.scene.event.RuleActionEvent
import com.belderix.bta.page.scene.pir.adapter.AddPIRRuleAdapter
import com.belderix.bta.page.scene.pir.presenter.AddPIRRulePresenter
import com.belderix.bta.scene.R
import com.belderix.bta.utils.HSVutils
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar

import belderix.sdk.ilop.belderix_component.frame.OnItemClickListener
import belderix.sdk.ilop.belderix_component.frame.OnItemLongClickListener
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.utils.JsonUtil

import org.greenrobot.eventbus.EventBus

class AddPIRRuleFragment : SceneBaseFragment<AddPIRRulePresenter>(), OnItemClickListener,
    OnItemLongClickListener {
    /**
     * Created in initView; until then every ?. call on it is skipped.
     */
    var actionAdapter: AddPIRRuleAdapter? = null
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    var mDeviceActions = ArrayList<SensorRule.DeviceAction>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_add_pir_rule
    }

    override fun initView(view: View?){
        requireView().findViewById<MxUINavigationBar>(R.id.top_bar)
            .setNavigationBackAction(object : MxUIBarItem.Action {
                override fun invoke(barItemView: View?) {
                    activity?.onBackPressed()
                }
            })

        actionAdapter = AddPIRRuleAdapter(AApplication.getInstance(), mDeviceActions)

        actionAdapter?.setOnItemClickListener(this)
        actionAdapter?.setOnItemLongClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rv_rule_list).layoutManager =
            LinearLayoutManager(AApplication.getInstance())
        requireView().findViewById<RecyclerView>(R.id.rv_rule_list)
            .adapter = actionAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_rule_list)
            .addItemDecoration(SpacesItemDecoration(20, 0))

        // The icon and the text prompt both lead to addRule.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addRule()
            }
        })
        requireView().findViewById<TextView>(R.id.add_rule_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addRule()
            }
        })

        // Only an AddPIRRuleActivity host gets the condition text; a null mIdentyfierData renders
        // through the template as "null-null".
        if (activity is AddPIRRuleActivity) {
            val pir = activity as AddPIRRuleActivity
            val conditionTV = pir.findViewById<TextView>(R.id.tv_condition)
            conditionTV.text = String.format(
                pir.getString(R.string.if_pir_satisfied_condition),
                "${pir.mIdentyfierData?.identifierName}-${pir.mIdentyfierData?.value}"
            )
        }
    }

    /**
     * Starts ChooseDeviceActivity with fixed create and flow type values, the host's identifier
     * data, and the ids of devices already in the list.
     */
    private fun addRule() {
        val intent = Intent(activity, ChooseDeviceActivity::class.java)
        intent.putExtra("CREATE_TYPE_KEY", 7)
        intent.putExtra("FLOW_TYPE_KEY", 2)
        if (activity is AddPIRRuleActivity) {
            val pir = activity as AddPIRRuleActivity
            intent.putExtra("identifier", pir.mIdentyfierData)
        }

        // comma-separated ids of the devices that already have an action
        var stringBuffer = StringBuffer()

        // Each id is followed by a comma, so ids a and b give "a,b,".
        for (action in mDeviceActions) {
            stringBuffer.append(
                action.bind_iotid + ","
            )
        }
        intent.putExtra("ADDED_DEVICE_DATA_KEY", stringBuffer.toString())
        // Not started for result; the list is refreshed by onResume's reload when this fragment
        // resumes.
        startActivity(intent)
    }

    /**
     * mPresenter, set here, is the reference that onResume, initData and the observers read.
     */
    override fun setPresenter(presenter: AddPIRRulePresenter?) {
        super.setPresenter(presenter)
        mPresenter = presenter
    }

    /**
     * Runs on every resume, so returning from the chooser or editor re-fetches the actions; the
     * reply arrives through the mDeviceAction observer in initData.
     */
    override fun onResume() {
        super.onResume()
        if (activity is AddPIRRuleActivity) {
            val pir = activity as AddPIRRuleActivity
            val tv = pir.findViewById<TextView>(R.id.tv_condition)
            val ss = String.format(
                pir.getString(R.string.if_pir_satisfied_condition),
                "${pir.mIdentyfierData?.identifierName}-${pir.mIdentyfierData?.value}"
            )
            tv.text = ss
            mPresenter?.getDeviceAction(
                "${pir.mIotId}",
                "${pir.mIdentyfierData?.identifier}",
                "${pir.mIdentyfierData?.value}"
            )

        }
    }

    override fun initData() {
        super.initData()
        // Bound to this fragment's lifecycle. Null or empty data clears the list and shows the add
        // prompt. Otherwise the prompt is hidden and the list takes device_actions from each entry
        // whose identifier equals the host's. Each match clears first, so with duplicate matches
        // the last one wins, and with no match the list keeps its earlier contents.
        mPresenter?.mDeviceAction?.observe(this){
            if (it==null || it.isEmpty()) {
                mDeviceActions.clear()
                actionAdapter?.notifyDataSetChanged()

                val tv  = requireView().findViewById<TextView>(R.id.add_rule_action)
                tv!!.visibility = View.VISIBLE
            }else {
                val tv  = requireView().findViewById<TextView>(R.id.add_rule_action)
                tv!!.visibility = View.GONE

                for (a in it){
                    if (activity is AddPIRRuleActivity) {
                        val pir = activity as AddPIRRuleActivity
                        if (a.identifier==pir.mIdentyfierData?.identifier) {
                            mDeviceActions.clear()
                            a.device_actions?.let { it1 -> mDeviceActions.addAll(it1) }
                            actionAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            // Unlike the is-checks above, this cast requires the host to be AddPIRRuleActivity.
            val pir = activity as AddPIRRuleActivity
            pir.mIdentyfierData?.identifier?.let {
                val tv  = pir.findViewById<TextView>(R.id.add_rule_action)
                // The prompt visibility just set encodes the result: GONE (actions present) posts
                // true, VISIBLE posts false, together with the identifier and its value as text.
                if (tv.visibility== View.GONE) {
                    EventBus.getDefault().post(RuleActionEvent(it, "${pir.mIdentyfierData?.value}", true))
                }else{
                    EventBus.getDefault().post(RuleActionEvent(it, "${pir.mIdentyfierData?.value}", false))
                }
            }

        }
        // The emitted value is an index into mDeviceActions and must lie in 0 until size for
        // removeAt. The add prompt is not re-shown here when the list becomes empty.
        mPresenter?.mDeviceActionRemoved?.observe(this){
            if (it!=null){
                mDeviceActions.removeAt(it)
                actionAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The constructed presenter is not kept here; mPresenter is assigned only through
     * setPresenter.
     */
    override fun iniPresenter() {
        super.iniPresenter()
        AddPIRRulePresenter(this)
    }

    /**
     * Rows other than SensorRule.DeviceAction are ignored. The stored rule JSON is parsed as
     * DeviceRules.ActionRule, and each identifier_config entry becomes a DevicePropertyAction with
     * propertyType 1. These are sent with the device, the raw rule as oldRule and create type 8 to
     * EditRuleActionActivity.
     */
    override fun onItemClick(data: Any?, position: Int) {
        if (data != null) {
            if (data is SensorRule.DeviceAction) {
                val intent = Intent(activity, EditRuleActionActivity::class.java)
                val simpleDevice = DeviceSimple()
                var arrayList = ArrayList<DevicePropertyAction>()

                val deviceAction: SensorRule.DeviceAction = data
                val actionTarget = JsonUtil.`object`(
                    deviceAction.rule,
                    DeviceRules.ActionRule::class.java
                )
                // If parsing yields null or identifier_config is null, an empty list is still
                // passed as TCA_DATA_KEY.
                if (actionTarget != null) {
                    actionTarget.identifier_config?.let {
                        for (config in it) {
                            val alertProperty: DevicePropertyAction = DevicePropertyAction()
                            alertProperty.nickName = config.deviceNickName
                            alertProperty.iotId = config.iotId
                            alertProperty.valueDescription = config.localizedCompareValueName
                            alertProperty.propertyName = config.localizedPropertyName
                            alertProperty.productKey = config.productKey
                            alertProperty.identifier = config.propertyName
                            alertProperty.identifierName = config.localizedPropertyName
                            alertProperty.propertyType = 1
                            // Color values go through HSVutils: subPoint, then toInt, then
                            // intToHex, then HEXtoColor, and the result is stored as a string.
                            // Other properties keep propertyValue's toString.
                            if (config.propertyName.equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)) {
                                val mRGB =  HSVutils.subPoint(config.propertyValueIml())

                                val colorValue = HSVutils.HEXtoColor(HSVutils.intToHex(mRGB.toInt()))
                                alertProperty.value = "${colorValue}"
                            }else{
                                alertProperty.value = config.propertyValue.toString()
                            }
                            arrayList.add(alertProperty)
                        }
                    }
                }

                simpleDevice.iotId = deviceAction.bind_iotid
                simpleDevice.nickName = deviceAction.name
                simpleDevice.actionId = deviceAction.action_id

                // The cast picks the Parcelable overload, matching EditRuleActionActivity's
                // getParcelableExtra read.
                intent.putExtra("device", simpleDevice as Parcelable)
                intent.putExtra("oldRule", deviceAction.rule)

                intent.putExtra("CREATE_TYPE_KEY", 8)
                if (activity is AddPIRRuleActivity) {
                    val pir = activity as AddPIRRuleActivity
                    intent.putExtra("identifier", pir.mIdentyfierData)
                }
                intent.putExtra("TCA_DATA_KEY", arrayList)
                // No onActivityResult is handled in this class; the list updates through
                // onResume's reload.
                startActivityForResult(
                    intent,
                    AddPIRRuleActivity.REQUEST_CODE_ADD_RULE
                )

            }
        }
    }

    /**
     * Returning true consumes the long press without any further action.
     */
    override fun onItemLongClick(data: Any?, position: Int): Boolean {
      return true
    }
}

/*
 * Lists a device's data points as rule buttons, each shown with its device actions, and lets a
 * long-press rename a button. The getTsl result builds one row per identifier, records each row's
 * position in indexMap and requests that identifier's actions. Actions then come back through
 * mDeviceAction and are matched to rows by identifier. A rename goes through updateRuleButtonName
 * and is applied to the row when ruleButtonResult reports 0. RuleActionEvent posts arriving over
 * EventBus either refetch or clear one row's actions.
 */
package com.belderix.bta.page.scene.pir

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseActivity
import com.belderix.bta.page.scene.data.RuleButtonListBean
import com.belderix.bta.page.scene.event.RuleActionEvent
import com.belderix.bta.page.scene.pir.adapter.RuleButtonListAdapter
import com.belderix.bta.page.scene.pir.presenter.PIRRulesPresenter
import com.belderix.bta.scene.R
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RuleButtonListActivity: BaseActivity() {
    private val TAG = "RuleButtonListActivity"

    private var iotId: String? = null

    private var mAdapter: RuleButtonListAdapter? = null

    private var mPresenter: PIRRulesPresenter? = null

    private val mData: ArrayList<RuleButtonListBean> = ArrayList()

    /**
     * Maps an identifier to its row in mData. It is filled by the mTsls observer and read by the
     * action observer and updateRuleAction. A repeated identifier keeps the later index.
     */
    private val indexMap: HashMap<String, Int> = HashMap()

    /**
     * The rename dialog is built on first use and reused afterwards.
     */
    private var mxAlertDialog: MxAlertDialog? = null
    /**
     * A value of -1 means no row has been long-pressed; otherwise it holds the row that a
     * successful rename updates.
     */
    private var editNamePosition: Int = -1
    private var editIdentifier: String = ""
    private var editName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        iotId = intent.getStringExtra("iotId")
        if (null == iotId) {
            finish()
            return
        }
        initView()
        initPresenter()
        initData()
    }

    fun initView() {
        initTitle()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        mAdapter = RuleButtonListAdapter(mData)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter

        mAdapter?.setOnItemClickListener(object : RuleButtonListAdapter.OnItemClickListener {
            override fun onItemClick(data: TslIdentifier, position: Int) {
                if (!CommonUtil.isFastClick()) {
                    val bundle = Bundle()
                    bundle.putSerializable("identifier", data)
                    bundle.putString("iotId", iotId)
                    Router.getInstance().toUrl(this@RuleButtonListActivity, "https://com.belderix.bta/page/scene/belderix/addPIRRules", bundle)
                }
            }

            override fun onItemLongClick(data: TslIdentifier, position: Int) {
                // The dialog's button reads these fields later rather than captured values, so the
                // latest long-press decides which row is renamed.
                editNamePosition = position
                editIdentifier = data.identifier
                showEditDialog()
            }
        })
    }

    private fun showEditDialog() {
        if (mxAlertDialog == null) {
            mxAlertDialog = MxAlertDialog.Builder(this@RuleButtonListActivity)
                .setType(1)
                .setInputMaxLength(30)
                .setTitle(getString(R.string.page_scene_key_name))
                .setInputHint(getString(R.string.page_scene_input_key_name))
                .setNegativeButton(getString(R.string.component_cancel)){ it.dismiss() }
                .setPositiveButton(getString(R.string.component_ok)){
                    val inputText = it.inputText
                    // Whitespace-only input is refused. Returning before dismiss leaves the dialog
                    // open for another try.
                    if (inputText.trim().isEmpty()){
                        ToastUtils.showSingleToast(R.string.scene_input_cannot_be_empty)
                        return@setPositiveButton
                    }
                    it.dismiss()
                    // The name is stored as typed, including surrounding spaces, and is shown in
                    // the row once the update succeeds.
                    editName = it.inputText
                    mPresenter?.updateRuleButtonName(iotId!!, editIdentifier, editName)

                }
                .create()
        }

        mxAlertDialog!!.show()
    }

    fun initTitle() {
        initAppBar()
        setAppBarColorWhite()
        findViewById<MxUINavigationBar>(R.id.top_bar).setDisplayDividerEnable(false)
        setNavigationBack(findViewById<MxUINavigationBar>(R.id.top_bar))
    }

    private fun initPresenter() {
        mPresenter = PIRRulesPresenter()
        mPresenter?.mTsls?.observe(this, object : Observer<ArrayList<TslIdentifier>> {
            override fun onChanged(t: ArrayList<TslIdentifier>?) {
                if (null != t){
                    // Each identifier gets a row whose actions are still null. Its position in t
                    // is recorded, and its actions are requested with t.size as the first
                    // argument.
                    t.forEachIndexed { index, tslIdentifier ->
                        mData.add(RuleButtonListBean(tslIdentifier, null))
                        // Remember the row of each identifier so device actions can be matched back
                        indexMap[tslIdentifier.identifier] = index
                        mPresenter?.getDeviceAction(t.size, iotId!!, tslIdentifier.identifier, tslIdentifier.value.toString())
                    }
                }
                // The whole list is redrawn once after every row has been added, rather than once
                // per row.
                if (mData.size > 0) mAdapter?.notifyDataSetChanged()
            }

        })

        // Each element is a list of SensorRule. Every rule is placed on the row found through
        // indexMap, rules with unknown identifiers are dropped, and only the matched row is
        // redrawn.
        mPresenter?.mDeviceAction?.observe(this, object : Observer<java.util.ArrayList<List<SensorRule>>> {
            override fun onChanged(t: java.util.ArrayList<List<SensorRule>>?) {
                if (null != t) {
                    t.forEach {
                        Log.d("hzg", it?.size.toString() + "")
                        it?.forEach {
                            val integer = indexMap[it.identifier]
                            if (null != integer) {
                                mData[integer].device_actions = it.device_actions
                                mAdapter?.notifyItemChanged(integer)
                            }
                        }
                    }
                }
            }

        })
        mPresenter?.ruleButtonResult?.observe(this, object : Observer<Int>{
            override fun onChanged(t: Int?) {
                // Results arriving while the activity is closing are ignored.
                if(!isFinishing) {
                    // Only a code of 0 counts as success; null or any other value shows the
                    // failure toast.
                    if (t == null || t != 0) {
                        ToastUtils.showSingleToast(R.string.update_failed)
                    } else {
                        // Clearing the input makes the reused dialog open empty next time.
                        mxAlertDialog?.inputEt?.setText("")
                        ToastUtils.showSingleToast(R.string.update_success)
                        // The row's name is updated locally without refetching; for example, a
                        // rename of row 2 sets mData[2]'s name to editName and redraws only row 2.
                        if (editNamePosition == -1) {
                            mAdapter?.notifyDataSetChanged()
                        } else {
                            mData[editNamePosition].tslIdentifier.identifierName = editName
                            mAdapter?.notifyItemChanged(editNamePosition)
                        }

                    }
                }
            }

        })
    }

    /**
     * Runs on the main thread for each RuleActionEvent. If an action exists, it refetches that one
     * identifier with a count of 1, and the result comes back through the mDeviceAction observer.
     * Otherwise it clears that row's actions directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRuleAction(ruleActionEvent: RuleActionEvent){
        if (ruleActionEvent.isExistAction){
            mPresenter?.getDeviceAction(1, iotId!!, ruleActionEvent.identifier, ruleActionEvent.value)
        } else {
            val integer = indexMap[ruleActionEvent.identifier]
            if (null != integer) {
                mData[integer].device_actions = null
                mAdapter?.notifyItemChanged(integer)
            }
        }

    }

    fun initData() {
        // iotId is non-null here because onCreate finished early without it.
        mPresenter?.getTsl(iotId!!)
    }

}

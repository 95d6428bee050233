/*
 * Lists the devices the presenter reports as supported for the given flow and create type, with
 * pull-to-refresh and paged load-more. onCreate reads the intent extras and then initView wires
 * the list, and fetchData asks the presenter for the first page. The presenter answers through
 * updateDeviceList, appendDeviceList, getDataError and allLoaded. Tapping a device opens
 * EditRuleActionActivity with either the sensor identifier (create types 7 and 8) or the virtual
 * id and vid, and a RESULT_OK from it is passed back before this screen finishes.
 */
package com.belderix.bta.page.scene.condition.device

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.data.DeviceSimple
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.pir.AddPIRRuleActivity
import com.belderix.bta.page.scene.pir.EditRuleActionActivity
import com.belderix.bta.scene.R
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier

class ChooseDeviceActivity : SceneBaseCreateActivity(), ChooseDeviceContract.View {
    val MODE_PROPERTY = 1
    val MODE_MESSAGE = 2

    private var mPresenter: ChooseDeviceContract.Presenter? = null
    /**
     * Falls back to MODE_PROPERTY when the intent has no chooseMode extra.
     */
    private var mChooseMode: Int = MODE_PROPERTY
    private var mFlowType: Int = -1
    private var mCreateType: Int = -1
    private var mAdapter: ChooseDeviceAdapter? = null
    private val mDeviceList = ArrayList<DeviceSimple>()
    /**
     * Holds all already-added iotIds as one string, not a list, and membership is tested with
     * String.contains.
     */
    private var mAddedIotIds: String? = null
    private var mSensorIdentifier: TslIdentifier? = null
    private var virtual_id: Long? = null
    private var vid: String? = null
    private val refresh_layout by lazy { findViewById<RefreshRecycleViewLayout>(R.id.refresh_layout) }
    private val top_bar by lazy { findViewById<MxUINavigationBar>(R.id.top_bar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAppBarColorWhite()
        setContentView(R.layout.activity_choose_device)
        mPresenter = ChooseDevicePresenterImpl(this)
        mChooseMode = intent.getIntExtra("chooseMode", MODE_PROPERTY)
        mFlowType = intent.getIntExtra("FLOW_TYPE_KEY", 0)
        mCreateType = intent.getIntExtra("CREATE_TYPE_KEY", 0)
        // Defaulting to an empty string lets the click listener's !! pass when the extra is
        // missing.
        mAddedIotIds = intent.getStringExtra("ADDED_DEVICE_DATA_KEY")?:""//获取已添加进去的设备iotId集合

        // create types 7 and 8 are built on a sensor identifier instead of a virtual device
        if (mCreateType == 7 || mCreateType == 8) {
            mSensorIdentifier = intent.getSerializableExtra("identifier") as TslIdentifier
        } else {
            // Stored as -1 when the caller sent no virtual_id.
            virtual_id = intent.getLongExtra("virtual_id",-1)
            vid = intent.getStringExtra("vid")
        }
        initView()
    }

    fun initView() {
        val mRecyclerView: RecyclerView = refresh_layout.recyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        top_bar.let {
            setNavigationBack(it)
        }
        mAdapter = ChooseDeviceAdapter(mDeviceList)
        refresh_layout.setAdapter(mAdapter)
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val iotId = mDeviceList[position].iotId
            // A tap does nothing when the added-ids string contains the tapped iotId, so a device
            // whose id appears in that string cannot be picked again.
            if (!mAddedIotIds!!.contains(iotId)) {
                val intent = Intent(this, EditRuleActionActivity::class.java)
                intent.putExtra("device", mDeviceList[position])
                intent.putExtra("CREATE_TYPE_KEY", mCreateType)
                if (mCreateType == 7 || mCreateType == 8) {
                    // Forwards the same extras this activity received, chosen by create type
                    // exactly as in onCreate.
                    intent.putExtra("identifier", mSensorIdentifier)
                } else {
                    intent.putExtra("virtual_id", virtual_id)
                    intent.putExtra("vid", vid)
                }
                // The result comes back in onActivityResult under this request code.
                startActivityForResult(intent, AddPIRRuleActivity.REQUEST_CODE_ADD_RULE)
            }

        }
        // Hands the adapter the same added-ids string that the click listener checks.
        mAdapter?.setUnabledDevice(mAddedIotIds)
        refresh_layout.setOnRefreshListener {
            fetchData()
        }
        refresh_layout.setOnLoadMoreListener {
            // The next page arrives through appendDeviceList, and the end of data arrives through
            // allLoaded.
            mPresenter!!.loadMore()
        }
        refresh_layout.setDefaultErrorView(
            R.string.scene_load_failed,
            R.string.component_retry
        ) {
            // The retry action hides the error view before refetching, so the spinner and the list
            // are visible again.
            refresh_layout.showContentView()
            fetchData()
        }
        refresh_layout.setDefaultEmptyView(getString(R.string.scene_no_support_device))
        fetchData()
    }

    private fun fetchData() {
        // The spinner is switched on here for the first load and for retries, not only for
        // pull-to-refresh.
        if (!refresh_layout.isRefreshing) {
            refresh_layout.isRefreshing = true
        }
        mPresenter?.getSupportDeviceList(mFlowType, mCreateType)
    }

    /**
     * 更新设备
     */
    override fun updateDeviceList(deviceList: MutableList<out DeviceSimple>?) {
        refresh_layout.isRefreshing = false
        // Clearing and notifying before the refill keeps the adapter in step with the emptied
        // list.
        mDeviceList.clear()
        mAdapter?.notifyDataSetChanged()
        val tempList = ArrayList<DeviceSimple>()
        deviceList?.forEach {
            tempList.add(it)
        }
        mDeviceList.addAll(tempList)
        // The empty view appears only when the presenter returned null or no devices.
        if (mDeviceList.isEmpty()) {
            refresh_layout.showEmptyView()
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 添加设备
     */
    override fun appendDeviceList(deviceList: MutableList<out DeviceSimple>?) {
        val tempList = ArrayList<DeviceSimple>()
        deviceList?.forEach {
            tempList.add(it)
        }
        mDeviceList.addAll(tempList)
        mAdapter?.notifyDataSetChanged()
        refresh_layout.loadMoreComplete()
        // Appending also stops any refresh spinner still showing.
        if (refresh_layout.isRefreshing) {
            refresh_layout.isRefreshing = false
        }
    }

    override fun showDeviceProperty(
        iotId: String,
        thingAbilityWithTsl: ThingAbilityWithTsl
    ) {
    }

    override fun getDataError(e: Exception?) {
        refresh_layout.isRefreshing = false
        // When devices are already shown they stay visible, and the error view is used only for an
        // empty list.
        if (mDeviceList.isEmpty()) {
            refresh_layout.showErrorView()
        }
    }

    override fun allLoaded() {
        // For create types 7 and 8 a tip row holding only customTips is appended once paging ends,
        // and only when at least one device was loaded.
        if (mCreateType == 7 || mCreateType == 8) {
            if (mDeviceList.size > 0) {
                val tipRow = DeviceSimple()
                tipRow.customTips = "ps:${getString(R.string.page_scene_local)}"
                mDeviceList.add(tipRow)
                mAdapter?.notifyDataSetChanged()
            }
        }
        refresh_layout.loadMoreEnd()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A confirmed rule passes RESULT_OK up to the caller and closes this chooser as well.
        if (resultCode == RESULT_OK && requestCode == AddPIRRuleActivity.REQUEST_CODE_ADD_RULE) {
            setResult(RESULT_OK)
            finish()
        }
    }
}

/*
 * Shows the data points of the device named by the "iotId" extra as a list, and opens the add-rule
 * page for a tapped row. onCreate reads iotId, then calls initView, initPresenter and initData in
 * that order. The adapter and observer must exist before getTsl runs so the result has somewhere
 * to land. mData is the one list shared by the adapter and the observer, so filling it and
 * notifying the adapter redraws the rows.
 */
package com.belderix.bta.page.scene.pir

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseActivity
import com.belderix.bta.page.scene.pir.adapter.PIRRuleAdapter
import com.belderix.bta.page.scene.pir.presenter.PIRRulesPresenter
import com.belderix.bta.scene.R
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier
import belderix.sdk.ilop.belderix_component.utils.CommonUtil

class PIRRulesActivity: BaseActivity() {
    val TAG = "PIRRulesActivity"

    private var iotId: String? = null

    private var mAdapter: PIRRuleAdapter? = null

    private var mPresenter: PIRRulesPresenter? = null

    private var mData: ArrayList<TslIdentifier> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pirrules)
        iotId = intent.getStringExtra("iotId")
        // With no iotId there is nothing to load, and returning early keeps the iotId!! in
        // initData from being reached with null.
        if (null == iotId) {
            finish()
            return
        }
        // initView creates mAdapter, which the observer notifies. initPresenter creates
        // mPresenter, without which the safe call in initData would silently skip loading.
        initView()
        initPresenter()
        initData()
    }

    fun initView() {
        initTitle()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        mAdapter = PIRRuleAdapter(mData)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter

        mAdapter?.setOnItemClickListener(object : PIRRuleAdapter.OnItemClickListener {
            override fun onItemClick(data: TslIdentifier, position: Int) {
                // A tap is ignored whenever isFastClick reports a fast click.
                if (!CommonUtil.isFastClick()) {
                    val bundle = Bundle()
                    bundle.putSerializable("identifier", data)
                    bundle.putString("iotId", iotId)
                    // The target page receives the whole tapped TslIdentifier plus the device id.
                    Router.getInstance().toUrl(this@PIRRulesActivity, "https://com.belderix.bta/page/scene/belderix/addPIRRules", bundle)
                }
            }

        })
    }

    fun initTitle() {
        initAppBar()
        setAppBarColorWhite()
        findViewById<MxUINavigationBar>(R.id.top_bar).setDisplayDividerEnable(false)
        setNavigationBack(findViewById<MxUINavigationBar>(R.id.top_bar))
    }

    fun initPresenter() {
        mPresenter = PIRRulesPresenter()
        mPresenter?.mTsls?.observe(this, object : Observer<ArrayList<TslIdentifier>> {
            override fun onChanged(t: ArrayList<TslIdentifier>?) {
                // Only the first non-null result fills the list
                if (null != t && mData.size == 0) {
                    mData.addAll(t)
                    mAdapter?.notifyDataSetChanged()
                }
            }

        })
    }

    fun initData() {
        // iotId is non-null here because onCreate finished early when it was missing.
        mPresenter?.getTsl(iotId!!)
    }

}

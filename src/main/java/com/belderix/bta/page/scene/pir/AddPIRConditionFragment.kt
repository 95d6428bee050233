/*
 * Shows a one-entry list of condition types, holding the PIR status text, in a RecyclerView.
 * Tapping an enabled entry opens AtmosphereQualityFragment through getAFManager with
 * atmosphereType set in the arguments. On init, mockData fills the list, then handleTcaEdit runs.
 * If the arguments carry a PIRAction under "TCA_DATA_KEY", it calls popBackStack and adds
 * AtmosphereQualityFragment with the same arguments. Otherwise it scans the host activity's
 * triggers and disables the PIR entry when a PIRAction trigger already exists. mConditionList is
 * shared by the adapter and these methods.
 */
package com.belderix.bta.page.scene.pir

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.page.scene.condition.AddConditionAdapter
import com.belderix.bta.page.scene.condition.ConditionType
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment
import com.belderix.bta.page.scene.condition.atmosphere.AtmosphereQualityFragment
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction
import com.belderix.bta.page.scene.data.scene.PIRAction
import com.belderix.bta.page.scene.data.scene.TCA
import com.belderix.bta.scene.R

class AddPIRConditionFragment : SceneBaseTcaFragment() {
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: AddConditionAdapter? = null
    /**
     * Backing list for the adapter; entries are changed in place, so the adapter must be notified
     * after edits.
     */
    private val mConditionList = ArrayList<ConditionType>()
    override fun getLayoutId() = R.layout.scene_fragment_add_condition
    override fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.fragment_add_condition_rv)
        mAdapter = AddConditionAdapter(mConditionList)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (!mConditionList[position].isEnable) {
                return@setOnItemClickListener
            }
            var fragment: Class<AtmosphereQualityFragment>? = null
            val bundle = getOrCreateArguments()
            // Entries are matched by their display text, which mockData fills from the same string
            // resource.
            when (mConditionList[position].name) {
                getString(R.string.pir_status) -> {
                    fragment = AtmosphereQualityFragment::class.java
                    bundle.putInt("atmosphereType", 4)
                }
            }
            getAFManager().addFragment(fragment, bundle)
        }
        // Order matters: mockData must fill the list before handleTcaEdit can disable entries in
        // it.
        mockData()
        handleTcaEdit()
    }

    private fun handleTcaEdit() {
        (arguments?.getParcelable<Parcelable>("TCA_DATA_KEY") as TCA?)?.let {
            // The whole arguments bundle, including the TCA entry, is passed on to
            // AtmosphereQualityFragment.
            val bundle = arguments
            when (it) {
                is PIRAction->{
                    getAFManager().popBackStack()
                    getAFManager().addFragment(AtmosphereQualityFragment::class.java, bundle)
                }
                is DevicePropertyAction ->{

                }
            }
        } ?: run {
            // Triggers come from the host activity, which must be a SceneBaseCreateActivity, or
            // the cast fails.
            val triggers = mutableListOf<TCA>()
            triggers.addAll((mActivity as SceneBaseCreateActivity).getTriggerList())
            triggers.forEach {
                when (it) {
                    is PIRAction->{
                        disableItemByName(R.string.pir_status)
                    }
                }
            }
            // Needed because disableItemByName only flips isEnable on the existing objects.
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Disables only the first entry whose name equals the resource text; with no match, the list
     * is left unchanged.
     */
    private fun disableItemByName(sr: Int) {
        for (conditionType in mConditionList) {
            if (conditionType.name == getString(sr)) {
                conditionType.isEnable = false
                break
            }
        }

    }

    private fun mockData() {
        // Clearing first keeps repeated calls from adding duplicate entries.
        mConditionList.clear()
        val conditionTypes = arrayOf(
            getString(R.string.pir_status),
        )
        for (conditionType in conditionTypes) {
            mConditionList.add(ConditionType(conditionType))
        }
        mAdapter?.notifyDataSetChanged()
    }


    /**
     * Only logs the result bundle.
     */
    override fun onNewIntent(result: Bundle) {
        Log.e(TAG, "onNewIntent:${result.toString()}")
    }
}

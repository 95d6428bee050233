/*
 * Shows the progress screen while a mesh device is provisioned and turns status codes from the
 * host activity's LiveData into prompt rows and a percentage counter. onViewCreated builds the
 * views, then startProvision subscribes to the status stream and asks MeshProvisionActivity to
 * begin. Each status goes through updateProcess, which may append an icon to mIconIds.
 * calculateStep then animates tv_time toward a target derived from that list's size. A 60-second
 * handler message, cancelled only on failure or destroy, switches to the failure view.
 */
package com.belderix.bta.module.mesh.ui.provision

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.easing.BaseEasingMethod
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.page.device.add.R
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment
import com.belderix.bta.page.deviceadd.qrcode.adapter.ProvisionAdapter
import com.belderix.bta.page.deviceadd.qrcode.view.RadarView
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar

import belderix.sdk.ilop.belderix_component.exts.rotation
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import qk.sdk.mesh.meshsdk.util.MeshConstants

class MeshProvisionFragment : BaseFragment() {

    private var ivProgress: ImageView? = null
    /**
     * Cached inflated layout; onCreateView returns it again instead of re-inflating when the view
     * is recreated.
     */
    private var rootView: View? = null

    private val TIMEOUT_MILLS: Long = 60 * 1000 //60秒超时
    private var MSG_WHAT_TIMEOUT = 0
    /**
     * Target percentage of the last started animation; it is set when an animation starts, not
     * when it ends.
     */
    var degree = 0
    /**
     * Percentage points per reached step for ordinary products; with 1 icon the target is (1+1)*16
     * = 32.
     */
    var step = 16
    /**
     * Per-step percentage for combo mesh products; with 6 icons the target is 7*12 = 84.
     */
    var comboStep = 12
    var radar_view: RadarView? = null
    var tv_time: TextView? = null
    var mAdapter: ProvisionAdapter? = null
    var mProSetAni: AnimatorSet? = null
    var btn_retry: Button? = null

    private var mxProduct: MxProduct? = null

    /**
     * One drawable id per prompt row reached so far; the last entry is the step in progress. Its
     * size drives both the animation target and the size checks in updateProcess.
     */
    var mIconIds: ArrayList<Int> = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Resets the counter so a recreated view animates from 0 again.
        degree = 0
        return rootView ?: inflater.inflate(
            R.layout.deviceadd_qrcode_adding, container, false
        ).apply {
            this@MeshProvisionFragment.rootView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scanning is stopped before provisioning starts.
        MeshSDK.stopScan()
        initView()
        // The host must be MeshProvisionActivity; the unchecked cast throws ClassCastException
        // otherwise.
        mxProduct = (activity as MeshProvisionActivity).mxProduct
        // mxProduct is set before startProvision, so its calculateStep sizes the first target
        // with comboStep for combo mesh products.
        startProvision()
        // Arms the 60-second failure timeout; the failure path and onDestroy remove it.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, TIMEOUT_MILLS)
    }

    private fun initView() {
        ivProgress = rootView?.findViewById<ImageView>(com.belderix.bta.page.device.add.qrcode.R.id.iv_scan_bg)
        ivProgress?.rotation()?.start()
        val navigationBar = rootView?.findViewById<MxUINavigationBar>(R.id.navigation_bar)
        navigationBar?.setTitle(R.string.deviceadd_device_add)
        navigationBar?.setNavigationBackAction(object : MxUIBarItem.Action {
                override fun invoke(view: View?) {
                    activity !!.onBackPressed()
                }

            })

        radar_view = rootView?.findViewById<RadarView>(R.id.radar_view)
        radar_view?.start()
        rootView?.findViewById<TextView?>(R.id.tv_add_label)?.setText(R.string.keep_phone_near_to_device)

        context?.applicationContext?.let {
            val recycler: RecyclerView? = rootView?.findViewById(R.id.recycler_prompt)
            recycler?.layoutManager = LinearLayoutManager(it)

            // The prompt texts default to the plain mesh list; an argument "needSetWifi" set to
            // true selects the Wi-Fi variant, and a missing value counts as false.
            var provisionStatus = it.resources.getStringArray(R.array.provision_process_mesh)
            if (arguments != null) {
                val needSetWifi = requireArguments().getBoolean("needSetWifi", false)
                if (needSetWifi) provisionStatus = it.resources.getStringArray(R.array.provision_process_mesh_wifi)
            }

            val promptMsg = ArrayList<String>()
            promptMsg.addAll(provisionStatus)
            // The adapter gets the prompt texts and mIconIds, and update() is called after every
            // change to that list.
            mAdapter = ProvisionAdapter(it, promptMsg, mIconIds)
            recycler?.adapter = mAdapter
        }

        btn_retry = rootView?.findViewById(R.id.btn_retry)
        btn_retry?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as MeshProvisionActivity).retryConn()
            }
        })

        tv_time = rootView?.findViewById(R.id.tv_time)
    }

    /**
     * On MSG_WHAT_TIMEOUT the fragment switches to the failure view; other message codes are
     * ignored.
     */
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == MSG_WHAT_TIMEOUT) {
                showFailView()
            }
        }
    }

    private fun showFailView() {
        // The last icon is replaced with the failure icon, so the step in progress shows as
        // failed. An empty list is left alone.
        if (mIconIds.size > 0) {
            mIconIds.set(mIconIds.size - 1, R.drawable.icon_ota_failed)
        }
        mAdapter?.update()
        rootView?.findViewById<View?>(R.id.add_device_fail)?.visibility = View.VISIBLE
        radar_view?.stop()
        rootView?.findViewById<TextView?>(R.id.tv_title)?.setText(getString(R.string.deviceadd_add_fail))
        rootView?.findViewById<TextView?>(R.id.tv_conn_status)?.setText(getString(R.string.page_devoce_add_sdk_device_add_failed))
        // Retry is only shown from here; its click calls the activity's retryConn.
        btn_retry?.visibility = View.VISIBLE
    }

    fun startProvision() {
        if (getActivity() is MeshProvisionActivity) {
            // Only the first call adds the initial loading row, so a repeated call does not
            // duplicate it.
            if (mIconIds.isEmpty()) {
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 与设备建立蓝牙连接中")
            }
            calculateStep()
            (getActivity() as MeshProvisionActivity).meshModel?.provisionStatuLiveData?.observe(
                viewLifecycleOwner, object :
                Observer<Int?> {
                override fun onChanged(msg: Int?) {
                    msg?.let {
                        CommonUtil.printLog(
                            TAG,
                            "provisionStatuLiveData msg:" + it + ",icon size:" + mIconIds.size
                        )
                        updateProcess(it)
                        // If the icon count changed, the target no longer equals degree. Example:
                        // DEVICE_CONNECTED grows the list from 1 to 2, so the target becomes 3*16
                        // = 48 against degree 32, and the animation restarts toward 48.
                        if (it != 10000) {
                            if ((mIconIds.size + 1) * (if (mxProduct?.isComboMesh() == true) comboStep else step) != degree) {
                                mProSetAni?.cancel()
                                calculateStep()
                            }
                        } else {
                                // Status 10000 stops the animation and sets the counter to 100.
                                mProSetAni?.cancel()
                                tv_time?.text = "100"
                                degree = 100
                        }
                    }
                }
            })

            (getActivity() as MeshProvisionActivity).startProvision()
        }
    }

    private fun calculateStep() {
        // The CircEaseOut animation runs from degree to the new target over step*1000 ms, which is
        // 16 s, for both product kinds.
        val degreeAni = Glider.glide(
            Skill.CircEaseOut,
            (step * 1000).toFloat(),
            ValueAnimator.ofInt(degree,
                (mIconIds.size + 1) * (if (mxProduct?.isComboMesh() == true) comboStep else step)
            ),
            object : BaseEasingMethod.EasingListener {
                override fun on(
                    fraction: Float,
                    value: Float,
                    start: Float,
                    end: Float,
                    duration: Float
                ) {
                    val text = value.toInt()
                    // Shown values are capped at 100. For example, 6 icons for an ordinary product
                    // give a target of 7*16 = 112 but display "100".
                    tv_time?.text = "${ if (text >= 100) "100" else "$text" }"
                }
            }
        )

        mProSetAni = AnimatorSet()
        mProSetAni?.playTogether(degreeAni)
        mProSetAni?.duration = (step * 1000).toLong()
        mProSetAni?.start()
        // degree jumps to the target at once, so a restart begins from this target rather than
        // from the value currently on screen.
        degree = (mIconIds.size + 1) * (if (mxProduct?.isComboMesh() == true) comboStep else step)
    }

    /**
     * Locks on the fragment instance while mIconIds is checked and changed.
     */
    @Synchronized
    private fun updateProcess(processId: Int) {
        // CONNECTING adds nothing; the first row is added by startProvision.
        if (processId != MeshConstants.ConnectState.CONNECTING.code) {
            if (processId == MeshConstants.ConnectState.DEVICE_CONNECTED.code) {
                // Each size check adds a row only when the list has the expected length, so a
                // repeated status does not add a second row.
                if (mIconIds.size == 1) {
                    mIconIds.add(R.drawable.ilop_ota_loading)
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData 开始发现并启动蓝牙服务"
                    )
                }
            } else if (processId == MeshConstants.ConnectState.DISCOVERED_SERVICE.code) {
                if (mIconIds.size == 2) {
                    mIconIds.add(R.drawable.ilop_ota_loading)
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData 开始设备连接mesh网络"
                    )
                }
            } else if (processId == MeshConstants.ConnectState.PROVISION_SUCCESS.code) {
                if (mIconIds.size == 3) {
                    mIconIds.add(R.drawable.ilop_ota_loading)
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData 开始设置设备的网络参数"
                    )
                }
            } else if (processId == MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code) {
                // Only the append depends on the size; the refresh and the log run on every
                // BIND_APP_KEY_SUCCESS.
                if (mIconIds.size == 4) mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(
                    TAG,
                    "=================== provisionStatuLiveData 开始获取设备的身份信息"
                )
            } else if (processId == MeshConstants.ConnectState.DEVICE_QUADRUPLE_RECEIVED.code) {
                // This branch and the 10004 and 10001 branches append without a size check, so
                // each repeat of these codes adds another row.
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(
                    TAG,
                    "=================== provisionStatuLiveData 开始绑定到您的账号"
                )
            } else if (processId == 10000) {
                // For combo or TaiLe products, 10000 adds one more row. For other products, 10000
                // only refreshes, and only when six rows exist.
                if (mxProduct?.isComboMesh() == true || mxProduct?.isTaiLeMesh() == true) {
                    mIconIds.add(R.drawable.ilop_ota_loading)
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData ${
                            if (mxProduct?.isTaiLeMesh() == true) "taile" else "combo"
                        }开始绑定到您的账号"
                    )
                } else if (mIconIds.size == 6) {
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData 配网完成"
                    )
                }
            } else if (processId == 10004) {
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(
                    TAG,
                    "=================== provisionStatuLiveData 开始通过combo设置wifi-PROVISION_SET_WIFI_PARAMS"
                )
            } else if (processId == 10001) {
                mIconIds.add(R.drawable.ilop_ota_loading)
                mAdapter?.update()
                CommonUtil.printLog(
                    TAG,
                    "=================== provisionStatuLiveData 开始通过combo设置wifi-PROVISION_SET_WIFI"
                )
            } else if (processId == 10002) {
                if (mIconIds.size == 6) {
                    mAdapter?.update()
                    CommonUtil.printLog(
                        TAG,
                        "=================== provisionStatuLiveData PROVISION_SET_WIFI_SUCCESS 配网完成"
                    )
                }
            } else if (processId == MeshConstants.ConnectState.PROVISION_FAILED.code) {
                // Failure shows the failure view at once and cancels the pending timeout, so the
                // failure view is not applied a second time.
                showFailView()
                mHandler.removeMessages(MSG_WHAT_TIMEOUT)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        radar_view?.stop()
        // Removes the pending timeout so it cannot fire after the fragment is destroyed.
        mHandler.removeMessages(MSG_WHAT_TIMEOUT)
    }

}

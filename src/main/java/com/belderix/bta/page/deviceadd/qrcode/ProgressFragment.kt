/*
 * Shows device provisioning progress: a rotating background, a radar animation, a list of step
 * texts with status icons, and a numeric percentage. onViewCreated picks the step texts from the
 * SimpleModel singleton, builds a ProvisionAdapter that is handed the mIconIds list, and adds the
 * first loading icon. Each later updateProgress() call appends another loading icon, and
 * calculateStep animates the percentage from the previous target to one based on the icon count.
 * That animation feeds updateProgress(Int), which either shows the number or treats out-of-range
 * values as error codes and switches to the failure UI with a retry button.
 */
package com.belderix.bta.page.deviceadd.qrcode

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.push.utils.ALog
import com.daimajia.easing.BaseEasingMethod
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.belderix.bta.page.device.add.qrcode.R
import com.belderix.bta.page.deviceadd.qrcode.adapter.ProvisionAdapter
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel
import com.belderix.bta.page.deviceadd.qrcode.view.RadarView
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import com.belderix.bta.widget.MediumBoldTextView
import belderix.sdk.ilop.belderix_component.exts.rotation
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

/**
 * 进度显示页
 */
class ProgressFragment : BaseFragment() {

    /**
     * Read from the "JumpType" argument, defaulting to an empty string when the key is missing.
     */
    private var mJumpType = ""
    private lateinit var ivProgress :ImageView
    private val ERROR_DIAGNOSIS="ErrorDiagnosis"

    //adapter
    var mAdapter: ProvisionAdapter? = null

    //当前进度目标值
    var degree = 0

    //进度动画
    var mProSetAni: AnimatorSet? = null

    //每一步的进度增量
    var step = 14

    //步骤列表图标
    var mIconIds = ArrayList<Int>()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.deviceadd_qrcode_adding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            mJumpType = it.getString("JumpType","")
        }
        ivProgress = view.findViewById<ImageView>(R.id.iv_scan_bg)
        ivProgress.rotation().start()

        view.findViewById<MxUINavigationBar>(R.id.navigation_bar).apply {
            this.setTitle(resources.getString(R.string.page_devoce_add_sdk_device_add))
            this.setNavigationBackAction {
                activity?.onBackPressed()
            }
        }


        view.findViewById<RadarView>(R.id.radar_view)?.start()

        context?.applicationContext?.let {


            view.findViewById<RecyclerView>(R.id.recycler_prompt)?.layoutManager =
                LinearLayoutManager(it)

            // Gateway devices are checked first, so netType is ignored for them; if neither case
            // matches, the list starts with no step texts.
            var simpleInstance = SimpleModel.getInstance()

            //根据网络类型加载列表信息
            var texts = ArrayList<String>()
            ALog.e("=====", simpleInstance.netType)
            if (simpleInstance.deviceType == "GeneralGateway") {
                texts.addAll(it.resources.getStringArray(R.array.provision_process_gateway))
            } else if (simpleInstance.netType == "NET_WIFI") {
                texts.addAll(it.resources.getStringArray(R.array.provision_process_wifi))
            }
            mAdapter = ProvisionAdapter(it, texts, mIconIds)
            view.findViewById<RecyclerView>(R.id.recycler_prompt)?.adapter = mAdapter

            // Adds the icon for the first step as soon as the list exists.
            updateProgress()
        }

        view.findViewById<Button>(R.id.btn_retry).setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        MxAlertDialog.Builder(activity)
            .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(getString(R.string.deviceadd_retry_tips))
            .setNegativeButton(getString(R.string.component_cancel)) { dialog ->
                dialog.dismiss()
            }
            .setPositiveButton(getString(R.string.component_ok)) { dialog ->
                dialog.dismiss()
                // The confirm action works only when hosted by ProvisionActivity; if
                // jump2InputPassword returns false, the activity is closed instead.
                if (activity is ProvisionActivity) {
                    val flag = (activity as ProvisionActivity).jump2InputPassword()
                    if (!flag) activity?.finish()
                }
            }
            .create()
            .show()
    }

    override fun onDestroyView() {
        // Stops the radar animation while the view still exists, before the superclass tears it
        // down.
        requireView().findViewById<RadarView>(R.id.radar_view)?.stop()
        super.onDestroyView()
    }


    /**
     * 新增一个加载中的步骤图标
     */
    fun updateProgress(){

        // Posted to the UI thread so callers on other threads can add steps; if the fragment is
        // detached, nothing is added.
        activity?.runOnUiThread {
            mIconIds.add(R.mipmap.icon_conn_loading)
            mAdapter?.update()
        }
    }

    /**
     * 更新进度数值，超出 0..100 的值按错误码处理
     * */
    fun updateProgress(per: Int) {
        // Only values from 0 to 100 are shown; -200 and the Wi-Fi timeout code open the failure
        // UI, and any other out-of-range value is ignored.
        if (per < 0 || 100 < per) {
            when (per) {
                -200 -> showFailView()
                Integer.parseInt("999304") -> { //连接 Wi-Fi 超时
                    showFailView()
                    ToastUtils.showSingleToast(R.string.deviceadd_error_conn_wifi_timeout)
                }
            }
            return
        }
        view?.findViewById<MediumBoldTextView>(R.id.tv_time)?.text = per.toString()
    }

    fun finishProvision() {
        mProSetAni?.cancel()
        updateProgress(100)
    }

    //计算进度
    fun calculateStep() {
        mProSetAni?.cancel()
        var startDegree = degree
        // The target grows with the step count: with step 14 and two icons, the target is 14 * 3 =
        // 42, and the animation lasts 14000 ms.
        var endDegree = step * (mIconIds.size + 1)
        degree = endDegree

        mProSetAni = AnimatorSet()

        mProSetAni!!.playTogether(Glider.glide(Skill.CircEaseOut, (step * 1000).toFloat(), ValueAnimator.ofInt(startDegree, endDegree),
            BaseEasingMethod.EasingListener { time: Float, value: Float, begin: Float, change: Float, duration: Float ->
                var tmpValue = value.toInt()
                // Clamps the value because the target can pass 100; with seven icons it would be
                // 112.
                var tmpCurrDegree = if (tmpValue >= 100) 100 else tmpValue
                updateProgress(tmpCurrDegree)
            }))
        mProSetAni!!.duration = (step * 1000).toLong()
        mProSetAni!!.start()
    }


    private fun showFailView(){

        // 更新失败页的UI
        activity?.apply {
            // Because apply is inline, this return leaves showFailView, so nothing changes while
            // the activity is finishing.
            if (isFinishing)
                return
            // Marks only the most recent step as failed; an empty list is left unchanged.
            if (mIconIds.size > 0) mIconIds[mIconIds.size - 1] = R.mipmap.icon_conn_failed
            mAdapter?.update()

            val text = requireView().findViewById<TextView>(R.id.tv_conn_status)
            text.setText(this@ProgressFragment.resources.getString(R.string.page_devoce_add_sdk_device_add_failed))

            val view = requireView().findViewById<RadarView>(R.id.radar_view)
            view?.stop()

            requireView().findViewById<Button>(R.id.btn_retry)?.visibility = View.VISIBLE
        }
    }





}

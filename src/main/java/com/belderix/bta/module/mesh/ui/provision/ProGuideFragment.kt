/*
 * Shows the device-initialization guide during mesh provisioning and fills it from a server
 * lookup. onViewCreated binds the title bar, description, sample image, confirm button and "device
 * state wrong" link, then calls fetchAwssInfo. fetchAwssInfo queries "/awss/enrollee/guide/get"
 * with the productKey argument, and both outcomes go to fillData. fillData stores the first
 * returned entry in guideInfo and shows its icon and text. The help link passes guideInfo on to
 * HelpFragment only once the fetch has filled it. Both buttons act only when the host activity is
 * a MeshProvisionActivity.
 */
package com.belderix.bta.module.mesh.ui.provision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belderix.bta.BaseFragment
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.data.find.AwssInfo
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.device.add.R
import com.belderix.bta.page.deviceadd.qrcode.HelpFragment
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar

class ProGuideFragment : BaseFragment() {

    /**
     * Stays null until fillData receives a non-empty array, so a help tap before the response
     * opens HelpFragment with no arguments.
     */
    private var guideInfo : AwssInfo? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.deviceadd_qrcode_guide, container, false)
    }

    /**
     * Bound in onViewCreated before fetchAwssInfo starts, because fillData writes to this view and
     * deviceImage from the request callback.
     */
    lateinit var des: TextView

    lateinit var deviceImage: ImageView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mTopbar: MxUINavigationBar = view.findViewById(R.id.device_add_top_bar)
        mTopbar.title  = getString(R.string.page_device_add_initialization)
        mTopbar.navigationBackAction = MxUIBarItem.Action {
            activity!!.onBackPressed()
        }
        val tvTitle : TextView = view.findViewById(R.id.tv_title)
        tvTitle.text  = getString(R.string.native_device_title_init_device)
        des = view.findViewById(R.id.tv_desc)
        deviceImage = view.findViewById(R.id.add_device_sample)
        val bt_confirm:TextView = view.findViewById(R.id.i_confirm)
        bt_confirm.setOnClickListener {
            // In any other host activity the tap does nothing.
            if(activity is MeshProvisionActivity){
                (activity as MeshProvisionActivity).onGuideFinished(true)
            }
        }
        val noDeviceReset: View = view.findViewById(R.id.device_state_wrong)
        noDeviceReset.setOnClickListener {
            if(activity is MeshProvisionActivity){
                val fragment = HelpFragment()
                // Both keys are put only when guide info has already loaded; otherwise the
                // fragment is added bare.
                if (guideInfo != null) {
                    val bundle = Bundle()
                    bundle.putSerializable("awssInfo",guideInfo)
                    bundle.putString("proGuideFragment","proGuideFragment")
                    fragment.arguments = bundle
                }
                (activity as MeshProvisionActivity).addFragment(fragment,true)
            }
        }
        fetchAwssInfo()
    }


    private fun fetchAwssInfo() {
        val productKey : String? = arguments?.getString("productKey")
        val iotParams: MutableMap<String, Any?> = HashMap()
        // A missing productKey argument is sent as an empty string, not null.
        iotParams["productKey"] = productKey ?: ""
        BaseApiClient.send("/awss/enrollee/guide/get", "1.1.5", iotParams, object : ApiDataCallBack<JSONArray?>() {
            override fun onSuccess(data: JSONArray?) {
               fillData(data)
            }
            override fun onFail(code: Int, msg: String?) {
                // Failure is handled like an empty result, leaving the layout's text and showing
                // the placeholder image.
                fillData(null)
            }
        })
    }

    fun fillData (data: JSONArray?) {
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.device_add_guide)
        // Remains empty when there is no data, yet the Glide request below still runs, so the view
        // always goes through the placeholder set above.
        var imagePath = ""
        if(data != null && !data.isEmpty()){
            // Only element 0 is used, and any later entries are ignored.
            guideInfo = data.getObject(0, AwssInfo::class.java)
            imagePath = guideInfo!!.dnGuideIcon
            des.text = guideInfo!!.dnCopywriting
        }
        Glide.with(deviceImage.context)
            .load(imagePath)
            .apply(requestOptions)
            .into(deviceImage)
    }
}

/*
 * Lets the user pick virtual buttons as scene actions: in edit mode it replaces one button,
 * otherwise it adds several at once. initData reads the selected vid and the vids already in the
 * scene from the arguments. It then asks the view model for the gateway, the gateway's thing
 * abilities and the virtual button list, and sets each button's flags before handing the list to
 * the adapter. The adapter draws rows from those flags and flips isCheck on clicks. The save
 * button reads the flags back to build DevicePropertyAction results under "TCA_DATA_KEY".
 */
package com.belderix.bta.page.scene.action.virtual

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout
import com.bumptech.glide.Glide
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment
import com.belderix.bta.page.scene.data.ThingAbility
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction
import com.belderix.bta.scene.R
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

class ChooseVirtualFragment : SceneBaseTcaFragment() {
    internal var myAdapter: MyListAdapter? = null

    override fun getLayoutId(): Int = R.layout.scene_fragment_choose_device
    /**
     * Read from the "VIRTUAL_BUTTON_VID_DATA_KEY" argument; a non-blank value switches the
     * fragment into edit mode.
     */
    var selectedVid: String? = null
    /**
     * Vids already used by this scene; matching buttons get isExecute and are shown dimmed and
     * cannot be chosen.
     */
    var vidList: ArrayList<String>? = null
    var isEdit: Boolean = false

    //展示绑定该虚拟按键设备对应的功能列表
    private var thingAbilityList: List<ThingAbility>? = null
    /**
     * Filled by the gateway observer; save refuses to go on until both this and a non-empty
     * ability list have arrived.
     */
    private var currentGateway: DeviceData? = null

    val virtualViewModel: ChoiceVirtualViewModel by lazy {
        ChoiceVirtualViewModel(AApplication.getInstance() as Application)
    }

    override fun initView(view: View) {
        topBar.setTitle(getString(R.string.scene_choose_virtual_button))

        val rightItem = MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save)) {
            // This check covers both modes, so even editing a single button needs the gateway
            // abilities to be loaded.
            if (currentGateway == null || thingAbilityList == null || thingAbilityList!!.isEmpty()) {
                ToastUtils.showSingleToast(R.string.scene_device_getaway_no_extist)
                return@MxUIBarButtonItem
            }

            val bundle = Bundle()

            if (isEdit) {
                var chooseVirtual: VirtualBtnBean? = null

                // Edit-mode clicks keep at most one item checked, so this yields that item or
                // null.
                myAdapter?.data?.let {
                    chooseVirtual = it.findLast { virtual ->
                        virtual.isCheck
                    }
                }

                if (chooseVirtual == null) {
                    ToastUtils.showSingleToast(R.string.scene_please_choose_one_at_least)
                    return@MxUIBarButtonItem
                }
                // The edit result carries only the button's display fields and vid, with no
                // gateway or ability identifiers.
                val action = DevicePropertyAction()
                action.nickName = chooseVirtual!!.name
                action.isVirtualButtonType = true
                action.virtualButtonImageColor = chooseVirtual!!.label_color
                action.imageUrl = chooseVirtual!!.icon
                action.value = chooseVirtual!!.vid
                bundle.putParcelable("TCA_DATA_KEY", action)

            } else {
                val chooseVirtualList: ArrayList<VirtualBtnBean> = ArrayList()
                var checkNum = 0

                // checkNum counts rows already used in the scene plus newly checked ones, but only
                // checked rows become actions.
                myAdapter?.data?.forEach { virtual ->
                    if (virtual.isCheck || virtual.isExecute) {
                        checkNum++
                    }

                    if (virtual.isCheck) {
                        chooseVirtualList.add(virtual)
                    }
                }

                // Example: with 4 abilities, 2 rows already used and 3 checked, checkNum is 5 > 4
                // and the save is refused; with 2 checked it is 4 and passes.
                if (checkNum > thingAbilityList!!.size) {
                    ToastUtils.showSingleToast(
                        "${getString(R.string.scene_action_limit)}(${thingAbilityList!!.size}${getString(R.string.page_scene_quantity)})",
                        1
                    )
                    return@MxUIBarButtonItem
                }

                if (chooseVirtualList.isEmpty()) {
                    ToastUtils.showSingleToast(R.string.scene_please_choose_one_at_least)
                    return@MxUIBarButtonItem
                }

                val actions = ArrayList<DevicePropertyAction>()
                // Buttons already used in this scene hold the first abilities, so the n-th chosen
                // button takes the n-th ability after them. The check above counts every used and
                // checked item, so the index stays below thingAbilityList.size.
                val executeNum = checkNum - chooseVirtualList.size
                // Continuing the example, executeNum is 2, so the two chosen buttons take the
                // abilities at index 2 and 3.
                chooseVirtualList.forEachIndexed { index, bean ->
                    val action = DevicePropertyAction()
                    action.productKey = currentGateway!!.productKey
                    action.deviceName = currentGateway!!.deviceName
                    action.iotId = currentGateway!!.iotId
                    action.identifier = thingAbilityList!![executeNum + index].identifier

                    //虚拟按键的固定属性
                    action.propertyType = thingAbilityList!![executeNum + index].type
                    action.isVirtualButtonType = true
                    action.nickName = bean.name
                    action.imageUrl = bean.icon
                    action.virtualButtonImageColor = bean.label_color
                    action.value = bean.vid

                    actions.add(action)
                }
                bundle.putParcelableArrayList("TCA_DATA_KEY", actions)
            }
            // This flag is written into this fragment's own arguments, not into the result bundle
            // passed to feedback.
            arguments!!.putBoolean("SELECT_TYPE_ACTION_MULTI", false)
            feedback(bundle)
        }
        topBar.addItem(rightItem)

        val tvAction: TextView = requireView().findViewById(R.id.tvSelectExecutor)
        tvAction.text = getString(R.string.scene_only_add_virtual_button)
        val recyclerView = requireView().findViewById<RefreshRecycleViewLayout>(R.id.refresh_layout).recyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        myAdapter = MyListAdapter()
        requireView().findViewById<RefreshRecycleViewLayout>(
            R.id.refresh_layout
        ).setAdapter(myAdapter!!)

    }

    override fun initData() {
        super.initData()

        selectedVid = arguments!!.getString("VIRTUAL_BUTTON_VID_DATA_KEY")
        if (!selectedVid.isNullOrBlank()) {
            isEdit = true
            // Only edit mode installs a row listener; if myAdapter were still null this would
            // attach nothing, so it relies on initView having created the adapter first.
            myAdapter?.setOnItemClick(object : OnItemClickListener {
                override fun onItemClick(virtual: VirtualBtnBean, position: Int) {
                    myAdapter?.data?.let {
                        val isAlsoCurrent: Boolean = virtual.isCheck
                        it.forEach {
                            it.isCheck = false
                        }
                        // Clicking the row that was checked leaves nothing checked; clicking any
                        // other row leaves only that row checked.
                        it[position].isCheck = !isAlsoCurrent
                        myAdapter?.notifyDataSetChanged()
                    }
                }
            })
        }
        vidList = arguments!!.getStringArrayList("VIRTUAL_BUTTON_VID_LIST_KEY")

        // The gateway arriving triggers the ability fetch, so thingAbilityList is filled only
        // after currentGateway is set.
        virtualViewModel.ilopGetawayData.observe(this, Observer {

            it?.let {
                currentGateway = it
                virtualViewModel.getThingAbility(currentGateway!!.iotId)
            }
        })
        virtualViewModel.deviceThingAbilityList.observe(this, Observer {
            it?.let { thingAbilityList = it }
        })

        virtualViewModel.virtualButtonList.observe(this, Observer {
            it?.let {
                it.forEach {
                    // action_exist picks the adapter's row style: true means single choice by
                    // clicking the row, false means toggling the selector icon.
                    if (isEdit) {
                        it.action_exist = true
                        it.isCheck = it.vid == selectedVid
                    } else {
                        it.action_exist = false
                    }

                    // When no vid list was passed, isExecute keeps whatever value the bean already
                    // had.
                    vidList?.let { vids ->
                        it.isExecute = vids.contains(it.vid)
                    }
                }

                myAdapter?.data = it
                myAdapter?.notifyDataSetChanged()
            }
        })

        // Both requests start here, and their results reach the fragment only through the
        // observers registered above.
        virtualViewModel.findIlopGateway()
        virtualViewModel.findVirtualList()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImg: ImageView
        val tvName: TextView
        val ivSelect: ImageView

        init {
            ivImg = itemView.findViewById(R.id.icon)
            tvName = itemView.findViewById(R.id.tv_name)
            ivSelect = itemView.findViewById(R.id.iv_select)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(virtual: VirtualBtnBean, position: Int)
    }

    class MyListAdapter : RecyclerView.Adapter<MyViewHolder>() {
        var list: MutableList<VirtualBtnBean>? = null
        private var listener: OnItemClickListener? = null

        fun setOnItemClick(listener: OnItemClickListener) {
            this.listener = listener
        }

        /**
         * The setter copies into the adapter's own list after clearing the old entries, and a null
         * value throws at data!!. The getter returns that same mutable list, so isCheck changes
         * made through data are what onBindViewHolder and the save button see.
         */
        var data: List<VirtualBtnBean>?
            get() = list
            set(data) {
                if (list == null) {
                    list = mutableListOf()
                }
                list!!.clear()
                list!!.addAll(data!!)
            }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.scene_fragment_virtual_item, viewGroup, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
            list?.let {
                val bean = it[position]

                Glide.with(myViewHolder.ivImg).load(bean.icon).into(myViewHolder.ivImg)
                // Color.parseColor throws IllegalArgumentException if label_color is not a
                // parseable color string.
                myViewHolder.ivImg.setColorFilter(Color.parseColor(bean.label_color))
                myViewHolder.tvName.text = bean.name

                if (bean.action_exist) {
                    if (bean.isCheck) {
                        myViewHolder.ivSelect.setImageResource(R.drawable.check)
                    } else {
                        myViewHolder.ivSelect.setImageBitmap(null)
                    }

                    // Row clicks reach the listener only in edit mode, and position is the one
                    // captured at bind time.
                    myViewHolder.itemView.setOnClickListener { listener?.onItemClick(bean, position) }
                } else {
                    myViewHolder.ivSelect.isSelected = bean.isCheck
                    // Toggles the flag and the icon directly, without notifying the adapter.
                    myViewHolder.ivSelect.setOnClickListener {
                        bean.isCheck = !bean.isCheck
                        myViewHolder.ivSelect.isSelected = bean.isCheck
                    }
                }

                // Used rows override both styles: they are dimmed, the selector is hidden and both
                // click listeners are cleared, so a recycled holder keeps no handler from an
                // earlier row.
                if (bean.isExecute) {
                    myViewHolder.itemView.alpha = 0.4f
                    myViewHolder.ivSelect.visibility = View.INVISIBLE
                    myViewHolder.itemView.setOnClickListener(null)
                    myViewHolder.ivSelect.setOnClickListener(null)
                } else {
                    myViewHolder.itemView.alpha = 1.0f
                    myViewHolder.ivSelect.visibility = View.VISIBLE
                }
            }
        }

        override fun getItemCount(): Int {
            // Reports zero rows until data has been assigned for the first time.
            return if (list == null) 0 else list!!.size
        }
    }
}

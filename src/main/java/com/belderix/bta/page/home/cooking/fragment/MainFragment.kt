/*
 * Shows the home screen's device list and login header, drawing device data from a MainVM shared
 * with the host activity. onCreateView binds the views and obtains the view model. onViewCreated
 * then registers for EventBus events, wires the observers, the adapter and the click handlers, and
 * starts the first device and profile fetch. Device changes reach the list three ways: LiveData
 * observers on the view model, EventBus subscriptions, and public methods such as
 * propertiesChanged and refreshDeviceAndMine. Adapter rows are addressed by their index in
 * mVM.deviceData, so list positions and adapter positions must stay in step.
 */
package com.belderix.bta.page.home.cooking.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.belderix.bta.BaseActivity
import com.belderix.bta.BaseFragment
import com.belderix.bta.R
import com.belderix.bta.aep.util.MyLogUtil
import com.belderix.bta.bean.NickNameEvent
import com.belderix.bta.bean.RefreshMyDeviceItem
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.module.device.add.cooking.DeviceSupportAty
import com.belderix.bta.page.home.cooking.MainAty
import com.belderix.bta.page.home.cooking.fragment.adapter.MyDeviceAdapter
import com.belderix.bta.page.home.cooking.fragment.vm.MainVM
import com.belderix.bta.utils.StatusBarUtil
import com.belderix.bta.widget.AddDeviceView
import belderix.sdk.ilop.belderix_component.exts.checkLoginAndDo
import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.exts.setStroke
import belderix.sdk.ilop.belderix_component.http.bean.MyDeviceBean
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.BindSuccessBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainFragment : BaseFragment() {

    private lateinit var tvHomeLogin: TextView
    /**
     * Set by refreshDeviceAndMine and cleared by the personInfo observer the first time non-null
     * profile data arrives, so showMainFragment runs at most once per refresh that passed true.
     */
    private var isLoginRefresh: Boolean = false
    private lateinit var ivAddDevice: ImageView
    private lateinit var viewEmpty: AddDeviceView
    private lateinit var ivArrow: ImageView
    private lateinit var groupEmpty: Group
    private lateinit var refrehView: SwipeRefreshLayout
    private lateinit var rvDevice: RecyclerView
    private lateinit var tabLayout: TabLayout
    lateinit var mVM: MainVM
    private lateinit var adapter: MyDeviceAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        ivArrow = view.findViewById(R.id.iv_home_arrow)
        groupEmpty = view.findViewById(R.id.group_empty)
        tvHomeLogin = view.findViewById(R.id.tv_home_login)
        viewEmpty = view.findViewById(R.id.add_device_view)
        ivAddDevice = view.findViewById(R.id.iv_add_device)
        refrehView =view.findViewById(R.id.refresh)
        refrehView.setColorSchemeResources(R.color.theme_main_color)
        rvDevice = view.findViewById(R.id.rv_tab)
        tabLayout = view.findViewById(R.id.tab_layout)
        // Scoping to requireActivity() gives this fragment and its host activity one shared MainVM
        // and deviceData list.
        mVM = ViewModelProvider(requireActivity())[MainVM::class.java]
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard prevents a second registration when the view is recreated on the same fragment
        // instance, because unregistering happens only in onDestroy and not when the view is
        // destroyed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initObserver()
        initRv()
        initClick()

        try {
            val statusBarHeight: Int = StatusBarUtil.getStatusBarHeight(requireContext())
            val layoutParams = tvHomeLogin.layoutParams
            val params: ConstraintLayout.LayoutParams =
                layoutParams as ConstraintLayout.LayoutParams

            // Pushes the login header down by one and a half status bar heights. For example, a 25
            // px bar gives 25 + 25/2 = 37 px of top margin, and the other margins are kept. If the
            // params are not ConstraintLayout params, the cast throws, the error is logged, and
            // the header keeps its layout margins.
            params.setMargins(
                params.leftMargin,
                statusBarHeight + (statusBarHeight / 2),
                params.rightMargin,
                params.bottomMargin
            )
            tvHomeLogin.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("xwk", "e:$e")
        }

        // 下拉刷新
        refrehView.setOnRefreshListener {
            mVM.getMyDevice()
            // The spinner is hidden as soon as the fetch is requested, not when it completes.
            refrehView.isRefreshing=false
        }


        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // Unselected tabs get the hint colour and stroke 1f, and selected tabs get white and
            // 1.5f. Both look up tv_tab_name in the tab's custom view and skip tabs that have
            // none.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    this.findViewById<TextView?>(R.id.tv_tab_name)?.apply {
                        setTextColor(resources.getColor(R.color.base_text_hint))
                        setStroke(1f)
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The position is recorded before the fetch starts. Positions other than 0 and 1
                // only restyle the tab.
                mVM.setTabPosition(tab.position)
                when (tab.position) {
                    0 -> {
                        mVM.getMyDevice()
                    }
                    1 -> {
                        mVM.getMyDevice()
                    }
                }
                tab.customView?.apply {
                    this.findViewById<TextView?>(R.id.tv_tab_name)?.apply {
                       setTextColor(resources.getColor(R.color.white))
                        setStroke(1.5f)
                    }
                }

            }

        })
        refreshDeviceAndMine()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    fun infoChanged(event: NickNameEvent) {
        event.nickName?.let {
            // The nickname is inserted into the user_kitchen format string; a null nickname leaves
            // the header text unchanged.
            tvHomeLogin.text = String.format(getString(R.string.user_kitchen), it)
        }
    }

    @Subscribe
    fun bindSuccess(bean: BindSuccessBean) {
        // isAdded skips the reload while the fragment is detached, and only events with
        // bindSuccess true start a fetch.
        if (isAdded && bean.bindSuccess) mVM.getMyDevice()
    }

    @Subscribe
    fun refreshDevice(bean: RefreshMyDeviceEvent) {
        if (isAdded) {
            mVM.getMyDevice()
        }
    }

    @Subscribe
    fun refreshItemEvent(event: RefreshMyDeviceItem) {
        try {
            // Finds the row by iot_id, updates its online state in place from statusImpl, and
            // redraws only that row; if no device matches, nothing happens. Exceptions, including
            // the one Kotlin throws when adapter is not yet initialized, are printed and
            // swallowed.
            val bean = mVM.deviceData.firstOrNull {
                it.iot_id == event.iotID
            }
            if (null != bean) {
                val indexOf = mVM.deviceData.indexOf(bean)
                bean.device_online = event.statusImpl()
                adapter.notifyItemChanged(indexOf)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initClick() {
        tvHomeLogin.onClick {
            // A tap by a logged-in user does nothing. Otherwise initUMVerify is called on the
            // host's mLoginKeyVM when that is non-null, and the cast requires the host to be
            // MainAty.
            if (HttpHelper.isLogin()) return@onClick
            (activity as MainAty).mLoginKeyVM?.initUMVerify()
        }
        viewEmpty.setOnClickListener { navigateToSupportAty() }

        ivAddDevice.setOnClickListener { navigateToSupportAty() }
    }

    private fun initRv() {

        // The adapter renders mVM.deviceData. The first callback opens a device's panel through
        // the host activity. The second sends the row's bean to setProperties and redraws row i in
        // its completion block.
        adapter = MyDeviceAdapter(
            mVM.deviceData,
            {
                // 点击设备，跳转设备控制页面
                mVM.openPanel(activity as BaseActivity, it)
            }, { bean: MyDeviceBean, i: Int ->
                mVM.setProperties(bean) {
                    adapter.notifyItemChanged(i)
                }
            })

        rvDevice.adapter = adapter
    }

    /**
     * Passing true arms the one-time showMainFragment call in the personInfo observer. The method
     * then requests devices and profile and shows the title arrow only when logged out.
     */
    fun refreshDeviceAndMine(isLoginRefresh: Boolean = false) {
        this.isLoginRefresh = isLoginRefresh
        MyLogUtil.d("refreshDeviceAndMine~~")
        mVM.getMyDevice()
        mVM.getMineInfo()
        updateTitleArrow()
    }

    private fun updateTitleArrow() {
        if (HttpHelper.isLogin()) ivArrow.visibility = View.GONE else ivArrow.visibility =
            View.VISIBLE
    }

    private fun initObserver() {
        mVM.deviceItemChanged.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int) {
                adapter.notifyItemChanged(t)

            }
        })

        // The Boolean payload is ignored. Every emission re-checks deviceData, switches between
        // the list and the empty-state group, and redraws the whole list.
        mVM.deviceDataChanged.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (mVM.deviceData.isNullOrEmpty()) {
                    rvDevice.visibility = View.GONE
                    groupEmpty.visibility = View.VISIBLE
                } else {
                    rvDevice.visibility = View.VISIBLE
                    groupEmpty.visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            }
        })

        mVM.personInfo.observe(viewLifecycleOwner, object : Observer<PersonalInfo?> {
            override fun onChanged(it: PersonalInfo?) {
                // A null profile is treated as logged out: onLogoutListener resets the header, the
                // arrow and the device list.
                if (it == null) {
                    onLogoutListener()
                    return
                }
                tvHomeLogin.text = String.format(getString(R.string.user_kitchen), it.nameImpl())
                if (isLoginRefresh) {
                    isLoginRefresh = false
                    (activity as MainAty).showMainFragment()
                }
            }
        })


    }


    private fun navigateToSupportAty() {
        // checkLoginAndDo passes the block a login flag. When it is false, initUMVerify runs on
        // the host's mLoginKeyVM, as in the header click, and DeviceSupportAty is not opened.
        checkLoginAndDo {
            if (!it) {
                (activity as MainAty).mLoginKeyVM?.initUMVerify()
                return@checkLoginAndDo
            }
            val intent = Intent(activity, DeviceSupportAty::class.java)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated and runs once per fragment instance, not
        // once per view.
        EventBus.getDefault().unregister(this)

    }

    fun onLogoutListener() {
        tvHomeLogin.text = resources.getString(R.string.cooking_login_go)
        ivArrow.visibility = View.VISIBLE
        // Clears the shared list in place and posts to deviceDataChanged, whose observer then
        // shows the empty group and refreshes the adapter. postValue delivers the value later on
        // the main thread.
        mVM.deviceData.clear()
        mVM.deviceDataChanged.postValue(true)
    }

    fun propertiesChanged(iotId: String, powerSwitch: Int) {
        val bean = mVM.deviceData.firstOrNull {
            it.iot_id == iotId
        }
        if (bean != null) {
            val indexOf = mVM.deviceData.indexOf(bean)
            // Only an actual change to powerSwitch triggers a redraw, so repeated reports of the
            // same value are ignored. The -1 check keeps notifyItemChanged from receiving a
            // not-found index.
            if (bean.powerSwitch != powerSwitch) {
                bean.powerSwitch = powerSwitch
                if (indexOf !=-1) adapter.notifyItemChanged(indexOf)
            }
        }
    }
}

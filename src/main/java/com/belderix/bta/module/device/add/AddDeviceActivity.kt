/*
 * Shows two device-adding pages, automatic and manual, as tabs in a ViewPager, and makes device
 * search wait on location permission. When AddDeviceVM reports that supported-device data has
 * loaded, the activity checks the permission through PermissionVM. If the permission is held, it
 * starts location updates and runs PermissionVM's chain of checks right away; otherwise it asks
 * the system and makes the same two calls once the permission is granted. A loading flag from
 * AddDeviceVM shows and hides the progress view. Two EventBus handlers close the screen on a
 * home-data refresh or on a matching provisioning result.
 */
package com.belderix.bta.module.device.add

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.aliyun.iot.aep.component.router.Router
import com.google.android.material.tabs.TabLayout
import com.belderix.bta.event.ProvisionResultEvent
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.module.base.DeviceAddBaseActivity
import com.belderix.bta.module.device.add.auto.AddAutoFragment
import com.belderix.bta.module.device.add.manual.AddManualFragment
import com.belderix.bta.page.device.add.R
import belderix.sdk.ilop.belderix_component.exts.onClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddDeviceActivity : DeviceAddBaseActivity(), LifecycleOwner {

    /**
     * Both view models are scoped to this activity through ViewModelProviders.of(this), so a
     * caller asking with the same activity gets the same instance.
     */
    val mViewModel by lazy { ViewModelProviders.of(this).get(AddDeviceVM::class.java) }
    val mPermissionVM by lazy { ViewModelProviders.of(this).get(PermissionVM::class.java) }
    /**
     * The list order fixes the tab positions: index 0 is the automatic page and index 1 the manual
     * page. It must match the order of tabStringList in initViewPager.
     */
    internal val fragmentList by lazy {
        listOf<Fragment>(AddAutoFragment(), AddManualFragment())
    }
    private val requestCodeScan = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deviceadd_activity_add_device)
        initAppBar()
        setAppBarColorWhite()
        initViewPager()
        initClick()
        initObserve()
        // Registered once per onCreate; PermissionVM removes this listener again in onCleared.
        mPermissionVM.addBreezeOrWifiListener()
    }

    private fun initClick() {
        findViewById<AppCompatImageView>(R.id.ivBack).onClick {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.ivScanQrCode).onClick {
            // Opens the scan page through the router, asking for a result under requestCodeScan.
            Router.getInstance().toUrlForResult(this, "page/scan", requestCodeScan)
        }
    }


    private fun initViewPager() {
        val tabStringList = listOf(resources.getString(R.string.device_add_auto),resources.getString(R.string.device_add_manual))
        // getItem and getPageTitle both index by position, so fragmentList and tabStringList must
        // stay the same length. For example, position 1 gives AddManualFragment with the
        // device_add_manual title.
        val pageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(p0: Int): Fragment {
                return fragmentList[p0]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabStringList[position]
            }
        }
        findViewById<ViewPager>(R.id.vpAddDevice).adapter = pageAdapter
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the adapter
        // has to be set first.
        findViewById<TabLayout>(R.id.tabLayoutFindDevice).setupWithViewPager(findViewById(R.id.vpAddDevice))
    }

    private fun initObserve() {
        // Only true acts here; false or null is ignored.
        mViewModel.supportDeviceDataSuccess.observe(this, Observer {
            if (it == true) {
                if (mPermissionVM.hasLocationPermission()) {
                    mPermissionVM.requestLocation()
                    mPermissionVM.permissionGranted()
                } else {
                    requestLocationPermission()
                }
            }
        })

        // Any value other than true, including null, hides the progress view.
        mViewModel.showLoading.observe(this, Observer {
            if (it == true) {
                showProgress()
            } else {
                disProgress()
            }
        })
    }


    fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_PERMISSION
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults means the request was interrupted. On denial nothing is
            // posted, so canSearchDevice stays unset.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许
                mPermissionVM.requestLocation()
                mPermissionVM.permissionGranted()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pairSuccessEvent(msg: UserHomeDataRefreshEvent) {
        // Any home-data refresh event closes this screen.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun provisionResultEvent(msg: ProvisionResultEvent) {
        // distributionSuccess is matched without regard to case, but finish_activity must match
        // exactly. A null result matches neither, because null?.equals gives null, which is not
        // true.
        if (msg.result?.equals("distributionSuccess", true) == true || msg.result == "finish_activity"){
            finish()
        }
    }

}

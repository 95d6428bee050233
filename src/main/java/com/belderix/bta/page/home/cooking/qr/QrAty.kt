/*
 * Runs a camera QR scan screen and routes each decoded text by its prefix. An http or https URL
 * goes to QrVM to pull out a pk and dn. Text starting with THING_SHARE is sent for share binding
 * while a progress indicator shows. Any other text opens QrLoginAty and closes this screen.
 * Results from QrVM and AddDeviceVM come back through the LiveData observers set up in
 * initObserver, and most of them finish the activity. The camera is stopped in onStop and
 * restarted in onRestart.
 */
package com.belderix.bta.page.home.cooking.qr

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.belderix.bta.BaseActivity
import com.belderix.bta.R
import com.belderix.bta.module.device.add.AddDeviceVM
import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

/**
 * 扫码 页面
 */
class QrAty : BaseActivity() {
    private lateinit var mVM: QrVM
    private lateinit var ivScanLine: ImageView
    private lateinit var zBarView: ZBarView
    private lateinit var mAddDeviceVM: AddDeviceVM
    /**
     * Kept so onDestroy can cancel the endlessly repeating animation; it is null until the end of
     * onCreate.
     */
    private var scanLineAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_scan)
        mVM = ViewModelProvider(this).get(QrVM::class.java)
        // Both view models are scoped to this activity, so mVM.dn is still set when the pk
        // observer later reads it.
        mAddDeviceVM = ViewModelProvider(this).get(AddDeviceVM::class.java)
        //预先获取配网列表
        mAddDeviceVM.getSupportDeviceByBelderix()
        // Observers are attached before scanning starts, so every outcome posted by either view
        // model reaches this screen.
        initObserver()
        findViewById<View>(R.id.iv_back).onClick {
            finish()
        }
        ivScanLine = findViewById(R.id.iv_scan_line)
        zBarView = findViewById(R.id.zbarview)


        zBarView.startCamera() // 打开后置摄像头开始预览，但是并未开始识别

        zBarView.startSpot() // 开始识别

        zBarView.setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?) {
                Log.d("scan", "result :$result")
                if (result.isNullOrEmpty()) return
                //服务器共享
                if (result.startsWith("https") || result.startsWith("http")) {
                    mVM.getPKByUrl(result)
                } else if (result.startsWith("THING_SHARE")) {// 扫码添加
                    // The progress indicator stays up until the addResult observer calls
                    // disProgress.
                    showProgress()
                    mVM.addDeviceByQrCode(result)
                } else {// 烹饪机-扫码登录
                    startActivity(Intent(this@QrAty, QrLoginAty::class.java).apply {
                        // Any other text, such as a plain token, is passed unchanged as the extra
                        // that QrLoginAty reads.
                        putExtra("ticket", result)
                    })
                    finish()
                }
            }

            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
            }

            override fun onScanQRCodeOpenCameraError() {
                Log.d("onScanQRCodeOpenCameraError", "error")
            }
        })

        val animator =
            ObjectAnimator.ofFloat(ivScanLine, "translationY", 0f, 400f)
        animator.duration = 4000
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
        scanLineAnimator = animator
    }

    private fun initObserver() {
        // Both outcomes close the screen. Only success shows a toast here, because QrVM shows its
        // own toast on failure.
        mVM.addResult.observe(this, Observer {
            disProgress()
            if (it) {
                ToastUtils.showToast(getString(R.string.share_shared_user_success))
            }
            finish()
        })
        mVM.pk.observe(this, Observer {
            Log.e("xwk", "~~~~~~~~$it")
            // The dn read here was stored by getPKByUrl just before it posted pk.
            mAddDeviceVM.onScanResult(this, it, mVM.dn)
            finish()
        })
        // The screen closes only when pairing by pk reports true.
        mAddDeviceVM.pairByPKListener.observe(this, Observer {
            if (it) {
                finish()
            }
        })
    }


    override fun onStop() {
        super.onStop()
        // Recognition stops before the camera is released while the screen is hidden. onRestart
        // undoes this in reverse order.
        zBarView.stopSpot()
        zBarView.stopCamera()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart is used rather than onStart, so the first start is not repeated on top of the
        // calls in onCreate.
        zBarView.startCamera()
        zBarView.startSpot()
    }

    override fun onDestroy() {
        scanLineAnimator?.cancel()
        scanLineAnimator = null
        super.onDestroy()
    }
}

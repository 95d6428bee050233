/*
 * Entry screen that shows the service agreement dialog and acts on the user's choice. Agreeing
 * initializes the platform SDK, reports the consent to MobSDK, stores the agreement flag, routes
 * to the home page and closes this screen. Declining only closes the screen.
 */
package com.belderix.bta.page.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.router.Router;
import com.mob.MobSDK;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILOPApplication;
import com.belderix.bta.R;
import com.belderix.bta.start.AgreeInf;
import com.belderix.bta.start.ServiceProtocolDialog;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

public class AgreementActivity extends BaseActivity {
    private boolean mHasGoToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        this.setAppBarColorWhite();

        // The callback is built on every create, so that a restored dialog can be given one bound
        // to this activity instance.
        ServiceProtocolDialog dialog = new ServiceProtocolDialog(new AgreeInf() {
            @Override
            public void agreeClickListener() {
                ((ILOPApplication) getApplication()).initIlopSDK();
                MobSDK.submitPolicyGrantResult(true, null);
                // Stored as 1 under KEY_MX_AGREEMENT through UpgradeHelper, as a record that the
                // user agreed.
                UpgradeHelper.putInt("KEY_MX_AGREEMENT", 1);
                Router.getInstance().toUrl(AgreementActivity.this, "/page/home");
                // Finishing removes this screen from the back stack, so pressing back from home
                // does not return to the agreement.
                finish();
            }

            @Override
            public void disAgreeClickListener() {
               finish();
            }
        });

        // A recreated screen already has the dialog back from its saved state, so that one only
        // gets the callback again.
        ServiceProtocolDialog restored = (ServiceProtocolDialog) getSupportFragmentManager().findFragmentByTag("ServiceProtocolDialog");
        if (restored != null) {
            restored.setAgreeInf(dialog.getAgreeInf());
        } else {
            dialog.show(getSupportFragmentManager(), "ServiceProtocolDialog");
        }


    }

    public void requestStorage() {
        // Requests write access only when it is not yet granted; the result arrives through the
        // activity's permission callback with request code 0x1111.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1111);
        }
    }

}

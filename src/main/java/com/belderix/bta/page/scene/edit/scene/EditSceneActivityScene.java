/*
 * Opens the editor for an existing scene. It reads the scene and its extra data from the launching
 * intent, copies both under the same keys into a bundle, and adds one editor fragment into the
 * content frame through AFManager.
 */
package com.belderix.bta.page.scene.edit.scene;

import android.os.Bundle;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.edit.automation.EditAutomationFragment;
import com.belderix.bta.page.scene.intelligence.data.SceneExtraData;
import com.belderix.bta.page.scene.pagemanage.AFManager;
import com.belderix.bta.scene.R;

public class EditSceneActivityScene extends SceneBaseCreateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_activity_create_auto_scene_layout);
        mAFragmentManager = new AFManager(this, R.id.contentFrame, true);
        // The intent must carry a Scene under this key, because its catalogId is read below
        // without a check.
        Scene scene = (Scene) getIntent().getSerializableExtra("CREATE_SCENE_DATA_KEY");
        SceneExtraData extraData = (SceneExtraData) getIntent().getSerializableExtra("CREATE_SCENE_DATA_EXTRA_KEY");
        Bundle bundle = new Bundle();
        bundle.putSerializable("CREATE_SCENE_DATA_KEY", scene);
        bundle.putSerializable("CREATE_SCENE_DATA_EXTRA_KEY", extraData);
        // Fragments are added only on first creation, and a recreated activity keeps the restored
        // fragment.
        if(savedInstanceState == null) {
            // catalog "0" is a manual scene, anything else is an automation
            if(scene.catalogId.equals("0")) {
                mAFragmentManager.addFragment(EditSceneFragment.class, bundle);
            } else {
                mAFragmentManager.addFragment(EditAutomationFragment.class, bundle);
            }
        }
    }
}

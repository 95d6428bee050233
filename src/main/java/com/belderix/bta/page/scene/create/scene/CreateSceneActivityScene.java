/*
 * Hosts either the automation editor or the scene editor fragment in contentFrame, chosen from the
 * EmptyData passed in the intent. Only a groupId of exactly "0" opens the scene editor; a missing
 * extra or any other groupId opens the automation editor. Before adding the fragment it records a
 * page-appearance event with the matching page name.
 */
package com.belderix.bta.page.scene.create.scene;

import android.os.Bundle;

import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.create.automation.CreateAutomationFragment;
import com.belderix.bta.page.scene.intelligence.data.EmptyData;
import com.belderix.bta.page.scene.pagemanage.AFManager;
import com.belderix.bta.scene.R;
import com.belderix.bta.ut.UTUserTrack;

import java.util.HashMap;

public class CreateSceneActivityScene extends SceneBaseCreateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_activity_create_auto_scene_layout);
        initAppBar();
        setAppBarColorWhite();
        mAFragmentManager = new AFManager(this, R.id.contentFrame, true);
        // On recreation the saved state is present, so no new fragment is added here.
        if (savedInstanceState == null) {
            EmptyData createSceneData = (EmptyData) getIntent().getSerializableExtra("CREATE_SCENE_DATA_KEY");
            // The null check comes first so a missing extra does not throw; e.g. groupId "0" leads
            // to the scene editor, "3" to automation.
            if (createSceneData == null || !createSceneData.groupId.equals("0")) {
                HashMap<String, String> pageData = new HashMap<>();
                pageData.put("pageName", "automation");
                pageData.put("pageType", "add");
                UTUserTrack.record("#intelligence##editDetailPageDidAppear", pageData);
                mAFragmentManager.addFragment(CreateAutomationFragment.class, null);
            } else {
                HashMap<String, String> pageData = new HashMap<>();
                pageData.put("pageName", "scene");
                pageData.put("pageType", "add");
                UTUserTrack.record("#intelligence##editDetailPageDidAppear", pageData);
                mAFragmentManager.addFragment(CreateSceneFragment.class, null);
            }
        }
    }
}

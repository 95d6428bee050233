package com.belderix.bta.page.device.test

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.BaseActivity
import qk.sdk.mesh.meshsdk.MeshHelper

/**
 * Test page (long press on "+" of the home page): lists the provisioned mesh nodes.
 */
class TestBoneActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        setContentView(recyclerView)
        recyclerView.adapter = NodeAdapter(this, ArrayList(MeshHelper.getProvisionNode() ?: emptyList()))
    }
}

/*
 * Collects a name, an icon and a color for a new virtual button, then asks the presenter to create
 * it in the current home. The icon and color come back from a ChoiceIconFragment opened for
 * result, and the name is filtered as it is typed. The presenter's LiveData drives what follows: a
 * created bean posts a home data refresh event and opens the rule editor for its id, while status
 * messages show as toasts.
 */
package com.belderix.bta.page.scene.virtualbtn

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.page.scene.base.SceneBaseActivity
import com.belderix.bta.page.scene.create.BaseCreateFragment
import com.belderix.bta.page.scene.create.icon.ChoiceIconFragment
import com.belderix.bta.page.scene.virtualbtn.presenter.VirtualBtnPresenter
import com.belderix.bta.scene.R
import com.belderix.bta.utils.AppUtils
import com.belderix.bta.utils.view.nav.MxUINavigationBar

import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class AddVirtualBtnFragment : BaseCreateFragment<VirtualBtnPresenter>() {

    override fun getLayoutID(): Int = R.layout.fragment_add_virtual_btn

    override fun initBaseIconView(): AppCompatImageView {
        return root.findViewById(R.id.sceneCreateIconIV)
    }
    override fun initTitle(): String {
        return getString(R.string.add_btn)
    }

    /**
     * Stays null until setPresenter runs, so every call through it is skipped by ?. rather than
     * failing.
     */
    private var mPresenter: VirtualBtnPresenter? = null

    override fun setPresenter(presenter: VirtualBtnPresenter) {
        mPresenter = presenter
    }

    /**
     * Only constructs the presenter and keeps no reference here; mPresenter is filled solely
     * through setPresenter.
     */
    override fun iniPresenter() {
        VirtualBtnPresenter(this)
    }

    override fun initView() {
        root.findViewById<MxUINavigationBar>(R.id.top_bar).setNavigationBackAction {
            activity?.finish()
        }
        root.findViewById<LinearLayout>(R.id.layout_icon_choice).setOnClickListener {
            iconChoice()
        }
        root.findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Trims the input and runs it through AppUtils.stringFilter; the field is rewritten
            // only when that changes the text. Rewriting fires this callback again, and the loop
            // stops once the text passes through unchanged. For example, if the filter drops one
            // character from a five-character name, the field becomes the four remaining
            // characters with the cursor at index 4.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = s.toString().trim()
                val newContent = AppUtils.stringFilter(content)
                if (content != newContent){
                    root.findViewById<EditText>(R.id.et_name).setText(newContent)
                    root.findViewById<EditText>(R.id.et_name).setSelection(newContent.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        root.findViewById<TextView>(R.id.create_virtual_btn).setOnClickListener {
            // The check uses the trimmed text, so a name of only spaces is rejected with a toast
            // and nothing is sent.
            if(root.findViewById<EditText>(R.id.et_name).text.toString().trim().isEmpty()){
                ToastUtils.showSingleToast(R.string.component_input_cannot_be_empty)
                return@setOnClickListener
            }
            activity?.let { CommonUtil.hideSoftInput(it) }
            // Sends the current home id, the typed name, and the values from getChoiceIcon and
            // getChoiceColor.
            mPresenter?.addVirtualBtn(MXPreference.getCurrentHomeId(),root.findViewById<EditText>(R.id.et_name).text.toString(),getChoiceIcon(),getChoiceColor())
        }
        //初始化icon和color
        createIconAndColor()
        // Registered after createIconAndColor and tied to this fragment's lifecycle; a null bean
        // is ignored.
        mPresenter?.mVirtualBtnBean?.observe(this, Observer {
            if(it!=null){
                //新增成功
                //通知主页面刷新数据
                EventBus.getDefault().post(UserHomeDataRefreshEvent())
                val bundle = Bundle()
                bundle.putLong("virtual_id", it.virtual_id)
                // The cast needs a SceneBaseActivity host, whose fragment manager opens
                // EditVirtualRuleFragment for the new virtual_id, the same key VirtualBtnActivity
                // reads when editing.
                val act = activity as SceneBaseActivity
                act.mAFragmentManager.addFragment(EditVirtualRuleFragment::class.java, bundle)
            }
        })
        mPresenter?.mBtnStatusMessage?.observe(this, Observer {
            // The !! makes a null status message throw rather than show an empty toast.
            ToastUtils.showSingleToast(it!!)
        })
    }

    private fun iconChoice() {
        val bundle = Bundle()
        // Passes the current selection so the chooser can start from it; request code 1 is the one
        // onFragmentResult matches.
        bundle.putInt("SELECT_ICON_INDEX_KEY", selectIconIndex)
        bundle.putInt("SELECT_COLOR_INDEX_KEY", selectColorIndex)
        val act = activity as SceneBaseActivity
        act.mAFragmentManager.addFragmentForResult(
            ChoiceIconFragment::class.java,
            bundle,
            1
        )
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves the icon and color as they were;
        // getInt falls back to 0 if a key is missing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val selectIcon = data.getInt("SELECT_ICON_INDEX_KEY")
            val selectColor = data.getInt("SELECT_COLOR_INDEX_KEY")
            upDataIcon(selectIcon, selectColor)//选中后返回
        }
    }
}

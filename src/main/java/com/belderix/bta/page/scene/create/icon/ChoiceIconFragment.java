/*
 * Lets the user choose an icon and a color and returns both as list indices. Starting indices come
 * from the arguments. doSomeDefaultSetting creates the presenter and fills its lists, and initView
 * relies on this, since it marks the defaults in those lists and wires the two five-column grids.
 * Each tap moves the select flag within the presenter's list, updates the adapter's index and
 * redraws the tinted preview at the top. Save pops the back stack with both indices and RESULT_OK;
 * back pops with no result.
 */
package com.belderix.bta.page.scene.create.icon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.base.SceneBaseActivity;
import com.belderix.bta.page.scene.base.SceneBaseFragment;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.widget.SceneRecyclerViewItemClickListener;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.SceneDrawableHelper;
import com.belderix.bta.utils.SceneIconLoadUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

public class ChoiceIconFragment extends SceneBaseFragment<ChoiceIconContract.Presenter> implements ChoiceIconContract.View {
    private final static String TAG = "ChoiceIconFragment";
    //默认选中来自于页面传递来，默认选中第三个图标
    private int selectIcon = 2;
    //默认选择第四个颜色
    private int selectColor = 3;
    /**
     * Filled by setPresenter when ChoiceIconPresenter's constructor registers itself.
     */
    private ChoiceIconContract.Presenter presenter;
    private AppCompatImageView choiceIconIV; //顶部图标视图
    private RecyclerView choiceColorRV;//底部颜色视图
    private RecyclerView choiceIconRV;//图片视图
    //底部颜色视图adapter
    private ChoiceColorAdapter choiceColorAdapter;
    //图片视图adapter
    private ChoiceIconImgAdapter adapter;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 for a missing key, so a bundle that lacks either key resets that
        // index to 0 rather than keeping the default of 2 or 3.
        if (args != null) {
            selectColor = args.getInt("SELECT_COLOR_INDEX_KEY");
            selectIcon = args.getInt("SELECT_ICON_INDEX_KEY");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_choice_icon_layout;
    }

    @Override
    protected void $initTopBar() {
        mTopBar = getView().findViewById(R.id.top_bar);
        mTopBar.setTitle(getString(R.string.scene_create_choice_icon_title_name));
        mTopBar.setDisplayDividerEnable(false);
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View item) {
                // The host activity must be a SceneBaseActivity, or this cast throws.
                final SceneBaseActivity baseActivity = (SceneBaseActivity) getActivity();
                baseActivity.mAFragmentManager.popBackStack(null);
            }
        });
        // Save hands back the indices as they are when tapped, so the caller receives positions
        // into the same icon and color arrays.
        MxUINavigationBar.MxUIBarButtonItem barButtonItem = new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View item) {
                final SceneBaseActivity baseActivity = (SceneBaseActivity) getActivity();
                Bundle bundle = new Bundle();
                //存储iv位置
                bundle.putInt("SELECT_ICON_INDEX_KEY", selectIcon);
                //存储颜色位置
                bundle.putInt("SELECT_COLOR_INDEX_KEY", selectColor);
                baseActivity.mAFragmentManager.popBackStackResult(bundle, Activity.RESULT_OK);
            }
        });
        mTopBar.addItem(barButtonItem);
    }

    @Override
    protected void doSomeDefaultSetting() {
        super.doSomeDefaultSetting();
        // The result is discarded on purpose: the constructor calls setPresenter on this fragment,
        // so presenter is set before the next line uses it.
        new ChoiceIconPresenter(this);
        presenter.initColorAndIconList();
    }

    // 更新顶部视图icon和颜色
    private void upTopIconView() {
        //显示的图标
        int imgId = SceneIconLoadUtils.iconIDs[selectIcon];
        // imgId 对应的颜色
        int color = Color.parseColor(presenter.getChoiceColorList().get(selectColor).getColor());
        //顶部视图
        choiceIconIV.setImageDrawable(SceneDrawableHelper.tintDrawable(ContextCompat.getDrawable(getContext(), imgId), color));
    }

    @Override
    protected void initView(@NonNull View view) {
        choiceIconIV = view.findViewById(R.id.choiceIconIV);
        choiceColorRV = view.findViewById(R.id.choiceColorRV);
        choiceIconRV = view.findViewById(R.id.choiceIconRV);
        //布局管理
        choiceIconRV.setLayoutManager(new GridLayoutManager(getContext(), 5));
        //默认选中位置
        presenter.getChoiceIconList().get(selectIcon).setSelect(true);
        adapter = new ChoiceIconImgAdapter(presenter.getChoiceIconList());
        adapter.setSelectIndx(selectIcon);
        //adapter 赋值
        choiceIconRV.setAdapter(adapter);
        adapter.setClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The -1 branch sets the flag without clearing another one. The else branch clears
                // the old flag first, so only one icon stays marked.
                if (adapter.getSelectIndx() == -1) {
                    adapter.setSelectIndx(position);
                    presenter.getChoiceIconList().get(position).setSelect(true);
                } else {
                    // Example: with icon 2 selected and a tap on 7, item 2 is cleared, item 7 is
                    // set, the index becomes 7 and the grid rebinds. Tapping 2 again clears it and
                    // sets it at once, so it stays selected.
                    presenter.getChoiceIconList().get(adapter.getSelectIndx()).setSelect(false);
                    presenter.getChoiceIconList().get(position).setSelect(true);
                    adapter.setSelectIndx(position);
                    adapter.notifyDataSetChanged();
                }
                // The preview is redrawn only when the index really changed, so tapping the
                // current icon does nothing more.
                if (selectIcon != adapter.getSelectIndx()) {
                    selectIcon = adapter.getSelectIndx();
                    upTopIconView();

                }
            }
        });
        //布局管理
        choiceColorRV.setLayoutManager(new GridLayoutManager(getContext(), 5));
        //默认选中位置
        presenter.getChoiceColorList().get(selectColor).setSelect(true);
        choiceColorAdapter = new ChoiceColorAdapter(presenter.getChoiceColorList());
        //选中位置索引
        choiceColorAdapter.setSelectIndx(selectColor);
        choiceColorRV.setAdapter(choiceColorAdapter);
        choiceColorAdapter.setSceneRecyclerViewItemClickListener(new SceneRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //暂未选择
                if (choiceColorAdapter.getSelectIndx() == -1) {
                    choiceColorAdapter.setSelectIndx(position);
                    presenter.getChoiceColorList().get(position).setSelect(true);
                    choiceColorAdapter.notifyDataSetChanged();
                } else {
                    presenter.getChoiceColorList().get(choiceColorAdapter.getSelectIndx()).setSelect(false);
                    presenter.getChoiceColorList().get(position).setSelect(true);
                    choiceColorAdapter.setSelectIndx(position);
                    choiceColorAdapter.notifyDataSetChanged();
                }
                // Example: going from color 3 to color 0 sets selectColor to 0 and tints the
                // preview with the list's color at 0.
                if (selectColor != choiceColorAdapter.getSelectIndx()) {
                    selectColor = choiceColorAdapter.getSelectIndx();
                    upTopIconView();
                }
            }
        });
        // Draws the first preview from the starting indices once both grids are ready.
        upTopIconView();
    }

    @Override
    public void setPresenter(ChoiceIconContract.Presenter presenter) {
        this.presenter = presenter;
    }


}

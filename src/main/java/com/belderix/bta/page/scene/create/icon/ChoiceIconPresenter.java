/*
 * Builds the icon and color choice lists from SceneIconLoadUtils arrays, one bean per array entry,
 * and returns the same list objects every time. The fragment sets select flags on these beans in
 * place, so the lists are state shared by the presenter, the fragment and both adapters. Both
 * getters return null until initColorAndIconList has run. The constructor registers itself with
 * the view.
 */
package com.belderix.bta.page.scene.create.icon;

import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.utils.SceneIconLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceIconPresenter extends BasePresenterImpl implements ChoiceIconContract.Presenter {
    private ChoiceIconContract.View view;

    private List<ChoiceIconImgBean> choiceIconImgBeans;
    private List<ChoiceIconColorBean> choiceIconColorBeans;

    public ChoiceIconPresenter(ChoiceIconContract.View view) {
        this.view = view;
        view.setPresenter(this);//给view设置presenter
    }

    @Override
    public void initColorAndIconList() {
        initIconList();
        initColorList();
    }

    /**
     *
     * 初始化颜色list
     * 存储颜色数组:内圆颜色，外圆半透明原色
     */
    private void initColorList() {
        choiceIconColorBeans = new ArrayList<>();
        //Color.parseColor() 支持 #RRGGBB 和 #AARRGGBB
        for (int i = 0; i < SceneIconLoadUtils.inColors.length; i++) {
            //内圆颜色，外圆背景颜色为原色加上 '4A' 透明度
            ChoiceIconColorBean colorBean = new ChoiceIconColorBean("#" + SceneIconLoadUtils.inColors[i], "#" + "4A" + SceneIconLoadUtils.inColors[i]);
            choiceIconColorBeans.add(colorBean);
        }
    }

    /**
     *
     * 初始化iconlist
     */
    private void initIconList() {
        choiceIconImgBeans = new ArrayList<>();
        for (int i = 0; i < SceneIconLoadUtils.iconSIDs.length; i++) {
            //图片名称为空
            ChoiceIconImgBean imgBean = new ChoiceIconImgBean("", SceneIconLoadUtils.iconSIDs[i]);
            choiceIconImgBeans.add(imgBean);
        }
    }

    @Override
    public List<ChoiceIconImgBean> getChoiceIconList() {
        return choiceIconImgBeans;
    }

    @Override
    public List<ChoiceIconColorBean> getChoiceColorList() {
        return choiceIconColorBeans;
    }

}

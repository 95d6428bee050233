/*
 * Builds, all in code, a vertical block made of a 56dp header row above a RecyclerView. The header
 * has a weighted title area, a bold single-line text with an optional 6dp badge on its right, and
 * a fixed 44dp tappable area holding a 24dp add icon. The styling comes from XML attributes, read
 * in initView before any child view is created. Callers then set title text, right icon, click
 * listeners and the adapter through the public methods, which act on the views built during
 * construction. The list uses a vertical LinearLayoutManager, wraps its height and has nested
 * scrolling turned off.
 */
package com.belderix.bta.page.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.scene.R;

/**
 * 创建页通用title
 */
public class CreateSceneLinearLayout extends LinearLayout {


    /**
     * Fixed id given to the title TextView so it can be looked up by id.
     */
    public static final int TITLE_TV_ID = 0x00110101;
    TextView titleTV;

    /**
     * 标题title
     */
    private String titleName ;
    /**
     * title 字体颜色
     */
    private int titleColor = Color.parseColor("#333333");
    /**
     * title 字体大小 单位px
     */
    private float titleSize;
    /**
     * title 图标
     */
    int titleIconID = R.drawable.scene_create_scene_linear_layout_title_icon;

    /**
     * Read once in initView; when false the badge view is never created and titleIconIV stays
     * null.
     */
    private boolean titleIconVisibility=true;
    AppCompatImageView titleIconIV;

    /**
     * 右侧添加按钮的id选择, 1 时使用 auto_image_id1, 否则使用 auto_image_id2
     */
    private int addBtnID;

    /**
     * Icon inside the right-hand area; setTitleRightIcon replaces its image.
     */
    AppCompatImageView titleAddIconIV;

    LinearLayout headRootView;

    /**
     * Right-hand container that receives the add click listener, so the whole 44dp area responds,
     * not just the 24dp icon.
     */
    RelativeLayout titileAddRootView;

    RecyclerView recyclerView;


    /**
     * Kept so getAdapter returns what was last passed to setAdapter.
     */
    RecyclerView.Adapter adapter;

    /**
     * 设置title文字信息
     * @param text
     */
    public void setTitle(String text){
        // Every constructor runs initView, which creates titleTV, titleAddIconIV,
        // titileAddRootView and recyclerView, so after construction these checks pass.
        if (titleTV != null) {
            titleTV.setText(text);
        }
    }

    /**
     * 设置右侧图标
     * @param drawableId 资源id
     */
    public void setTitleRightIcon(int drawableId){
        if (titleAddIconIV != null) {
            titleAddIconIV.setImageResource(drawableId);
        }
    }

    /**
     * 右侧响应回调
     * @param listener
     */
    public void setAddBtnOnClickListener(OnClickListener listener){
        if (titileAddRootView != null) {
            titileAddRootView.setOnClickListener(listener);
        }
    }

    /**
     * 左侧响应回调
     * @param listener
     */
    public void setTitleOnClickListener(OnClickListener listener){
        // The listener goes on the title text only, not on the badge or the rest of the weighted
        // title area.
        if (titleTV != null) {
            titleTV.setOnClickListener(listener);
        }
    }

    public CreateSceneLinearLayout(Context context) {
        super(context);
        initView(context,null);
    }

    public CreateSceneLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CreateSceneLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        this.adapter=adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView  getRecyclerView(){
        return recyclerView;
    }

    public RecyclerView.Adapter getAdapter(){
        return adapter;
    }


    /**
     * Creates every child view and applies the XML attributes; all public setters rely on the
     * fields assigned here.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // While this is set, no descendant can take focus, list rows included.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if(attrs !=null){
            TypedArray typedArray= context.obtainStyledAttributes(attrs,R.styleable.CreateSceneLinearLayout);
            // getString gives null when the attribute is absent, which leaves the title text
            // empty.
            titleName=typedArray.getString(R.styleable.CreateSceneLinearLayout_topTitleName);
            titleColor=typedArray.getColor(R.styleable.CreateSceneLinearLayout_topTitleColor, Color.parseColor("#333333"));
            // The size is read in pixels; 0 means unset and keeps the 14dp default applied below.
            titleSize=typedArray.getDimension(R.styleable.CreateSceneLinearLayout_topTitleSize,0);
            titleIconID=typedArray.getResourceId(R.styleable.CreateSceneLinearLayout_titleIconID,R.drawable.scene_create_scene_linear_layout_title_icon);
            titleIconVisibility=typedArray.getBoolean(R.styleable.CreateSceneLinearLayout_titleIconVisibility,true);
            // Only 1 selects auto_image_id1; any other value, including the default 0, selects
            // auto_image_id2.
            addBtnID=typedArray.getInteger(R.styleable.CreateSceneLinearLayout_addBtnID,0);
            typedArray.recycle();
        }

        /**
         * 头部大容器
         */
        headRootView=new LinearLayout(context);
        // 56dp converted to pixels with the current density, e.g. 168 px at density 3.
        int headrootheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams headrootParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,headrootheight);
        headRootView.setLayoutParams(headrootParams);

        /**
         * 标题容器
         */
        LinearLayout titleRootView = new LinearLayout(context);
        // Zero width with weight 1 gives the title area all the width left after the 44dp right
        // area and its 12dp end margin.
        LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.weight=1;
        titleRootView.setLayoutParams(titleParams);

        /**
         * 内部容器
         */
        FrameLayout frameLayout=new FrameLayout(context);
        LinearLayout.LayoutParams frameparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameparams);
        /**
         * 标题
         */
        titleTV=new TextView(context);
        // Default size of 14dp, replaced below when the topTitleSize attribute was given.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        titleTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTV.setTextColor(titleColor);
        titleTV.setText(titleName);
        titleTV.setEllipsize(TextUtils.TruncateAt.END);
        titleTV.setMaxLines(1);
        //自定义字体大小为px, 换算成sp后设置
        if (titleSize > 0) {
            // The attribute value is in px, but setTextSize(float) takes sp, so it is divided by
            // scaledDensity; e.g. 42 px at scaledDensity 3 gives 14 sp.
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            titleTV.setTextSize(titleSize / density);
        }
        FrameLayout.LayoutParams titleviewparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 11dp end margin leaves room for the 6dp badge placed at the right edge of the same
        // FrameLayout; without the badge only the 16dp start margin is used.
        if(titleIconVisibility) {
            titleviewparams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics()), 0);
        }
        else{
            titleviewparams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0, 0);
        }
        titleTV.setGravity(Gravity.CENTER_VERTICAL);
        titleTV.setId(TITLE_TV_ID);
        frameLayout.addView(titleTV,titleviewparams);
        /**
         * 标题角标
         */
        if(titleIconVisibility) {
            titleIconIV = new AppCompatImageView(context);
            titleIconIV.setImageResource(titleIconID);
            int titleiconsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams titleiconparams = new FrameLayout.LayoutParams(titleiconsize, titleiconsize);
            // The FrameLayout wraps the title plus its margins, so a badge pinned to its right
            // edge sits just after the text.
            titleiconparams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            frameLayout.addView(titleIconIV, titleiconparams);
        }
        /**
         * 添加
         */
        titleRootView.addView(frameLayout);
        headRootView.addView(titleRootView);

        /**
         * 右侧
         */
        titileAddRootView=new RelativeLayout(context);
        // The right container's id depends on addBtnID, so two instances on one screen can carry
        // different ids.
        if(addBtnID==1)
        {
            titileAddRootView.setId(R.id.auto_image_id1);
        }else
        {
            titileAddRootView.setId(R.id.auto_image_id2);
        }
        int titileAddRootViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams titileAddRootViewparams=new LinearLayout.LayoutParams(titileAddRootViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // setMarginEnd follows layout direction, so in right-to-left layouts the 12dp gap is on
        // the left.
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        titileAddRootViewparams.setMarginEnd(right);

        titleAddIconIV=new AppCompatImageView(context);
        titleAddIconIV.setImageResource(R.drawable.scene_create_scene_linear_layout_add_icon);
        int titleAddIconIVSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // 24dp icon, centred vertically and pinned to the right edge of the 44dp area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleAddIconIVSize, titleAddIconIVSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titileAddRootView.addView(titleAddIconIV,params);

        headRootView.addView(titileAddRootView,titileAddRootViewparams);
        addView(headRootView);

        /**
         * 列表
         */
        recyclerView=new RecyclerView(context);
        // RelativeLayout params because the list's parent is the RelativeLayout container created
        // just below.
        RelativeLayout.LayoutParams recyclerViewLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The RecyclerView itself is flagged as doing no drawing of its own; its child rows are
        // still drawn.
        recyclerView.setWillNotDraw(true);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
        // With nested scrolling off, the list does not take part in nested scrolling with a
        // scrolling ancestor.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RelativeLayout recyclerViewcontainer=new RelativeLayout(context);
        LinearLayout.LayoutParams recyclerViewLayoutParamsParent=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerViewcontainer.setLayoutParams(recyclerViewLayoutParamsParent);
        recyclerViewcontainer.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        recyclerViewcontainer.addView(recyclerView);
        addView(recyclerViewcontainer);
    }














}

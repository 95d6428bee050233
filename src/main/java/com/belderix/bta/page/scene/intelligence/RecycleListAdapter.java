/*
 * Drives a RecyclerView whose row layout is chosen by the exact runtime class of each list item.
 * Callers register model classes with holder classes through inject, then supply items with
 * setList or addList. getItemViewType turns an item's class into its registration index, and
 * onCreateViewHolder builds the matching holder by reflection, falling back to a placeholder
 * holder when a type is unknown or construction fails. The presenter and scroll range reach
 * holders when they are created, the click listener when they are bound.
 */
package com.belderix.bta.page.scene.intelligence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.intelligence.viewholder.EmptyViewHolder;
import com.belderix.bta.page.scene.intelligence.viewholder.NullViewHolder;
import com.belderix.bta.scene.R;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "RecycleListAdapter";

    /**
     * Each adapter instance has its own map, so a registration made by one adapter does not
     * change the holders of the others.
     */
    public Map<Class<?>, Class<? extends BaseViewHolder>> mDataModelHolderMap = new HashMap<>();//注册的model
    private BasePresenter mBasePResenter = null;
    private final Object mLockObject = new Object();//线程锁
    /**
     * getList returns this same instance, so callers that change it change the adapter's rows
     * directly and must send the matching notify call themselves.
     */
    private List<? extends Serializable> mDataList = new ArrayList<>();//显示列表
    private int totalScrollRange;

    /**
     * Registration order defines view types: an item's view type is its class's index here. In the
     * list fragment's setup EmptyData gets 0, NetworkErrorEmptyData 1, Scene 2 and Blank 3.
     */
    public List<Class<?>> mDataModelTypeList = new ArrayList<>();//注册的model type

    private BaseViewHolder.OnItemClickListener mOnItemClickListener = null;//item 点击事件

    public RecycleListAdapter() {
    }

    public void setTotalScrollRange(int totalScrollRange) {
        this.totalScrollRange = totalScrollRange;
    }

    public void setPresenter(BasePresenter basePresenter) {
        this.mBasePResenter = basePresenter;
    }

    /**
     * Replaces all rows; a null list leaves the adapter empty. The full refresh is sent after the
     * lock is released.
     */
    public void setList(List list) {
        synchronized (mLockObject) {
            mDataList.clear();
            if (list != null) {
                mDataList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends rows; a null list adds nothing but still triggers a full refresh.
     */
    public void addList(List list) {
        synchronized (mLockObject) {
            if (list != null) {
                mDataList.addAll(list);
            }

        }
        this.notifyDataSetChanged();
    }

    public List getList() {
        return mDataList;
    }


    /**
     * A holder class needs a constructor taking one View. It is called twice: first on a throwaway
     * View only to read getLayoutId, then on the inflated layout, and the first instance is
     * dropped. A layout id of 0, a missing mapping or any reflection failure yields the
     * placeholder holder instead.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //返回占位符
        if (viewType < 0) {
            // -1 comes from getItemViewType for an unregistered item class.
            return getNullViewHolder(parent);
        }
        Class<?> dataType = mDataModelTypeList.get(viewType);
        //类型有效检测
        if (dataType == null) {
            ALog.w(TAG, "viewType invalid. dataTypeList=" + mDataModelTypeList);
            return getNullViewHolder(parent);
        }

        //holder映射检测
        Class<? extends BaseViewHolder> holderType = mDataModelHolderMap.get(dataType);
        if (holderType == null) {
            return getNullViewHolder(parent);
        } else {
            //创建实例
            try {
                Constructor holderCon = holderType.getDeclaredConstructor(View.class);
                holderCon.setAccessible(true);
                View view = new View(parent.getContext());
                BaseViewHolder viewHolder = (BaseViewHolder) holderCon.newInstance(view);
                if (viewHolder.getLayoutId() == 0) {
                    return getNullViewHolder(parent);
                }
                view = LayoutInflater.from(parent.getContext()).inflate(viewHolder.getLayoutId(), parent, false);
                viewHolder = (BaseViewHolder) holderCon.newInstance(view);
                // Only empty-state holders take the scroll range, and only the value set before
                // they are created.
                if (viewHolder instanceof EmptyViewHolder) {
                    ((EmptyViewHolder) viewHolder).setScrollRange(totalScrollRange);
                }
                // The presenter is attached at creation, so a later setPresenter only reaches
                // holders created after it.
                viewHolder.setPresenter(mBasePResenter);
                return viewHolder;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getNullViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Out-of-range positions and an empty list are logged and skipped.
        if (mDataList == null || mDataList.isEmpty() || position < 0 || position + 1 > mDataList.size()) {
            ALog.w(TAG, "position invalid. position=" + position);
            return;
        }
        if (holder == null) {
            return;
        }
        //更新视图
        holder.setOnClickListener(mOnItemClickListener);
        holder.update(mDataList.get(position), position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // With no payload this does a full bind. When the first payload's text is "up_stats", the
        // row is refreshed through update without resetting its click listener; any other payload
        // leaves the row as it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0).toString().equals("up_stats")) {
                ALog.d("onBindViewHolder", "up_stats");
                holder.update(mDataList.get(position), position);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the item's exact class, not its supertypes, so a subclass such as
        // NetworkErrorEmptyData needs its own registration.
        if (mDataModelTypeList.contains(mDataList.get(position).getClass())) {
            return mDataModelTypeList.indexOf(mDataList.get(position).getClass());
        } else {
            return -1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        ALog.d(TAG, "onAttachedToRecyclerView() called with: recyclerView = [" + recyclerView + "]");
    }


    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ALog.d(TAG, "onViewAttachedToWindow() called with: holder = [" + holder + "]");
    }

    public void setOnClickListener(BaseViewHolder.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 将数据类型与ViewHolder进行关联
     *
     * @param dataModelType  数据类型，如Creditcard.class
     * @param viewHolderType 对应的ViewHolder，如CreditcardViewHolder.class
     */
    public void inject(Class<?> dataModelType, Class<? extends BaseViewHolder> viewHolderType) {
        // Only the first registration of a data type counts; later calls with the same type keep
        // the original holder and index.
        ALog.d(TAG, "inject() called with: dataModelType = [" + dataModelType + "], viewHolderType = [" + viewHolderType + "]");

        if (!mDataModelTypeList.contains(dataModelType)) {
            mDataModelTypeList.add(dataModelType);
            mDataModelHolderMap.put(dataModelType, viewHolderType);
        }
    }

    //获取占位符
    private BaseViewHolder getNullViewHolder(ViewGroup parent) {
        // Inflates the shared placeholder layout, so an unknown or failed type still fills a row
        // instead of throwing.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_base_list_recycle_null_item, parent, false);
        return new NullViewHolder(view);
    }

}

/*
 * Animates RecyclerView item additions by sliding each new row up from the bottom edge of the list
 * to its laid-out place at one constant speed; removals, moves and changes return false and get no
 * animation. animateAdd hides and queues rows, then runPendingAnimations sends a batch of more
 * than one row through a handler-delayed path and a lone row through a path paced against the
 * start time of the row above it. Started animators are tracked in mAddAnimations and
 * mAddHolderAnimations, and rows waiting on the handler in mDelayedAdditions. isRunning,
 * endAnimation and endAnimations work from this shared state, and dispatchAnimationsFinished fires
 * once it drains.
 */
package com.belderix.bta.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ItemAnimation extends SimpleItemAnimator {
    private final static String TAG = "ItemAnimation";
    /**
     * Rows accepted by animateAdd since the last runPendingAnimations; each is hidden here and
     * made visible again in onAddStarting or finishAdditions.
     */
    private ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList();
    /**
     * Batches being processed by runPendingAnimations; the batch runnables execute synchronously,
     * so an entry lives only for the duration of that call.
     */
    private ArrayList<ArrayList<RecyclerView.ViewHolder>> mAdditionsList = new ArrayList<ArrayList<RecyclerView.ViewHolder>>();
    /**
     * Animators keyed by the holder's layout position at the moment the animator was created.
     */
    private Map<Integer, ObjectAnimator> mAddAnimations = new ConcurrentHashMap();
    /**
     * Holders that own an animator in mAddAnimations, used by endAnimations to reach their views.
     */
    private ArrayList<RecyclerView.ViewHolder> mAddHolderAnimations = new ArrayList();
    /**
     * Batch rows waiting on animationDelayedHandler; keeps isRunning true until their animator is
     * created.
     */
    private ArrayList<RecyclerView.ViewHolder> mDelayedAdditions = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * Default interpolator of a plain ValueAnimator, created on the first resetAnimation and
     * shared by all instances.
     */
    private static TimeInterpolator sDefaultInterpolator;
    private int recViewHeight = 0;  //RecyclerView 可显示的最大的高度
    private long duration = 1000;   //动画的执行时长

    /**
     * Pixels per millisecond, computed once as recViewHeight / duration, where 0 means not yet
     * computed; with height 2000 and duration 1000 it is 2, so every row moves at the pace that
     * would cross the whole list in one duration.
     */
    private float speed = 0.0f;
    /**
     * Only read until a nonzero height is captured, then cleared so later adds no longer touch the
     * RecyclerView.
     */
    private WeakReference<RecyclerView> recyclerView;

    public ItemAnimation(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The height is read lazily, on the first add that finds it nonzero; while it stays 0 no
        // add is animated.
        if (recViewHeight == 0 && recyclerView != null && recyclerView.get() != null) {
            this.recViewHeight = recyclerView.get().getHeight();
            if (recViewHeight != 0) {
                recyclerView.clear();
            }
        }
        float itemY = holder.itemView.getY();
        float itemHeight = holder.itemView.getHeight();

        // Reduces to itemY < recViewHeight, so only rows whose top lies inside the visible height
        // are animated; returning false queues no add animation for the row.
        if (recViewHeight!=0 && itemY + itemHeight < recViewHeight + itemHeight) {
            resetAnimation(holder);
            // 先设置不可见
            holder.itemView.setVisibility(View.GONE);
            // Returning true tells RecyclerView that runPendingAnimations must be called to
            // animate this row.
            mPendingAdditions.add(holder);
            return true;
        }
        return false;
    }

    //恢复 TimeInterpolator
    private void resetAnimation(RecyclerView.ViewHolder holder) {
        // Cached in the static field so only the first call allocates a ValueAnimator.
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        // Stops any add animator already targeting this view before the holder gets a new one.
        endAnimation(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return false;
    }

    /**
     * 开始动画
     */
    @Override
    public void runPendingAnimations() {
        boolean addAnimationsPending = !mPendingAdditions.isEmpty();
        if (!addAnimationsPending) {
            return;
        }
        if (addAnimationsPending) {
            final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<RecyclerView.ViewHolder>();
            additions.addAll(mPendingAdditions);
            mAdditionsList.add(additions);
            // A batch of more than one row uses the handler-delayed path so all rows land
            // together; a single row is paced through animationTimes instead.
            if (mPendingAdditions.size() > 1) {
                Log.d(TAG, "同时加载了多个");
                // The runnable is invoked directly with run(), not posted, so the batch is
                // animated and removed from mAdditionsList before this method returns.
                new Runnable() {
                    @Override
                    public void run() {
                        animateAddImplForMultiple(additions);
                        additions.clear();
                        mAdditionsList.remove(additions);
                    }
                }.run();
            } else {
                new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView.ViewHolder holder : additions) {
                            animateAddImplForSingle(holder);
                        }
                        additions.clear();
                        mAdditionsList.remove(additions);
                    }
                }.run();
            }
            // Cleared only after the batch ran, so isRunning stayed true while it was processed.
            mPendingAdditions.clear();
        }

    }


    /**
     * 执行添加动画：使用动画集
     */
    void animateAddImplForMultiple(final List<RecyclerView.ViewHolder> additions) {
        // Each row is scheduled on its own; rows at or below the visible height are skipped inside
        // multipleAnimateListInit.
        if (additions != null && additions.size() > 0) {
            for (final RecyclerView.ViewHolder holder : additions) {
                float itemY = holder.itemView.getY();
                Log.d(TAG, " itemY-M:" + itemY);
                multipleAnimateListInit(holder);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the animator; it only serves postDelayed and removeCallbacksAndMessages.
     */
    Handler animationDelayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Schedules one batch row so that its start delay plus its travel time equals duration; for
     * example height 2000, duration 1000 and itemY 800 give speed 2 px/ms, moveDistance 1200, time
     * 600 ms and delayTime 400 ms, so the row starts 400 ms late and arrives at 1000 ms like every
     * other row of the batch.
     */
    void multipleAnimateListInit(final RecyclerView.ViewHolder holder) {
        if (recViewHeight == 0) return;
        final float itemY = holder.itemView.getY();
        float itemHeight = holder.itemView.getHeight();

        // Same visible-height test as animateAdd.
        if (recViewHeight != 0 && itemY + itemHeight >= recViewHeight + itemHeight) {
            return;
        }
        if (speed == 0.0f) {
            speed = recViewHeight * 1.0f / (duration * 1.0f);
        }
        float moveDistance = recViewHeight - itemY;
        if (moveDistance < 0.0f) {
            return;
        }
        // 动画执行的时间
        final long time = (long) (moveDistance / speed) ;
        // 动画延迟执行的时间，根据时间的长度和距离的长度来确定；（匀速运动的新增的元素）
        final long delayTime = duration - time;
        Log.d(TAG, "当前Item 需要移动的时间：" + time + " 移动距离：" + moveDistance);
        // Added before posting so isRunning reports true during the delay; the runnable removes it
        // once the animator exists.
        mDelayedAdditions.add(holder);
        animationDelayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDelayedAdditions.remove(holder);
                // Starts at translationY recViewHeight - itemY, which places the row at the bottom
                // edge of the list, and ends at 0, its laid-out place.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                        holder.itemView, "translationY",
                        new float[]{recViewHeight - itemY, 0.0f});
                objectAnimator.setDuration(time);
                // Keyed by layout position at start; endAnimation matches the entry by its target
                // view. A second holder at the same position replaces the first entry.
                mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
                mAddHolderAnimations.add(holder);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // dispatchAddStarting reaches onAddStarting, which makes the hidden row
                        // visible exactly when it begins to move.
                        dispatchAddStarting(holder);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Listeners are dropped first so this bookkeeping runs at most once; a
                        // cancel also lands here, because Animator.cancel calls onAnimationEnd
                        // after onAnimationCancel.
                        objectAnimator.removeAllListeners();
                        dispatchAddFinished(holder);
                        // Removed by value, since the position used as the key may have changed
                        // since the animator was created.
                        mAddAnimations.values().remove(objectAnimator);
                        mAddHolderAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Puts the row back at the Y it had when it was scheduled.
                        holder.itemView.setY(itemY);
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
        }, delayTime);
    }


    /**
     * 执行添加动画：单个元素单独添加及移动
     */
    void animateAddImplForSingle(final RecyclerView.ViewHolder holder) {
        // A lone row travels for the same time as in the batch path, but its start waits until
        // duration - time has passed since the row one position above it started.
        final float itemY = holder.itemView.getY();
        float itemHeight = holder.itemView.getHeight();
        Log.d(TAG, "itemY=" + itemY);
        if (recViewHeight != 0 && itemY + itemHeight < recViewHeight + itemHeight) {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    holder.itemView, "translationY",
                    new float[]{recViewHeight - itemY, 0.0f});
            // Same lazy speed computation as the batch path; both paths share the field.
            if (speed == 0.0f) {
                speed = recViewHeight * 1.0f / (duration * 1.0f);
            }
            float moveDistance = recViewHeight - itemY;
            if(moveDistance < 0.0f){
                return;
            }
            // 动画执行的时间
            final long time = (long) (moveDistance / speed);
            Log.d(TAG, "当前Item 需要移动的时间：" + time + " 移动距离：" + moveDistance);
            objectAnimator.setDuration(time);
            mAddAnimations.put(holder.getLayoutPosition(), objectAnimator);
            mAddHolderAnimations.add(holder);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchAddStarting(holder);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    objectAnimator.removeAllListeners();
                    dispatchAddFinished(holder);
                    mAddAnimations.values().remove(objectAnimator);
                    mAddHolderAnimations.remove(holder);
                    dispatchFinishedWhenDone();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    holder.itemView.setY(itemY);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Position 0 has no row above it to wait for, so it starts at once.
            int position = holder.getLayoutPosition();
            if (position == 0) {
                upDataTimes(holder);
                objectAnimator.start();
                return;
            }
            // Wall-clock milliseconds, compared with the time upDataTimes stored for position - 1.
            long thisItemTime = new Date().getTime();
            long lastTime = -1;
            if (animationTimes.containsKey(position - 1)) {
                lastTime = animationTimes.get(position - 1);
            }
            // With no stored time for the row above, the animation starts at once.
            if (lastTime != -1) {
                long diff = thisItemTime - lastTime;
                // 延迟多久后执行
                long delayedTime = duration - time;
                Log.d(TAG, "p=" + position + " diff=" + diff + " delayedTime=" + delayedTime + " thisItemTime=" + thisItemTime);
                // Example: duration 1000 and time 600 give delayedTime 400; if the row above
                // started 150 ms ago, diff is 150 and the start is postponed by 250 ms, otherwise
                // it begins now.
                if (diff >= delayedTime) {
                    Log.d(TAG, "立即执行");
                    upDataTimes(holder);
                    objectAnimator.start();
                } else {
                    // 上一个动画还未执行完毕，延迟执行当前动画
                    long newDelay = delayedTime - diff;
                    Log.d(TAG, "延迟执行：" + newDelay);
                    // Stored now, before the delay elapses, so the next row measures its diff from
                    // this moment rather than from the real start.
                    upDataTimes(holder);
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when the add was already ended before this delayed start.
                            if (objectAnimator.getListeners() != null) {
                                objectAnimator.start();
                            }
                        }
                    }, newDelay);
                }

            } else {
                upDataTimes(holder);
                objectAnimator.start();
            }
        }
    }

    /**
     * Layout position to the wall-clock time its single-row add was started or scheduled; entries
     * are overwritten, not removed.
     */
    Map<Integer,Long> animationTimes = new HashMap<>();

    private void upDataTimes(RecyclerView.ViewHolder holder){
        animationTimes.put(holder.getLayoutPosition(),new Date().getTime());
    }

    /**
     * Called after each add ends and from endAnimations; the animator-wide finish is dispatched
     * only once isRunning has turned false.
     */
    void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * 动画结束
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // The current position is only a fallback; a row whose position changed after its animator
        // was created is found through the animator's target view.
        int index = item.getLayoutPosition();
        for (Map.Entry<Integer, ObjectAnimator> entry : mAddAnimations.entrySet()) {
            if (entry.getValue().getTarget() == item.itemView) {
                index = entry.getKey();
            }
        }
        // The target check rejects a key that now belongs to another holder's animator.
        if (mAddAnimations != null && mAddAnimations.size() > 0 && mAddAnimations.containsKey(index)
                && mAddAnimations.get(index).getTarget() == item.itemView) {
            item.itemView.removeCallbacks(null);
            stopAnimator(mAddAnimations.get(index));
            mAddAnimations.remove(index);
            item.itemView.removeCallbacks(null);
            mAddHolderAnimations.remove(item);
        }
    }

    /**
     * 结束所有动画
     */
    @Override
    public void endAnimations() {
        if (mAddHolderAnimations != null && mAddHolderAnimations.size() > 0) {
            for (RecyclerView.ViewHolder item : mAddHolderAnimations) {
                item.itemView.removeCallbacks(null);
            }
        }
        if (mAddAnimations != null && mAddAnimations.size() > 0) {
            // Stopping an animator removes its entry through onAnimationEnd while this loop runs;
            // ConcurrentHashMap iterators tolerate that without ConcurrentModificationException.
            for (Integer index : mAddAnimations.keySet()) {
                stopAnimator(mAddAnimations.get(index));
            }
            mAddAnimations.clear();
        }
        if (animationDelayedHandler != null) {
            // Drops batch rows still waiting for their delayed start, so their animators are never
            // created.
            animationDelayedHandler.removeCallbacksAndMessages(null);
        }
        // Rows that never got an animator are shown and reported finished, so RecyclerView is not
        // left waiting on them.
        finishAdditions(mDelayedAdditions);
        finishAdditions(mPendingAdditions);
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // A started add is tracked through mAddAnimations; mAddHolderAnimations is not consulted
        // here.
        return (!mPendingAdditions.isEmpty() || (!mAddAnimations.isEmpty()) || !mAdditionsList.isEmpty()
                || !mDelayedAdditions.isEmpty());
    }

    /**
     * A started animator is cancelled, which runs onAnimationCancel and then onAnimationEnd; an
     * animator that has not started is ended instead.
     */
    private void stopAnimator(ObjectAnimator animator) {
        if (animator.isStarted()) {
            animator.cancel();
        } else {
            animator.end();
        }
    }

    private void finishAdditions(List<RecyclerView.ViewHolder> holders) {
        // Used for rows with no animator: each is shown, reported finished, and the list is then
        // emptied in place.
        for (RecyclerView.ViewHolder holder : holders) {
            holder.itemView.setVisibility(View.VISIBLE);
            dispatchAddFinished(holder);
        }
        holders.clear();
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        super.onAddStarting(item);
        // Undoes the GONE set in animateAdd, at the moment the slide starts.
        item.itemView.setVisibility(View.VISIBLE);
    }
}

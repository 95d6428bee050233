/*
 * Fragment that shows the progress of a batch device binding run held by a BatchBindingViewModel
 * scoped to the host activity. Each list snapshot the ViewModel posts goes to onChanged. There the
 * list is refilled, failed and still-pending entries are counted, and the screen switches between
 * the adding state, a failure summary with its retry-all and exit bar, and the success view. Retry
 * taps on a row or on retry-all go back to the ViewModel, which restarts binding and posts a new
 * snapshot. The finished flag set in onChanged decides whether leaving needs a confirmation
 * dialog.
 */
package com.belderix.bta.module.batch;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BatchBindView extends Fragment {
    private TextSwitcher statusSwitcher;
    private TextSwitcher countSwitcher;
    private View successView;
    private View switcherContainer;

    private BindingStatusAdapter adapter;
    /**
     * Size of the first snapshot received. It stays fixed so that entries the ViewModel later
     * removes on success still count toward the total.
     */
    private Integer totalCount = null;
    private View bottomBar;
    private View bottomPlaceholder;
    /**
     * True once no entry is waiting (0) or binding (1). It starts true so that back works before
     * the first snapshot arrives.
     */
    private boolean finished = true;
    private BatchBindingViewModel viewModel;
    public static final String TAG = "BatchBinding";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Scoping to the host activity gives this fragment the same instance the activity
            // obtains with ViewModelProviders.of(this), so both observe one queue.
            viewModel = ViewModelProviders.of(getActivity()).get(BatchBindingViewModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_binding_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assignViews(view);
        _AppBarLayout(view);
        _RecyclerView(view);

        // With the fragment as lifecycle owner, updates stop once the fragment is destroyed.
        viewModel.liveData.observe(this, new Observer<List<BindingStatus>>() {
            @Override
            public void onChanged(List<BindingStatus> bindingStatuses) {
                BatchBindView.this.onChanged(bindingStatuses);
            }
        });

    }

    private void assignViews(View view) {

        //finish
        statusSwitcher = view.findViewById(R.id.status_switcher);
        countSwitcher = view.findViewById(R.id.count_switcher);
        successView = view.findViewById(R.id.view_success);
        switcherContainer = view.findViewById(R.id.switcher_container);

        // The refresh event is posted sticky so that a subscriber registering later still receives
        // it, and RESULT_OK goes back to the caller.
        view.findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });


        //failed
        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomPlaceholder = view.findViewById(R.id.bottom_placeholder);

        view.findViewById(R.id.btn_retry_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ViewModel resets every entry to waiting and starts up to PARALLEL_NUMBER of
                // them. New snapshots then arrive through onChanged.
                viewModel.retryAll(getActivity());
            }
        });

        // Exit leaves the same way as the finish button, even though some devices failed.
        View.OnClickListener exit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        };
        view.findViewById(R.id.btn_exit).setOnClickListener(exit);


    }

    private void _AppBarLayout(View view) {
        MxUINavigationBar toolbar = view.findViewById(R.id.navigation_bar);
        toolbar.setDisplayDividerEnable(false);
        toolbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                if (getActivity() != null) {
                    // When nothing is pending, the screen closes directly without setting a
                    // result. Otherwise the user must confirm leaving in the middle of a run.
                    if (finished) {
                        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                        getActivity().finish();
                    } else {
                        doubleCheckToExit(getActivity());
                    }
                }
            }
        });

    }

    /**
     * Also used by BatchBindingActivity's back handling. The button labelled ok closes the dialog,
     * posts the sticky refresh event and finishes the given activity. The one labelled cancel only
     * closes the dialog.
     */
    public static void doubleCheckToExit(Activity activity) {
        MxAlertDialog mxAlertDialog = new MxAlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.device_batch_exit))
                .setNegativeButton(activity.getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
                        activity.finish();
                    }
                }).setPositiveButton(activity.getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        // Message styling is applied to the created dialog's message view before it is shown.
        mxAlertDialog.getMessageView().setTextSize(16);
        mxAlertDialog.getMessageView().setTypeface(null, Typeface.BOLD);
        mxAlertDialog.show();

    }

    private void _RecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Starts with no data; onChanged supplies each snapshot.
        adapter = new BindingStatusAdapter(view.getContext(), null);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_retry) {
                    BindingStatus status = BatchBindView.this.adapter.getItem(position);
                    if (status != null) {
                        // The row leaves the list at once. The ViewModel then reinserts the entry
                        // as waiting and posts a fresh snapshot that replaces the adapter data.
                        BatchBindView.this.adapter.remove(position);
                        viewModel.retry(status, finished, getActivity());
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void onChanged(List<BindingStatus> items) {

        // A null value is treated as an empty queue, which counts as finished with no failures.
        if (items == null) items = new ArrayList<>();

        if (totalCount == null) totalCount = items.size();

        adapter.setNewData(items);

        // -1 counts as failed, and 0 (waiting) or 1 (binding) counts as left. Any other code, such
        // as 200 for success, falls in neither count.
        int failedCount = 0, leftCount = 0;
        for (BindingStatus status : items) {
            if (status.status.get() == -1) {
                failedCount++;
            } else if (status.status.get() == 1 || status.status.get() == 0) {
                leftCount++;
            }
        }

        Log.d(TAG, "onChanged,failed: " + failedCount + " / left: " + leftCount);

        finished = leftCount == 0;

        // Succeeded devices are those no longer counted as failed or left. Example: totalCount 5
        // and snapshot [1,0,-1] give failed 1, left 2, count 2.
        int count = totalCount - failedCount - leftCount;

        if (finished) {
            if (failedCount == 0) {
                bottomBar.setVisibility(View.GONE);
                bottomPlaceholder.setVisibility(View.GONE);
                //hide switcher
                switcherContainer.setVisibility(View.INVISIBLE);
                //show success view
                successView.setVisibility(View.VISIBLE);
            } else {
                switcherContainer.setVisibility(View.VISIBLE);
                statusSwitcher.setText(getString(R.string.device_batch_failed_add, failedCount));
                countSwitcher.setText(getString(R.string.batch_binding_count_format, count, totalCount));
                bottomPlaceholder.setVisibility(View.VISIBLE);

                // The bar slides up 100 px and fades in over 150 ms only when it is not already
                // visible, so later snapshots with failures do not replay the animation.
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    bottomBar.setTranslationY(100);
                    bottomBar.setAlpha(0);
                    bottomBar.setVisibility(View.VISIBLE);

                    bottomBar.animate()
                            .alpha(1)
                            .translationY(0)
                            .setDuration(150)
                            .start();
                }
            }
        } else {
            //hide success view
            successView.setVisibility(View.GONE);

            // While binding continues, the status text reads as adding and the counter shows
            // succeeded devices out of the first total. The bottom bar keeps whatever visibility
            // it had.
            switcherContainer.setVisibility(View.VISIBLE);
            statusSwitcher.setText(getString(R.string.device_batch_device_adding));
            countSwitcher.setText(getString(R.string.batch_binding_count_format, count, totalCount));
        }
    }

}

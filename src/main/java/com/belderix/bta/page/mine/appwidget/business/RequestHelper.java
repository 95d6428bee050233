/*
 * Sends IoT API requests so that a request equal to one already in flight is not sent again,
 * tracking each request in a RequestQueue slot that holds the running request, the last failed
 * wrapper, a status and the last error. runIfNotRunning claims a slot under mLock, reports RUNNING
 * to listeners, then sends through RequestWrapper. The SDK callback goes first to the caller's
 * callback and then through CallbackWrapper into recordResult, which updates the slot and reports
 * SUCCESS or FAILED. retryAllFailed takes each stored failure out of its slot and sends it again
 * through runIfNotRunning.
 */
package com.belderix.bta.page.mine.appwidget.business;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestHelper {
    /**
     * Guards the slot fields; listeners and slots live in copy-on-write lists, so iterating them
     * needs no lock.
     */
    private final Object mLock=new Object();
    private final CopyOnWriteArrayList<Listener> mListeners=new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<RequestQueue> mRequestQueues=new CopyOnWriteArrayList<>();


    /**
     * A slot is matched by its running or failed request and reused once both are null; slots are
     * never removed, and a new slot starts as SUCCESS.
     */
    class RequestQueue{
        RequestWrapper mFailed;
        IoTRequest mRunning;
        Status mStatus=Status.SUCCESS;
        Throwable mLastError;
    }

    /**
     * find corresponding queue or create one
     */
    private RequestQueue queryOrInsert(IoTRequest req){
        // i is declared outside the loop so that after it ends i holds the matching index, or
        // size() when nothing matched.
        int i;
        for (i = 0; i < mRequestQueues.size(); i++) {
            RequestQueue queue = mRequestQueues.get(i);
            // Only the running or failed request identifies a queue. After a success both are
            // null, so an equal request later gets an idle or a new queue.
            if ((queue.mRunning!=null&&queue.mRunning.equals(req))||(queue.mFailed!=null&&queue.mFailed.mRequest.equals(req))) {
                break;
            }
        }

        // With no match, the first idle slot is returned; if there is none, a slot is appended,
        // and because i equals the old size the return below picks it, e.g. two busy slots give i
        // = 2, size becomes 3, and index 2 is returned.
        if(mRequestQueues.size()==0||!(i<mRequestQueues.size())){
            for (RequestQueue idle : mRequestQueues) {
                if (idle.mRunning == null && idle.mFailed == null) {
                    return idle;
                }
            }
            RequestQueue queue=new RequestQueue();
            mRequestQueues.add(queue);
        }
        return (i<mRequestQueues.size())?mRequestQueues.get(i):mRequestQueues.get(mRequestQueues.size()-1);
    }

    /**
     * Status of the request queue
     */
    public static enum Status {
        RUNNING, SUCCESS, FAILED
    }

    /**
     * A listener that receives reports when {@link Status} changes.
     */
    public interface Listener {
        /**
         * Called when the request status changes.
         *
         * @param report The current request status.
         */
        void onStatusChange(RequestHelper.StatusReport report);
    }

    /**
     * Sends the request and records its result
     */
      class RequestWrapper implements Runnable {
          final IoTRequest mRequest;
          final RequestHelper mHelper;
          final IoTCallback mCallback;
         RequestWrapper(IoTRequest req, IoTCallback callback,RequestHelper helper){
             this.mRequest = req;
             this.mHelper = helper;
             this.mCallback = callback;
         }

          @Override
          public void run() {
              // A fresh CallbackWrapper for each send, so each send can record exactly one result;
              // a second record throws.
              final CallbackWrapper wrapper=new CallbackWrapper(this,mHelper);
              new IoTAPIClientFactory().getClient().send(mRequest, new IoTCallback() {

                  @Override
                  public void onFailure(IoTRequest ioTRequest, Exception e) {
                      // The caller's callback runs before the result is recorded, so while it runs
                      // the slot is still RUNNING and runIfNotRunning for an equal request returns
                      // false.
                      mCallback.onFailure(ioTRequest,e);
                      wrapper.recordFailure(e);
                  }

                  @Override
                  public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                      mCallback.onResponse(ioTRequest,ioTResponse);
                      wrapper.recordSuccess();
                  }
              });
          }

          void retry(){
             // Retrying goes back through runIfNotRunning, so it is skipped when an equal request
             // is already running.
             mHelper.runIfNotRunning(mRequest, mCallback);
          }
    }

    /**
     * Current status of the running job(s)
     */
    public static final class StatusReport {
        public final Status status;
        private final Throwable mError;

        StatusReport(Status status, Throwable error) {
            this.status = status;
            this.mError = error;
        }

        public boolean hasRunning() {
            return status == Status.RUNNING ;
        }

        public boolean hasError() {
            return status == Status.FAILED;
        }

    }

    /**
     * Callback wrapper
     */
    class CallbackWrapper{
        private final RequestWrapper mRequest;
        private final AtomicBoolean mCalled=new AtomicBoolean();
        private final RequestHelper mHelper;

        CallbackWrapper(RequestWrapper requestWrapper,RequestHelper helper){
            this.mRequest = requestWrapper;
            this.mHelper = helper;
        }

        public final void recordSuccess() {
            // compareAndSet lets only the first of recordSuccess or recordFailure through.
            if(!mCalled.compareAndSet(false, true)){
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
            mHelper.recordResult(mRequest, null);
        }

        public final void recordFailure(Throwable t) {
            if (t == null){
                throw new IllegalArgumentException("You must provide a throwable describing " + "the error to record the failure");
            }

            if(!mCalled.compareAndSet(false, true)){
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
            mHelper.recordResult(mRequest, t);
        }

    }

    /**
     * prepare status report
     */
    private StatusReport prepareStatusReportLocked(RequestQueue queue) {
        // Null only when there are no slots, in which case nothing is dispatched.
        if (mRequestQueues.isEmpty())
            return null;
        // Reports the queue that just changed.
        return new StatusReport(queue.mStatus,queue.mLastError);
    }

    private void recordResult(RequestWrapper requestWrapper,Throwable t){
        final boolean success = t == null;
        final boolean hasListeners = !mListeners.isEmpty();
        // The slot is found by the request, which matches mRunning while the send is in flight.
        RequestQueue queue = queryOrInsert(requestWrapper.mRequest);
        final StatusReport report;
        synchronized (mLock){
            // Clearing mRunning lets an equal request start again; on failure the wrapper is kept
            // so retryAllFailed can resend it with its original callback.
            queue.mRunning = null;
            queue.mLastError = t;
            if (success) {
                queue.mFailed = null;
                queue.mStatus = Status.SUCCESS;
            } else {
                queue.mFailed = requestWrapper;
                queue.mStatus = Status.FAILED;
            }
            if (hasListeners) {
                report = prepareStatusReportLocked(queue);
            }else {
                report = null;
            }
        }
        // Listeners are called after mLock is released, so a listener does not run while the lock
        // is held.
        if (report != null) {
            dispatchReport(report);
        }
    }

    /**
     * dispatch the report to all listeners
     */
    private void  dispatchReport(StatusReport report){
        for (Listener listener : mListeners) {
            listener.onStatusChange(report);
        }
    }

    public boolean addListener(Listener listener) {
        return mListeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        return mListeners.remove(listener);
    }

    public boolean runIfNotRunning(IoTRequest ioTRequest,IoTCallback ioTCallback){
        final RequestWrapper requestWrapper;
        final StatusReport report;
        // Checked before locking, so a listener added after this point misses this RUNNING report.
        final boolean listenerExists = !mListeners.isEmpty();

        synchronized (mLock){
            RequestQueue queue = queryOrInsert(ioTRequest);
            // An in-flight equal request means nothing is sent; a slot holding only a failure is
            // reused and that failure is dropped.
            if(queue.mRunning!=null)
                return false;
            queue.mRunning = ioTRequest;
            queue.mStatus = Status.RUNNING;
            queue.mFailed = null;
            queue.mLastError = null;
            requestWrapper = new RequestWrapper(ioTRequest,ioTCallback,this);
            if (listenerExists)
                report = prepareStatusReportLocked(queue);
            else
                report = null;
        }

        if (report!=null) {
            dispatchReport(report);
        }

        // The send starts only after the lock is released and after listeners have seen RUNNING.
        requestWrapper.run();
        return true;
    }

    /**
     * Returns true when at least one stored failure was handed to retry, whatever retry itself
     * returned.
     */
    public boolean  retryAllFailed(){
        final RequestWrapper[] failures;
        boolean hasFailed=false;

        synchronized (mLock){
            // Failures are taken out and their fields cleared under the lock, so a concurrent
            // second call finds nothing to resend; the resends then run outside the lock.
            final int count=mRequestQueues.size();
            failures = new RequestWrapper[count];
            for (int i = 0; i <mRequestQueues.size(); i++) {
                failures[i] = mRequestQueues.get(i).mFailed;
                mRequestQueues.get(i).mFailed =null;
            }
        }

        for (RequestWrapper failure : failures) {
            if(failure!=null){
                failure.retry();
                hasFailed=true;
            }
        }

        return hasFailed;
    }


}

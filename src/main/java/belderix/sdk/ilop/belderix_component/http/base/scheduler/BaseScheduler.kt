/*
 * Implements all five RxJava 2 transformer interfaces, so one instance can be passed to compose()
 * on Observable, Flowable, Single, Maybe or Completable. Every apply adds the same two operators
 * with schedulers fixed by a subclass through the protected constructor. subscribeOn moves
 * subscription, and thus upstream work, onto the first scheduler. observeOn delivers items and
 * terminal events downstream on the second scheduler.
 */
package belderix.sdk.ilop.belderix_component.http.base.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

import org.reactivestreams.Publisher

abstract class BaseScheduler<T> protected constructor(
        private val subscribeOnScheduler: Scheduler,
        private val observeOnScheduler: Scheduler
) : ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer, FlowableTransformer<T, T> {

    /**
     * subscribeOn takes effect wherever it is placed, but observeOn only changes the thread for
     * operators added after this transformer.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) as ObservableSource<T>
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) as Publisher<T>
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) as SingleSource<T>
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) as MaybeSource<T>
    }

    /**
     * Completable emits no items, so only completion or error is moved to observeOnScheduler.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) as CompletableSource
    }


}

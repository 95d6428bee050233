/*
 * Subscription handler that emits no items and no completion to its subscriber.
 */
package qk.sdk.mesh.meshsdk

import rx.Observable
import rx.Subscriber

object DeleteProvisionNodeSubscribe : Observable.OnSubscribe<String>{
    override fun call(t: Subscriber<in String>) {}
}

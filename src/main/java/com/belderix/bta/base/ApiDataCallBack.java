/*
 * Abstract base for data callbacks that leaves onSuccess and onFail to subclasses.
 */
package com.belderix.bta.base;

public abstract class ApiDataCallBack<T> implements DataCallBack<T>{
}

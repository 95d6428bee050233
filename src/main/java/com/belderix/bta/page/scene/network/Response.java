package com.belderix.bta.page.scene.network;

/**
 * A page of a list answer: the items of this page and the total count on the server.
 */
public class Response<T> {
    public T data;
    public int total;
}

/*
 * Gateway reply envelope; PresenterSender treats code 200 as success and otherwise reports the
 * message text.
 */
package com.belderix.bta.page.device.module.base;

import java.io.Serializable;

public class PresenterResponse<T> implements Serializable {

    public int code;

    public String message;

    public String localizedMsg;

    public T data;
}

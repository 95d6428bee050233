/* Stand-in for the SecurityGuard SDK's com.alibaba.wireless.security.open.SecException. */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    /**
     * No getter exposes this code in this stub, unlike SecurityGuard's SecException, whose
     * getErrorCode returns it.
     */
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}

/*
 * Stand-in for DSBridge-Android (wendu.dsbridge) CompletionHandler: how an asynchronous bridged
 * method hands its result (or progress) back to the JavaScript caller.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}

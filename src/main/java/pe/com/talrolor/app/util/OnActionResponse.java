/*
 * Callback that passes one value of type T to its receiver.
 */
package pe.com.talrolor.app.util;

public interface OnActionResponse<T> {
    void onAction(T t);
}

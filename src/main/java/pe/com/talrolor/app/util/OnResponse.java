/*
 * Callback without a value: one method for success, one for failure.
 */
package pe.com.talrolor.app.util;

public interface OnResponse {
    void onSuccess();

    void onFailure();
}

package pe.com.talrolor.app.util;

/**
 * Result of an asynchronous call, delivered on the main thread.
 */
public interface OnAsyncResponse<T> {
    void onSuccess(T t);

    void onFailure(Exception e);
}

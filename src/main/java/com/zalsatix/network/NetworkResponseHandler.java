package com.zalsatix.network;

/** Callbacks of one IliRequester call, all on the main thread. */
public interface NetworkResponseHandler<T> {
    void onRequestAddedToQueue(int position);

    void onSuccess(T response);

    void handleCommonErrorBehaviour();
}

/* Stand-in for Facebook's login SDK. */
package com.facebook;

/**
 * How a login ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

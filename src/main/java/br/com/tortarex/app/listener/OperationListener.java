/*
 * Receives an operation's result through one of two callbacks: plain success, or success together
 * with the header error response.
 */
package br.com.tortarex.app.listener;

import br.com.tortarex.app.response.HeaderHttpResponse;

public abstract class OperationListener<TResult> {
    public abstract void onOperationSucces(TResult result);

    public abstract void onOperationSucessWithError(TResult result, HeaderHttpResponse headerHttpResponse);
}

/*
 * Callback contract: subclasses receive a typed payload on success or on error.
 */
package br.com.tortarex.app.response;

public abstract class HttpResponse<T> {
	
	public abstract void httpSucessoResponse(T response);

	public abstract void httpErroResponse(T response);

}

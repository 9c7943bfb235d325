package br.com.tortarex.app.response;

/**
 * Empty type; it declares no state or behaviour of its own.
 */
public class HeaderHttpResponse {

}

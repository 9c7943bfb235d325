/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.tortarex.app.resource;

public class LookResource
{
	
}

/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.tortarex.app.repository;

public class LookRepository
{
	
}

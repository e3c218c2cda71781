/*
 * Declares a validity check that takes a StringBuffer for error text.
 */
package com.solvirio.database;

public interface IValidatable
{
	public boolean isValid( StringBuffer error );
}

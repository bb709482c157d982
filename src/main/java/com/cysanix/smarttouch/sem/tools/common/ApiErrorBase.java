/*
 * Empty abstract class with no fields or methods, so it cannot be instantiated directly.
 */
package com.cysanix.smarttouch.sem.tools.common;

public abstract class ApiErrorBase
{
	
}

package com.cytaria.polarcommons.albala;

/**
 * An exception in the Tle3100 protocol 
 */
public final class Tle3100Exception extends Exception
{

	/** Creates a default exception */
	public Tle3100Exception()
	{
		super();
	}

	/**
	 * Creates a full informed exception
	 * @param message The exception message
	 */
	public Tle3100Exception(String message)
	{
		// The client builds every instance with a message only; the cause is logged, not attached.
		super(message);
	}
}

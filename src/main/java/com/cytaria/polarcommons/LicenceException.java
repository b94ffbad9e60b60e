package com.cytaria.polarcommons;

/**
 * Licence Exception
 *
 */
public final class LicenceException extends java.lang.Exception
{
	public static final int NONE = 0x00;
	public static final int CHECK_FAILED = 0x100;
	public static final int ERROR_IN_LIC_SYSTEM = 0x200;
	public static final int COMMUNICATION_FAILED = 0x200;
	public static final int EXPIRED = 0x300;
	public static final int RESOURCE_UNAVAIL = 0x400;
	
	private int code;
	private String detail;
	
	/**
	 * Creates a LicenceException related to the error code.
	 * 
	 * @param code error code
	 */
	public LicenceException(int code)
	{
		super();
		
		this.code = code;
		this.detail = null;
	}
	
	/**
	 * Creates a LicenceException related to the error code.
	 * 
	 * @param code error code
	 * @param detail error code from licence system
	 */
	public LicenceException(int code, String detail)
	{
		super();
		
		this.code = code;
		this.detail = detail;
	}
	
	
	// ----------------------------------------------------------------
	//	Public Interface
	// ----------------------------------------------------------------
	
	public final int getCode()
	{
		return this.code;
	}
	
	@Override
	public final String getMessage()
	{
		String message;
		
		switch (this.code)
		{
			case NONE:
			{
				message = super.getMessage();
			}	break;
			
			case ERROR_IN_LIC_SYSTEM:
			{
				message = "ERROR in Licence System.";
				if (detail != null)
				{
					message += "\n ERROR CODE = " + detail;
				}
			}	break;
			
			case EXPIRED:
			{
				message = "Error: Licence has expired !!!";
			}	break;
			
			case RESOURCE_UNAVAIL:
			{
				message = "Error: Resource not available !!!";
			}	break;
			
			case CHECK_FAILED:
			default:
			{
				message = "Licence ERROR.";
			}	break;	
		}
		
		return message;
	}
}

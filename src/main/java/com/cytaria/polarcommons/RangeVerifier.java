/*
 * Checks text against an inclusive integer range and accepts empty or sign-only input. On
 * rejection it stores a message that getErrorMessage returns.
 */
package com.cytaria.polarcommons;

final class RangeVerifier
{
	private int min;
	private int max;

	/**
	 * This message keeps the last failure's text; a later successful verify does not clear it.
	 */
	protected String errorMessage;

	// --------------------------------------------------------------------

	public RangeVerifier(int min, int max)
	{
		this.min = min;
		this.max = max;
	}

	// --------------------------------------------------------------------

	public final boolean verify(String str)
	{
		boolean result;

		// an empty field is accepted
		if (str.length() == 0)
		{
			return true;
		}

		char signCh = str.charAt(0);
		int sign = 1;

		if (signCh == '+' || signCh == '-')
		{
			str = str.substring(1);
			if (signCh == '-') sign = -1;
		}

		// A lone "+" or "-" passes, so a value still being typed is not rejected.
		if (str.length() == 0)
		{
			result = true;
		}
		else
		{
			int n = 0;

			try
			{
				n = Integer.parseInt(str) * sign;
			}
			catch (Exception e)
			{
				// Non-numeric text and values outside the int range both fail here; for example,
				// "99999999999" gives this message.
				errorMessage = "Field must contain a number";
				return false;
			}

			if (n >= this.min && n <= this.max)
			{
				result = true;
			}
			else
			{
				result = false;

				StringBuffer sb = new StringBuffer();

				sb.append("Field must contain a number in the range ");
				sb.append(this.min);
				sb.append(" : ");
				sb.append(this.max);

				errorMessage = sb.toString();
			}
		}

		return result;
	}

	public final String getErrorMessage()
	{
		return this.errorMessage;
	}
}

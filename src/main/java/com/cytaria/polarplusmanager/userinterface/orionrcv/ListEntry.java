package com.cytaria.polarplusmanager.userinterface.orionrcv;

/**
 * Helper class to display list items in a readable way.
 */
final class ListEntry
{
	// ==================================================================
	// PRIVATE MEMBERS
	// ==================================================================

	private String	text	= null;
	private boolean	active	= false;

	
	// ==================================================================
	// CONSTRUCTOR
	// ==================================================================

	public ListEntry()
	{
	}

	
	// ==================================================================
	// PUBLIC METHODS
	// ==================================================================
	
	/**
	 * Set the text of the entry.
	 * 
	 * @param text New text
	 */
	public final void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * Set the status flag of the entry.
	 * 
	 * @param active `true` for active, `false` for inactive
	 */
	public final void setActive(boolean active)
	{
		this.active = active;
	}

	// ==================================================================
	// OVERRIDDEN PUBLIC METHODS
	// ==================================================================
	
	@Override
	public final String toString()
	{
		// If text was never set, this returns null when inactive and throws when active.
		String result = text;

		if (active)
			result = result.concat(" [Active]");

		return result;
	}
}

package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.log.TraceLog;

import org.apache.log4j.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base class for all the manager actions.
 */
public abstract class BaseManagerAction extends AbstractAction implements TraceLog
{
	// Action identifier
	protected int actionId;

	// The shared trace logger, under the name the actions use.
	protected static final Logger logger = LOGGER;

	/**
	 * Default constructor.
	 */
	public BaseManagerAction()
	{
		// The shorter constructors pass null for the missing name or icon.
		this(null, null);
	}

	/**
	 * Constructor.
	 * @param actionName The action name.
	 */
	public BaseManagerAction(String actionName)
	{
		this(actionName, null);
	}

	/**
	 * Constructor.
	 * @param actionName The action name.
	 * @param icon The action icon.
	 */
	public BaseManagerAction(String actionName, Icon icon)
	{
		super(actionName, icon);
		// The tooltip always equals the name, so a null name gives a null tooltip.
		setShortDescription(actionName);
	}

	/**
	 * Set the name of the action.
	 * @param name The action name.
	 */
	public final void setName(String name)
	{
		putValue(AbstractAction.NAME, name);
	}

	/**
	 * Set a short description of the action.
	 * @param shortDescription The short description.
	 */
	public final void setShortDescription(String shortDescription)
	{
		putValue(AbstractAction.SHORT_DESCRIPTION, shortDescription);
	}

	/**
	 * Get the action identifier.
	 * @return The action identifier.
	 */
	public final Integer getActionId()
	{
		// Subclasses assign actionId after super returns. The Integer.valueOf values are unboxed
		// into the int and boxed again here.
		return new Integer(actionId);
	}
}

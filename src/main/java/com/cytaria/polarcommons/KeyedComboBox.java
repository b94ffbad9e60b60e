package com.cytaria.polarcommons;

import javax.swing.JComboBox;

/**
 * Combo box whose entries are LabeledValue pairs: the key is the text shown, the value is what
 * the program works with. Entries added with addItem are their own key and value.
 */
public final class KeyedComboBox extends JComboBox
{
	public KeyedComboBox()
	{
		super();
	}

	public final void addKeyedItem(String key, Object value)
	{
		addItem(new LabeledValue(key, value));
	}

	/** The text of the selected entry, or null when nothing is selected. */
	public final String getSelectedKey()
	{
		Object item = getSelectedItem();
		return (item != null) ? item.toString() : null;
	}

	/** The value of the selected entry, or null when nothing is selected. */
	public final Object getSelectedValue()
	{
		return valueOf(getSelectedItem());
	}

	/** Selects the first entry shown with this text; the selection stays when none is. */
	public final void selectByKey(String key)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			Object item = getItemAt(i);
			if (item != null && item.toString().equals(key))
			{
				setSelectedIndex(i);
				return;
			}
		}
	}

	/** Selects the first entry holding an equal value; the selection stays when none does. */
	public final void selectByValue(Object value)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			Object itemValue = valueOf(getItemAt(i));
			if (itemValue != null && itemValue.equals(value))
			{
				setSelectedIndex(i);
				return;
			}
		}
	}

	private static Object valueOf(Object item)
	{
		return (item instanceof LabeledValue) ? ((LabeledValue) item).getValue() : item;
	}
}

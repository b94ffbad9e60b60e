/*
 * Pairs a display label with any value; toString returns only the label, so components that render
 * items through toString show the label.
 */
package com.cytaria.polarcommons;

/**
 * Label-value pair.
 *
 */
public final class LabeledValue
{
	private String label;
	private Object value;
	
	public LabeledValue(String label, Object value)
	{
		this.label = label;
		this.value = value;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final Object getValue()
	{
		return value;
	}
	
	@Override
	public final String toString()
	{
		return label;
	}
}

/*
 * Descriptor panel with no fields: bind only stores the table and cache, reset and build do
 * nothing, and isDataValid always returns true, so validation always passes.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.Table;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

public final class NoOpPanel extends AbstractDescriptorPanel
{
public NoOpPanel(byte kind)
{
	super(kind);
}

@Override
public final void bind(Table descriptor, ServiceTableCache tableCache)
{
	this.descriptor = descriptor;
	this.cache = tableCache;
}

@Override
public final void reset()
{
}

@Override
public final boolean isDataValid()
{
	return(true);
}

@Override
public final void build()
{
}
}

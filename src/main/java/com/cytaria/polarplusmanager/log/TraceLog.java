/*
 * Shares one log4j Logger, looked up by a fixed category name, with every implementing class.
 */
package com.cytaria.polarplusmanager.log;

import org.apache.log4j.Logger;

public interface TraceLog {
    static final Logger LOGGER = org.apache.log4j.Logger.getLogger("C_POLARplus_TRAZA");
}

/*
 * Gives every implementing class one shared log4j logger named COMMON_LOG.
 */
package com.cytaria.commons.log;

import org.apache.log4j.Logger;

public interface LogHolder {

	/**
	 * 	Common application-wide logger.
	 */
	public static final Logger LOGGER = Logger.getLogger("COMMON_LOG");
}

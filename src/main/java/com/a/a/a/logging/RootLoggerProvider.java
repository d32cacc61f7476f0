/*
 * Exposes the root logger; LoggerRepository implements it by returning its root node's logger.
 */
package com.a.a.a.logging;

import com.shared.log.core.Logger;

public interface RootLoggerProvider {

	/**
	 * Returns the root logger.
	 *
	 * @return the root logger.
	 */
	Logger getRootLogger();
}

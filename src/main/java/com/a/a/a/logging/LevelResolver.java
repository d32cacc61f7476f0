package com.a.a.a.logging;

import com.shared.log.core.Level;

/**
 * Allows the finding of a level for a single logger within a collection of
 * loggers.
 */
public interface LevelResolver {

	/**
	 * Finds the level for the named logger.
	 *
	 * @param loggerName
	 *            the name of the logger to find a level for.
	 * @return the level of the logger or a parent or {@code null} if no
	 *         level is found.
	 */
	Level findLevel(String loggerName);
}

/*
 * Single shared registry of named logger nodes, answering level lookups and root-logger requests.
 * The root node is kept in its own field and, under its empty name, in the loggers table. The root
 * logger is built with the repository itself passed in.
 */
package com.a.a.a.logging;

import com.shared.log.core.Level;
import com.shared.log.core.Logger;

import java.util.Hashtable;

public enum LoggerRepository implements LevelResolver, RootLoggerProvider {
	INSTANCE;

	/**
	 * Keyed by full logger name; findLevel needs an exact match here before any walk begins.
	 */
	private Hashtable<String, LoggerNode> loggers = new Hashtable<String, LoggerNode>(43);
	private LoggerNode root;

	LoggerRepository() {
		// The root logger has an empty name and the DEBUG level.
		Logger rootLogger = new Logger("", this);
		rootLogger.setLevel(Level.DEBUG);
		root = new LoggerNode("", rootLogger);
		loggers.put("", root);
	}

	/**
	 * Finds the level of the named logger, walking up through its parents
	 * until a level is found.
	 *
	 * @param loggerName
	 *            the name of the logger for which the level should be
	 *            fetched.
	 * @return the level of the logger or of a parent, or {@code null} if no
	 *         node is registered under that name or no level is set.
	 */
	@Override
	public Level findLevel(String loggerName) {
		Level level = null;

		LoggerNode currentNode = loggers.get(loggerName);
		// Climbs from the node through its ancestors and returns the first non-null level. An
		// unknown name leaves currentNode null, so the loop never runs and null is returned.
		while (level == null && currentNode != null) {
			level = currentNode.getLogger().getLevel();
			currentNode = currentNode.getParent();
		}

		return level;
	}

	@Override
	public Logger getRootLogger() {
		return root.getLogger();
	}
}

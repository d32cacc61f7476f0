/*
 * A named logger. Its level is null until set; the repository it belongs to resolves the level it
 * inherits.
 */
package com.shared.log.core;

import com.a.a.a.logging.LevelResolver;

public class Logger {
	private final String name;
	private final LevelResolver repository;
	private Level level = null;

	public Logger(String name, LevelResolver repository) {
		this.name = name;
		this.repository = repository;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}
}

/*
 * Logging levels; a logger without its own level takes its parent's.
 */
package com.shared.log.core;

public enum Level {
	DEBUG
}

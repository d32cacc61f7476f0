/*
 * Pairs a logger with its name and a parent link so that nodes form a tree, and
 * LoggerRepository.findLevel climbs the parent links to inherit a level.
 */
package com.a.a.a.logging;

import com.shared.log.core.Logger;

import java.util.Hashtable;

/**
 * A node intended to be used as part of a tree. Has references to any parent
 * and to child nodes.
 */
public class LoggerNode extends NamedNode {

	/**
	 * Null marks a node with no parent, which is where an upward level search stops.
	 */
	private LoggerNode parent = null;
	private Hashtable<String, LoggerNode> children = new Hashtable<String, LoggerNode>(17);
	private Logger logger;

	/**
	 * Constructs a new logger node.
	 *
	 * @param name the name of the logger accessed from this node.
	 * @param logger the logger for this node, can be the root logger.
	 */
	public LoggerNode(final String name, final Logger logger) {
		super();
		this.name = name;
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public LoggerNode getParent() {
		return parent;
	}
}

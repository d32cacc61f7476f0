/*
 * Abstract base holding a protected name that subclasses assign directly.
 */
package com.a.a.a.logging;

/**
 * Common base for {@link LoggerNode}s. This class holds a node name.
 */
public abstract class NamedNode {

	protected String name;

	protected NamedNode() {
	}
}

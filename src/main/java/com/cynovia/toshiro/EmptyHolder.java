/*
 * Declares a final class with no members, fields or methods.
 */
package com.cynovia.toshiro;

public final class EmptyHolder
{
}

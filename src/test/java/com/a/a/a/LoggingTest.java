/*
 * Checks the logging library through LoggerRepository.INSTANCE and NameTrimmer: the root logger is
 * at DEBUG, the empty name resolves to that level, an unknown name resolves to null, and
 * shortenName keeps the last segments.
 */
package com.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.a.a.a.c.naming.NameTrimmer;
import com.a.a.a.logging.LoggerRepository;
import com.shared.log.core.Level;

import org.junit.Test;

/**
 * The small logging library: the root logger's level, level lookup, and name shortening.
 */
public class LoggingTest {

	@Test
	public void rootLoggerIsAtDebugAndUnknownNamesHaveNoLevel() {
		assertEquals(Level.DEBUG, LoggerRepository.INSTANCE.getRootLogger().getLevel());
		assertEquals(Level.DEBUG, LoggerRepository.INSTANCE.findLevel(""));
		assertNull(LoggerRepository.INSTANCE.findLevel("com.example.Unknown"));
	}

	@Test
	public void shortenNameKeepsTheLastSegments() {
		assertEquals("c.D", NameTrimmer.shortenName("a.b.c.D", 2));
		assertEquals("a.B", NameTrimmer.shortenName("a.B", 3));
		assertEquals("Plain", NameTrimmer.shortenName("Plain", 2));
		// A count of 0 keeps the whole name.
		assertEquals("a.b.C", NameTrimmer.shortenName("a.b.C", 0));
	}
}

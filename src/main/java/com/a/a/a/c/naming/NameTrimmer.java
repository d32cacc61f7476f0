/*
 * Trims a dot-separated name down to its last few segments, using a static method on an enum with
 * no constants.
 */
package com.a.a.a.c.naming;

public enum NameTrimmer {
  ;

  // Returns the last numOfSegments dot-separated segments of the name.
  public static String shortenName(String className, int numOfSegments) {
    int currentNumOfSegments = 0;

    int lastPeriodPos = className.lastIndexOf('.');

    if (lastPeriodPos != -1) {
      currentNumOfSegments += 1;
    }

    while ((currentNumOfSegments < numOfSegments) && (lastPeriodPos > -1)) {
      lastPeriodPos--;
      lastPeriodPos = className.lastIndexOf('.', lastPeriodPos);
      if (lastPeriodPos != -1) {
        currentNumOfSegments++;
      }
    }

    // Example: "a.b.c.D" with 2 stops at the dot at index 3 and returns "c.D". A name with no dot,
    // with fewer dots than requested, or with a count of 0 comes back whole.
    if (lastPeriodPos > -1 && currentNumOfSegments <= numOfSegments) {
      className = className.substring(lastPeriodPos + 1);
    }

    return className;
  }
}

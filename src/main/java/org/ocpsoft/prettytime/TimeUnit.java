/*
 * Declares a time unit by how many milliseconds one of it spans.
 */
package org.ocpsoft.prettytime;

public abstract interface TimeUnit {

  public abstract long getMillisPerUnit();
}

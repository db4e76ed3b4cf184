/*
 * Base time unit holding a quantity and milliseconds per unit, 0 and 1 by default, with subclasses
 * giving the name that toString returns. Equality and hashing use both numbers and the exact
 * class.
 */
package org.ocpsoft.prettytime.units;

public abstract class AbstractTimeUnit
  implements org.ocpsoft.prettytime.TimeUnit
{
  private long quantity = 0L;
  private long millisPerUnit = 1L;
  
  public void setQuantity(long quantity)
  {
    this.quantity = quantity;
  }
  
  public long getMillisPerUnit()
  {
    return millisPerUnit;
  }
  
  public void setMillisPerUnit(long millisPerUnit)
  {
    this.millisPerUnit = millisPerUnit;
  }
  
  protected abstract String getName();
  
  public String toString()
  {
    return getName();
  }
  
  public int hashCode()
  {
    int result = 1;
    // Each long is folded into an int by XOR of its high and low 32 bits before mixing in.
    result = 31 * result + (int)(quantity ^ quantity >>> 32);
    result = 31 * result + (int)(millisPerUnit ^ millisPerUnit >>> 32);
    return result;
  }
  
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison, so two different subclasses with equal numbers are never equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    AbstractTimeUnit other = (AbstractTimeUnit)obj;
    if (quantity != other.quantity) {
      return false;
    }
    if (millisPerUnit != other.millisPerUnit) {
      return false;
    }
    return true;
  }
}

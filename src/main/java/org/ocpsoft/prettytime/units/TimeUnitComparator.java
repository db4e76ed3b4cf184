package org.ocpsoft.prettytime.units;

import org.ocpsoft.prettytime.TimeUnit;

import java.io.Serializable;
import java.util.Comparator;

public class TimeUnitComparator implements Comparator, Serializable
{
   // Orders units by their length in milliseconds, shortest first
   public int a(final TimeUnit o1, final TimeUnit o2)
   {
      // Uses < and > rather than subtracting, so a long difference never has to be squeezed into
      // an int.
      if (o1.getMillisPerUnit() < o2.getMillisPerUnit())
      {
         return -1;
      }
      else if (o1.getMillisPerUnit() > o2.getMillisPerUnit())
      {
         return 1;
      }
      else
         return 0;
   }

   @Override
   public int compare(final Object o1, final Object o2)
   {
      // Throws ClassCastException if either element is not a TimeUnit.
      return a((TimeUnit) o1, (TimeUnit) o2);
   }
}

package org.ocpsoft.prettytime.units;

import d.a.a.a_2;

import java.io.Serializable;
import java.util.Comparator;

public class TimeUnitComparator implements Comparator, Serializable
{
   // Orders units by their length in milliseconds, shortest first
   public int a(final a_2 o1, final a_2 o2)
   {
      // Uses < and > rather than subtracting, so a long difference never has to be squeezed into
      // an int.
      if (o1.a() < o2.a())
      {
         return -1;
      }
      else if (o1.a() > o2.a())
      {
         return 1;
      }
      else
         return 0;
   }

   @Override
   public int compare(final Object o1, final Object o2)
   {
      // Throws ClassCastException if either element is not an a_2.
      return a((a_2) o1, (a_2) o2);
   }
}

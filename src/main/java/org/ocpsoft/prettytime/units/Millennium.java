package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Millennium extends a_2 implements d.a.a.a_2
{
   public Millennium()
   {
      // 31556926000000 is 1000 × 31556926000; it will not compile without the l suffix.
      b(31556926000000l);
   }

   @Override
   protected String b()
   {
      return "Millennium";
   }
}

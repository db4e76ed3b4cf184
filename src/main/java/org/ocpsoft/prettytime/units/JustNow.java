package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class JustNow extends a_2 implements d.a.a.a_2
{
   public JustNow()
   {
      // The l suffix makes this the long 60,000. It goes to a, not b.
      a(60 * 1000l);
   }

   @Override
   protected String b()
   {
      return "JustNow";
   }
}

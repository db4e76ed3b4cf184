package org.ocpsoft.prettytime.units;

import d.a.a.c.a_2;

public class Century extends a_2 implements d.a.a.a_2
{
   public Century()
   {
      // 3155692597470 is exactly ten times the Decade value 315569259747.
      b(3155692597470l);
   }

   @Override
   protected String b()
   {
      return "Century";
   }
}

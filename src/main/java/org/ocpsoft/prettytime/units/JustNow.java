package org.ocpsoft.prettytime.units;

public class JustNow extends AbstractTimeUnit implements org.ocpsoft.prettytime.TimeUnit
{
   public JustNow()
   {
      // The l suffix makes this the long 60,000. It goes to setQuantity, not setMillisPerUnit.
      setQuantity(60 * 1000l);
   }

   @Override
   protected String getName()
   {
      return "JustNow";
   }
}

/*
 * Implements RAND, which returns a double from a new Random seeded either with the optional
 * argument or with the current time in milliseconds.
 */
package CyvaRix;

import java.sql.Types;
import java.util.Random;

public class RandomFunction extends BaseFunction {
   public RandomFunction() {
      super("RAND", Types.DOUBLE, 0, 1);
   }

   @Override
   public Object evaluate(EvalContext dc, Object[] args) throws Exception {
      this.checkArgs(args);
      return args.length == 0 ? this.randomNow() : this.randomFrom(ValueConverter.toInt(args[0], 0));
   }

   @Override
   public boolean isVolatile() {
      return false;
   }

   private double randomNow() {
      // Every call builds a new Random, so calls in the same millisecond, or calls with the same
      // seed argument, return the same value.
      return this.randomFrom(System.currentTimeMillis());
   }

   private double randomFrom(long seed) {
      return (new Random(seed)).nextDouble();
   }
}

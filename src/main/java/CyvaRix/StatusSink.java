/*
 * Status receiver: reset, report coded descriptions, set state, count.
 */
package CyvaRix;

public interface StatusSink
{
   public void reset();

   public void report(int code,String description);

   public void setState(int newState);

   public int getCount();
}

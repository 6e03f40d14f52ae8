/*
 * Batch listener that gathers results: each collect call copies the arguments' parameters into a
 * newly created item and appends it to results, while collectAll leaves results unchanged.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Vector;

class ResultCollector implements BatchListener
{
   private Vector<RfcIterator> results=new Vector<RfcIterator>();

   public Vector<RfcIterator> getResults()
   {
      return results;
   }

   @Override
   public void collect(FunctionArguments args) throws ConversionException
   {
      RfcIterator i=args.createItem();
      StringUtil.copyItem(args.getParameters(),i,false);
      results.add(i);
   }

   @Override
   public void collectAll(ArrayList<RfcIterator> items) throws ConversionException
   {

   }
}

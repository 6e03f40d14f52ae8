/*
 * Adapts an ExecutionContext to FunctionArguments. The context's argument, pushed and aux data are
 * wrapped as items, and the pushed and aux items are marked writable. The call and execute
 * overloads check their inputs, then forward to context.call with the input data, a ReaderAdapter
 * around the handler, and output and aux data. Rows written to the pushed item reach the context's
 * callback through commitRow. Queries run through context.query under the current operation name,
 * and variable access passes straight to the context.
 */
package CyvaRix;

import java.util.Vector;

public class OperationArguments implements FunctionArguments
{
   /**
    * Receives each committed row; commitRow refuses to run while it is null.
    */
   private Callback callback = null;
   private ExecutionContext context = null;
   /**
    * Parameters of the call. It is left null when the context has none, in which case getValue,
    * getValueAt and count throw NullPointerException and getParameters returns null.
    */
   private ItemWrapper argumentItem=null;
   private ItemWrapper auxItem = null;
   /**
    * Row under construction: setOutput and addParameter write to it, and commitRow hands it on.
    */
   private ItemWrapper pushedItem=null;

   /**
    * Each wrapper is created only when the context supplies the matching data; argumentItem is not
    * set writable, unlike the other two.
    */
   public OperationArguments(ExecutionContext ctx)
   {
      context=ctx;

      ItemData ido=ctx.getPushedData();

      if (ido!=null)
      {
         pushedItem=new ItemWrapper(ido);
         pushedItem.setWritable(true);
      }

      ido=ctx.getArgumentData();

      if (ido!=null)
      {
         argumentItem=new ItemWrapper(ido);
      }

      ido=ctx.getAuxData();

      if (ido!=null)
      {
         auxItem=new ItemWrapper(ido);
         auxItem.setWritable(true);
      }

      callback = ctx.getCallback();
   }

   /**
    * pushed and aux must be non-null, since both are set writable here.
    */
   public OperationArguments(ExecutionContext ctx,ItemWrapper arguments,ItemWrapper pushed,ItemWrapper aux,Callback cb)
   {
      context = ctx;
      pushedItem = pushed;
      pushedItem.setWritable(true);
      argumentItem = arguments;
      auxItem=aux;
      auxItem.setWritable(true);
      callback = cb;
   }

   /**
    * Only the name is passed; no input, output or aux data goes with it.
    */
   @Override
   public void call(String name) throws ConversionException
   {
      if (name==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      context.call(name,null,null,null,null);
   }

   @Override
   public void call(Operation op) throws ConversionException
   {
      if (op==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      context.call(op,null,null,null,null);
   }

   @Override
   public void call(Operation op,RfcIterator input) throws ConversionException
   {
      call(null,op,input);
   }

   /**
    * Either name or op is needed, and name wins when both are set. A null input becomes an empty
    * item, and an input that is not an ItemWrapper is rejected, since only its ItemData can be
    * passed on.
    */
   public void call(String name,Operation op,RfcIterator input) throws ConversionException
   {
      if (name==null&&op==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      if (input==null)
         input=new ItemWrapper(new ItemData());

      if (input instanceof ItemWrapper)
      {
         ItemWrapper i=(ItemWrapper)input;

         if (name!=null)
            context.call(name,i.getData(),null,null,null);
         else
            context.call(op,i.getData(),null,null,null);
      }
      else
      {
         throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
      }
   }

   /**
    * Routes through the four-argument call with a null name, so op must be non-null.
    */
   @Override
   public void execute(Operation op,RfcIterator input,ReaderHandler callback) throws ConversionException
   {
      call(null,op,input,callback);
   }

   /**
    * Same checks as the three-argument form, adding the ReaderHandler wrapped in a ReaderAdapter.
    */
   public void call(String name,Operation op,RfcIterator input,ReaderHandler callback) throws ConversionException
   {
      if (name==null&&op==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      if (input==null)
         input=new ItemWrapper(new ItemData());
      if (input instanceof ItemWrapper)
      {
         ItemWrapper i=(ItemWrapper)input;
         ReaderAdapter cb=new ReaderAdapter(callback);

         if (name!=null)
            context.call(name,i.getData(),cb,null,null);
         else
            context.call(op,i.getData(),cb,null,null);
      }
      else
      {
         throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
      }
   }

   public void call(Operation op,RfcIterator input,ReaderHandler callback,RfcIterator output) throws ConversionException
   {
      call(null,op,input,callback,output);
   }

   /**
    * A null output becomes an empty writable item. An output never set writable is refused, so an
    * input item cannot be written to as another operation's output.
    */
   public void call(String name,Operation op,RfcIterator input,ReaderHandler callback,RfcIterator output) throws ConversionException
   {
      if (name==null&&op==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      if (input==null)
         input=new ItemWrapper(new ItemData());

      if (output==null)
      {
         output=new ItemWrapper(new ItemData());
         ((ItemWrapper)output).setWritable(true);
      }

      if (input instanceof ItemWrapper)
      {
         ItemWrapper i=(ItemWrapper)input;

         if (output instanceof ItemWrapper)
         {
            ItemWrapper o=(ItemWrapper)output;

            if (o.isWritable())
            {
               ReaderAdapter cb=new ReaderAdapter(callback);

               if (name!=null)
                  context.call(name,i.getData(),cb,o.getData(),null);
               else
                  context.call(op,i.getData(),cb,o.getData(),null);
            }
            else
            {
               throw new ConversionException("rsb:call","Input item cannot be used as an output item for another operation.");
            }
         }
         else
         {
            throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
         }
      }
      else
      {
         throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
      }
   }

   @Override
   public void call(String name,RfcIterator input,ReaderHandler callback,RfcIterator output,RfcIterator aux) throws ConversionException
   {
      call(name,null,input,callback,output,aux);
   }

   /**
    * Requires a name, so dispatch goes by name. Null input, output and aux are replaced by empty
    * items, the last two writable. Output and aux must both be writable, and all three must be
    * ItemWrapper instances.
    */
   public void call(String name,Operation op,RfcIterator input,ReaderHandler callback,RfcIterator output,RfcIterator aux) throws ConversionException
   {
      if (name==null)
         throw new ConversionException("rsb:call","The operation must be specified.");

      if (input==null)
         input=new ItemWrapper(new ItemData());

      if (output==null)
      {
         output=new ItemWrapper(new ItemData());
         ((ItemWrapper)output).setWritable(true);
      }

      if (aux==null)
      {
         aux=new ItemWrapper(new ItemData());
         ((ItemWrapper)aux).setWritable(true);
      }

      if (input instanceof ItemWrapper)
      {
         ItemWrapper i=(ItemWrapper)input;

         if (output instanceof ItemWrapper)
         {
            ItemWrapper o = (ItemWrapper) output;

            if (aux instanceof ItemWrapper)
            {
               ItemWrapper x = (ItemWrapper)aux;

               if (o.isWritable())
               {
                  if (x.isWritable())
                  {
                     ReaderAdapter cb=new ReaderAdapter(callback);

                     if (name != null)
                        context.call(name, i.getData(), cb, o.getData(), x.getData());
                     else
                        context.call(op, i.getData(), cb, o.getData(), x.getData());
                  }
                  else
                  {
                     throw new ConversionException("rsb:call", "Input item cannot be used as an output item for another operation.");
                  }
               }
               else
               {
                  throw new ConversionException("rsb:call", "Input item cannot be used as an output item for another operation.");
               }
            }
            else
            {
               throw new ConversionException("rsb:call", "The input item used with the call is not a valid Tessel item.");
            }
         }
         else
         {
            throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
         }
      }
      else
      {
         throw new ConversionException("rsb:call","The input item used with the call is not a valid Tessel item.");
      }
   }

   /**
    * Removes from the row being built, not from the arguments.
    */
   @Override
   public void removeValue(String name) throws ConversionException
   {
      pushedItem.remove(name);
   }

   /**
    * New items are writable, so they can serve as output or aux in the call overloads.
    */
   @Override
   public RfcIterator createItem()
   {
      ItemData ido=new ItemData();

      ItemWrapper o = new ItemWrapper(ido);
      o.setWritable(true);

      return o;
   }

   public ExecutionContext getContext()
   {
      return context;
   }

   @Override
   public RfcIterator[] query(String query,RfcIterator input) throws ConversionException
   {
      // The request is named after the top of nameStack, read with peek so the stack is left
      // unchanged.
      return runQuery(new OperationRequest(context,(String)context.nameStack.peek(),query),input,null);
   }

   @Override
   public RfcIterator[] query(String query,RfcIterator input,RfcIterator aux) throws ConversionException
   {
      return runQuery(new OperationRequest(context,(String)context.nameStack.peek(),query),input,aux);
   }

   @Override
   public String getValue(String key) throws ConversionException
   {
      return argumentItem.getValue(key);
   }

   @Override
   public String getValueAt(String name,int index) throws ConversionException
   {
      return argumentItem.getValueAt(name,index);
   }

   @Override
   public int count(String name) throws ConversionException
   {
      return argumentItem.count(name);
   }

   @Override
   public RfcIterator getParameters()
   {
      return argumentItem;
   }

   @Override
   public RfcIterator getAux()
   {
      return auxItem;
   }

   /**
    * Output here is the pushed row, the same item that setOutput and commitRow use.
    */
   @Override
   public RfcIterator getOutput()
   {
      return pushedItem;
   }

   /**
    * Needs a callback. When copyOnPush is set, the handler gets ItemData.copy of the row instead
    * of the row itself. The finally block runs removeValue("*") even when handle throws.
    */
   @Override
   public void commitRow() throws ConversionException
   {
      if (callback==null)
         throw new ConversionException("rsb:push","Callback can't be null.");
      try
      {
         ItemData ido = pushedItem.getData();
         if (context.settings.copyOnPush)
            ido = ItemData.copy(ido, true);
         callback.handle(context, ido);
      }
      finally
      {
         this.removeValue("*");
      }
   }

   /**
    * Writes rss:title and rss:description and commits them at once as one row.
    */
   @Override
   public void addParameter(String title,String description) throws ConversionException
   {
      pushedItem.set("rss:title",title);
      pushedItem.set("rss:description",description);
      commitRow();
   }

   @Override
   public void setOutput(String name,String value) throws ConversionException
   {
      pushedItem.set(name,value);
   }

   @Override
   public Object getObject(String name)
   {
      return context.getVariable(name);
   }

   @Override
   public Object resolveVariable(String name) throws ConversionException
   {
      return context.resolveVariable(name);
   }

   @Override
   public void setVariable(String name,Object value) throws ConversionException
   {
      context.setVariable(name,value);
   }

   @Override
   public RfcIterator[] query(Operation operation,RfcIterator input) throws ConversionException
   {
      return runQuery(new OperationRequest(context,(String)context.nameStack.peek(),operation),input,null);
   }

   /**
    * Input and aux must be ItemWrapper instances or the casts throw ClassCastException. This
    * instance's own aux data, when present, is passed as the fourth argument. Each returned
    * ItemData is wrapped, and an empty result gives an empty array.
    */
   private RfcIterator[] runQuery(OperationRequest req,RfcIterator input,RfcIterator aux) throws ConversionException
   {
      ItemData parent=null,subject=null,auxInput=null;

      if (input!=null)
         parent=((ItemWrapper)input).getData();
      if (aux!=null)
         subject=((ItemWrapper)aux).getData();
      if (auxItem!=null)
         auxInput=auxItem.getData();

      Vector l=context.query(req,parent,subject,auxInput);
      RfcIterator[] ra=new RfcIterator[l.size()];

      for (int nb=0;nb<l.size();nb++)
         ra[nb]=new ItemWrapper((ItemData)l.get(nb));

      return ra;
   }

   @Override
   public RfcResultSet openCursor(Operation op,RfcIterator input) throws ConversionException
   {
      return new RfcCursor(this,op,input);
   }

   @Override
   public String getConnectionString()
   {
      return context.getConnectionString();
   }
}

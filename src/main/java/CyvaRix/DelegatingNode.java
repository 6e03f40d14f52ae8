package CyvaRix;

/** The <tt>DelegatingNode</tt> class implements a node delegating to an internal node.
 */
public final class DelegatingNode extends BaseNode
{
   /** The delegate. */
   private final Node delegate;

   public DelegatingNode(final Node delegate)
   {
      this.delegate = delegate;
   }

   public Node getDelegate()
   {
      return delegate;
   }

   @Override
   public boolean isEmpty()
   {
      return false;
   }

   @Override
   public Metadata getMetadata()
   {
      return Metadata.getDefault();
   }

   @Override
   public Object clone()
   {
      return new DelegatingNode((Node)delegate.clone());
   }

   @Override
   protected void copyFrom(final BaseNode source)
   {
   }
}

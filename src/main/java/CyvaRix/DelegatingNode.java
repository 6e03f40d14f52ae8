/*
 * Expression node that wraps a QueryStatement. It never reports empty, uses default metadata, and
 * clones by wrapping delegate.clone(), so copyFrom copies nothing and plays no part in cloning.
 */
package CyvaRix;

/** The <tt>DelegatingNode</tt> class implements a node delegating to an internal node.
 */
public final class DelegatingNode extends Expression
{
   /** The delegate. */
   private final QueryStatement delegate;

   public DelegatingNode(final QueryStatement delegate)
   {
      this.delegate = delegate;
   }

   public QueryStatement getDelegate()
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
      return new DelegatingNode((QueryStatement)delegate.clone());
   }

   @Override
   protected void copyFrom(final Expression source)
   {
   }
}

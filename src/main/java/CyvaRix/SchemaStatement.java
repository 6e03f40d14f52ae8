/*
 * Parsed statement naming a schema with an optional IF EXISTS. It holds only the parsed flag and
 * name, execution does nothing, and cloning copies both through copyFrom.
 */
package CyvaRix;

public class SchemaStatement extends Statement
{
   private boolean ifExists  =false;
   private String schemaName ="";

   public SchemaStatement(ParserContext c)
   {
      super(c);
   }

   /**
    * The first token is consumed without a check, SCHEMA must follow, and IF EXISTS is optional;
    * the next token becomes the name. For X SCHEMA IF EXISTS sales, ifExists is true and
    * schemaName is sales.
    */
   public SchemaStatement(TokenReader s,ParserContext c) throws Exception
   {
     super(c);

     Token t;

     s.next();
     s.expect("SCHEMA");
     t = s.peek();

     if (t.matches("IF"))
     {
       s.next();
       s.expect("EXISTS");

       ifExists = true;
       t        = s.peek();
     }

     if (t.isEnd())
     {
       throw s.error(Messages.format("Expected schema name but statement ended prematurely."));
     }

     schemaName = t.value;
     s.next();
   }

   public boolean isIfExists()
   {
     return ifExists;
   }

   public String getSchemaName()
   {
     return schemaName;
   }

   @Override
   public void execute(Engine e) throws Exception
   {
   }

   @Override
   public Object clone()
   {
      SchemaStatement s = new SchemaStatement(null);
      s.copyFrom(this);

      return s;
   }

   @Override
   protected void copyFrom(Statement eb)
   {
      super.copyFrom(eb);

      SchemaStatement source = (SchemaStatement) eb;
      this.ifExists          = source.ifExists;
      this.schemaName        = source.schemaName;
   }
}

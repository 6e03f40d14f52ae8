/*
 * MERGE_UPDATE message carrying the column list of expressions given at construction.
 */
package CyvaRix;

public class MergeUpdateMessage extends Message
{
  private ColumnList<Expression> items;

  public MergeUpdateMessage(ColumnList<Expression> items)
  {
    super(MessageType.MERGE_UPDATE);
    this.items = items;
  }

  public ColumnList<Expression> getItems()
  {
    return items;
  }
}

package CyvaRix;

/** The query a source is offered and the metadata of its tables. */
public class QueryContext {
  private final QueryNode node;
  private final MetadataSource metadata;

  public QueryContext(QueryNode node, MetadataSource metadata) {
    this.node = node;
    this.metadata = metadata;
  }

  public SelectStatement getSelect() {
    return node.getSelect();
  }

  public Statement getTable() {
    return node.getSelect();
  }

  public MetadataSource getMetadata() {
    return metadata;
  }
}

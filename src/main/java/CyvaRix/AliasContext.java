package CyvaRix;

/** The clause an alias of the select list is replaced in. */
public enum AliasContext {
  GROUPBY,
  ORDERBY,
  HAVING
}

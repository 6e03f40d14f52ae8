package CyvaRix;

/** The clause of a query a part stands in, as the pushdown analysis reports it. */
public enum ClauseType {
  None,
  Where,
  Join,
  Grouping,
  Having,
  OrderBy,
  Limit,
  Offset,
  SubSelect,
  Union,
  SelectListItem,
  Full,
  NoTableSelectListItem
}

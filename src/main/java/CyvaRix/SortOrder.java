package CyvaRix;

public enum SortOrder {
  Asc,
  Desc
}

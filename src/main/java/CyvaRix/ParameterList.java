package CyvaRix;

/** The parameters a statement is run with, named by position (1, 2, ...). */
public class ParameterList extends ColumnList<ParamValue> {

  public static ParameterList of(Object[] values) {
    ParameterList list = new ParameterList();
    for (int i = 0; values != null && i < values.length; i++)
      list.add(new ParamValue(Integer.toString(i + 1), values[i]));
    return list;
  }
}

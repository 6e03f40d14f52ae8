package CyvaRix;

/** A column definition of ALTER TABLE ... ADD COLUMN: name type[(length[, scale])]. */
public final class ColumnSpec {
  public final String name;
  public final String dataType;
  public final int length;
  public final int scale;

  public ColumnSpec(String name, String dataType, int length, int scale) {
    this.name = name;
    this.dataType = dataType;
    this.length = length;
    this.scale = scale;
  }

  public String getName() {
    return name;
  }
}

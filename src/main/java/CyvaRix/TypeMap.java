package CyvaRix;

/** The SQL types of a target database: which JDBC type a value of a given type is written as. */
public interface TypeMap {
  /** The JDBC type the target stores values of {@code sqlType} as; the type itself when it has it. */
  default int mapType(int sqlType) {
    return sqlType;
  }
}

package CyvaRix;

// The standard SQL types: every JDBC type is written as itself.
public class SqlTypeMap implements TypeMap {
}

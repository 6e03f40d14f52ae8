/*
 * Holds one name and an arbitrary value as two public mutable fields.
 */
package CyvaRix;

final class NamedValue
{
    public String name;
    public Object value;
}

/*
 * Reports whether a string value exists and returns it, given a fallback.
 */
package CyvaRix;

abstract class StringValueSource {

    public abstract boolean hasValue() throws Exception;

    public abstract String getValue(String defaultValue) throws Exception;
}

package CyvaRix;

/** A boolean node: what WHERE, HAVING and ON hold. */
public abstract class Condition extends Expression {
}

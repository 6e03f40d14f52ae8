package CyvaRix;

/** What a statement is checked against before it runs (metadata, session). */
public interface ValidationContext {
}

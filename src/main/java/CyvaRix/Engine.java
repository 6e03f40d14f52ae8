package CyvaRix;

/** The engine that runs parsed statements. */
public interface Engine {
}

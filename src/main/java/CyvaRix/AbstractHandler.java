package CyvaRix;

// The base of the handlers; it holds nothing of its own.
abstract class AbstractHandler {
}

/*
 * An empty subclass of AlgorithmSpec with package access.
 */
package CyvaRix;

class HashSpecBase extends AlgorithmSpec {
}

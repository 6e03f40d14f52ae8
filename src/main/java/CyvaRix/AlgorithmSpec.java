package CyvaRix;

// The root of the algorithm descriptions (HashSpecBase)
abstract class AlgorithmSpec {
}

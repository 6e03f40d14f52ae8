/*
 * Defines a ranking that maps an expression to an integer score.
 */
package CyvaRix;

public interface Ranker<T extends Expression> {

    int rank(T item);

}

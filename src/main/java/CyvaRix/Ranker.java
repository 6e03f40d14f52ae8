package CyvaRix;

public interface Ranker<T extends RankedItem> {

    int rank(T item);

}

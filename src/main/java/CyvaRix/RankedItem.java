package CyvaRix;

/** What a Ranker ranks: the nodes of a statement. */
public interface RankedItem {
}

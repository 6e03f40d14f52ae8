package CyvaRix;

// A listener of TextTransformAdapter: it is handed one, and nothing is forwarded to it.
public interface TextTransformListener {
}

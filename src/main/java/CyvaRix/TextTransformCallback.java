package CyvaRix;

// The events of TextTransformAdapter: its service raises none.
public interface TextTransformCallback {
}

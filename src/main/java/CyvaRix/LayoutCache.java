package CyvaRix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The stream read layouts a connection has already asked SAP for ("sapstreamlayouts" in its state), by table
// and column list, so that the next read of the same columns needs no metadata call.
class LayoutCache {
    final Map<String, Layout> layouts = new ConcurrentHashMap<>();
}

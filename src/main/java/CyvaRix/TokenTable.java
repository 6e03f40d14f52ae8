package CyvaRix;

import java.util.HashMap;

// Tokens by their text, numbered in the order they were added.
class TokenTable extends HashMap<String, Integer> {
    public int add(String token) {
        return computeIfAbsent(token, t -> size());
    }
}

package CyvaRix;

import java.util.ArrayList;

// The pieces ComponentBase.split cuts a text into.
public class TokenList extends ArrayList<String> {
}

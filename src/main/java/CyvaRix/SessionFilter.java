package CyvaRix;

/**
 * Node that holds filter names, a session id, selectors and session filters.
 */
class SessionFilter extends AmqpValue {
    /**
     * Creates an empty session filter node.
     */
    public SessionFilter() {
        // The descriptor and type are set here, so even a node with no elements added carries
        // them.
        setDescriptor(createULong(40L));
        setType(192);
    }

    /**
     * Adds a filter name at the first position.
     * 
     * @param name The name of the filter.
     */
    public void addFilter(String name) {
        // Positions are fixed: name at 0, session ID at 1, and selector or session filter at 7.
        setElement(createString(name), 0);
    }

    /**
     * Adds a session ID at the second position.
     * 
     * @param id The session ID.
     */
    public void addSessionId(long id) {
        setElement(createUInt(id), 1);
    }

    /**
     * Adds a selector node.
     * 
     * @param selector The selector.
     */
    public void addSelector(String selector) {
        // addSessionFilter writes the same position 7.
        setElement(buildSelector(selector), 7);
    }

    /**
     * Adds a session filter node.
     * 
     * @param filter The filter to add to the session.
     */
    public void addSessionFilter(String filter) {
        setElement(buildSessionFilter(filter), 7);
    }

    /**
     * Builds the selector node to use.
     * 
     * @param selector The selector.
     * @return The generated node.
     */
    private AmqpValue buildSelector(String selector) {
        AmqpValue selectorNode = new AmqpValue();
        selectorNode.setType(193);
        // The key symbol sits at 0 and its value at 1.
        selectorNode.setElement(createSymbol("selector"), 0);
        AmqpValue selectorValue = createString(selector);
        // The descriptor goes on the string value, not on the node that holds the key.
        selectorValue.setDescriptor(createULong(77567109365764L));
        selectorNode.setElement(selectorValue, 1);
        return selectorNode;
    }

    /**
     * Builds the session filter node. The text "null" produces a null value.
     * 
     * @param filter The filter to add to the session.
     * @return A generated node.
     */
    private AmqpValue buildSessionFilter(String filter) {
        AmqpValue node = new AmqpValue();
        node.setType(193);
        node.setElement(createSymbol("com.microsoft:session-filter"), 0);

        // Only the exact text "null" maps to a null value. Any other text is sent as a string.
        if (Strings.isEqual(filter, "null")) {
            node.setElement(createNull(), 1);
        } else {
            node.setElement(createString(filter), 1);
        }

        return node;
    }
}

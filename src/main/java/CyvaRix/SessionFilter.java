package CyvaRix;

/**
 * Node that holds filter names, a session id, selectors and session filters.
 */
class SessionFilter extends FilterNode {
    /**
     * Creates an empty session filter node.
     */
    public SessionFilter() {
        setValue(longNode(40L));
        setType(192);
    }

    /**
     * Adds a filter name at the first position.
     * 
     * @param name The name of the filter.
     */
    public void addFilter(String name) {
        addChild(textNode(name), 0);
    }

    /**
     * Adds a session ID at the second position.
     * 
     * @param id The session ID.
     */
    public void addSessionId(long id) {
        addChild(sessionIdNode(id), 1);
    }

    /**
     * Adds a selector node.
     * 
     * @param selector The selector.
     */
    public void addSelector(String selector) {
        addChild(buildSelector(selector), 7);
    }

    /**
     * Adds a session filter node.
     * 
     * @param filter The filter to add to the session.
     */
    public void addSessionFilter(String filter) {
        addChild(buildSessionFilter(filter), 7);
    }

    /**
     * Builds the selector node to use.
     * 
     * @param selector The selector.
     * @return The generated node.
     */
    private FilterNode buildSelector(String selector) {
        FilterNode selectorNode = new FilterNode();
        selectorNode.setType(193);
        selectorNode.addChild(keyNode("selector"), 0);
        FilterNode selectorValue = textNode(selector);
        selectorValue.setValue(longNode(77567109365764L));
        selectorNode.addChild(selectorValue, 1);
        return selectorNode;
    }

    /**
     * Builds the session filter node. The text "null" produces a null value.
     * 
     * @param filter The filter to add to the session.
     * @return A generated node.
     */
    private FilterNode buildSessionFilter(String filter) {
        FilterNode node = new FilterNode();
        node.setType(193);
        node.addChild(keyNode("com.microsoft:session-filter"), 0);

        if (Strings.isEqual(filter, "null")) {
            node.addChild(nullNode(), 1);
        } else {
            node.addChild(textNode(filter), 1);
        }

        return node;
    }
}

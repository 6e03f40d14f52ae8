package CyvaRix;

// An item of a NodeList: the "entry" element that stands for it in the tree.
interface ListEntry {
    TreeNode getNode();
}

/*
 * Declares a package-private subclass of BaseTableSource that adds no members of its own.
 */
package CyvaRix;

class SapBaseAdapter extends BaseTableSource {
}

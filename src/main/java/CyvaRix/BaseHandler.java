/*
 * Declares a package-level subclass of AbstractHandler that adds no members of its own.
 */
package CyvaRix;

class BaseHandler extends AbstractHandler
{
}

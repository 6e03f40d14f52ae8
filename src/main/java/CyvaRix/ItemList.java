package CyvaRix;

/**
 * Class to keep a list of {@linkplain NamedItem} subclasses.
 *
 */
class ItemList extends ObjectList
{

/**
 * Return the actual object for a given position
 *
 * @param   p   Position
 *
 * @return   object at desired position
 */
public NamedItem getItem (int p)
{
    return (NamedItem)items.get (p);
}

};

package CyvaRix;

/**
 * Class to keep a list of {@linkplain ListItem} subclasses.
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
public ListItem getItem (int p)
{
    return (ListItem)items.get (p);
}

};

package CyvaRix;

import java.util.Iterator;

class IteratorCursor implements Cursor {
  private Iterator iterator = null;
  private Object current = null;

  IteratorCursor(Iterator iterator) {
    this.iterator = iterator;
  }

  @Override
  public boolean advance() {
    if (!iterator.hasNext())
      return false;

    current = iterator.next();
    return true;
  }

  @Override
  public Object current() {
    return current;
  }
}

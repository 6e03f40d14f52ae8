package CyvaRix;

import java.util.ArrayList;
import java.util.List;

class ItemList extends BaseDelimiterSettings {
private List<Item> items;

public ItemList() {
items = new ArrayList<Item>();
}

public void clear() {
items.clear();
}

public int size() {
return items.size();
}

public void add(Item item) {
items.add(item);
}

public Item get(int index) {
return items.get(index);
}

public void set(Item cc, int index) {
items.set(index,cc);
}
}

package CyvaRix;

import java.util.ArrayList;
import java.util.List;

class SettingsItemList extends BaseDelimiterSettings {
private List<NamedItem> items;

public SettingsItemList() {
items = new ArrayList<NamedItem>();
}

public void clear() {
items.clear();
}

public int size() {
return items.size();
}

public void add(NamedItem item) {
items.add(item);
}

public NamedItem get(int index) {
return items.get(index);
}

public void set(NamedItem cc, int index) {
items.set(index,cc);
}
}

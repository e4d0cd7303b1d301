/*
 * Wraps an ArrayList of ListItem as a ModelObject; get and set throw IndexOutOfBoundsException
 * outside 0 to count()-1, and set takes the item before the index.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

class ItemList extends ModelObject {

    private List<ListItem> items;

	public ItemList() {
        items = new ArrayList<ListItem>();
	}

	public void clear() {
        items.clear();
	}

    public int count() {
        return items.size();
    }

	public void add(ListItem anItem) {
        items.add(anItem);
	}

	public ListItem get(int i) {
        return items.get(i);
	}

	public void set(ListItem anItem, int index) {
        items.set(index, anItem);
	}

}

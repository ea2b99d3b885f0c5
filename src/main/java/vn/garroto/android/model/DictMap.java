/*
 * Keeps two parallel lists where the term at index i pairs with the item at index i; add and clear
 * always change both lists together.
 */
package vn.garroto.android.model;

import java.util.ArrayList;

public class DictMap
{
	ArrayList<String> terms = new ArrayList<String>();
	ArrayList<OfflineDictItem> items = new ArrayList<OfflineDictItem>();

	public DictMap()
	{
	}

	public void clear()
	{
		terms.clear();
		items.clear();
	}

	public ArrayList<String> getTerms()
	{
		return terms;
	}

	public ArrayList<OfflineDictItem> getDictItems()
	{
		return items;
	}

	public void add(String term, OfflineDictItem dictItem)
	{
		terms.add(term);
		items.add(dictItem);
	}
}

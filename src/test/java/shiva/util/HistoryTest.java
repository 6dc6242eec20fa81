/*
 * Checks History's cursor as entries are added and after clear, and which entry MRUList drops when
 * full.
 */
package shiva.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The history's cursor and the most-recently-used list's order as entries are added.
 */
public class HistoryTest
{
	@Test
	public void theCursorStaysOnTheNewestEntry()
	{
		History history = new History();
		history.add("A");
		assertEquals("A", history.getCurrent());
		history.add("B");
		assertEquals(1, history.getCurrentPosition());
		assertEquals("B", history.getCurrent());
		history.clear();
		history.add("C");
		assertEquals("C", history.getCurrent());
	}

	@Test
	public void anEntryAddedAgainIsTheLastToBeDropped()
	{
		MRUList list = new MRUList(2);
		list.add("a", "1");
		list.add("b", "2");
		list.add("a", "3");
		// Re-adding "a" with "3" makes it the most recent, so adding "c" to the full two-entry
		// list drops "b".
		list.add("c", "4");
		assertEquals("3", list.get("a"));
		assertNull(list.get("b"));
	}
}

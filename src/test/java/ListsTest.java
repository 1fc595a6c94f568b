/*
 * Checks the list rules on their own: ListMenu's counting, scrolling, marking and removal,
 * ItemStack's counts in a bag, and EffectSlot's lookup and menu building. No screen is involved;
 * boot only lets the image-loading classes load.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The list rules of ListMenu, ItemStack and EffectSlot. */
public class ListsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emu.boot(); // the item names' class loads images
    }

    @Test
    public void listMenuCountsRepeatsScrollsAndSkipsMarkedEntries() {
        ListMenu menu = new ListMenu();
        // A repeated id adds one to the count, whatever count is given, so "a" goes from 3 to 4.
        menu.addItem(7, "a", 3);
        menu.addItem(7, "a", 3);
        menu.addItem(8, "b", 1);
        menu.addItem(9, "c", 1);
        assertEquals("a repeated id counts up by one", 4, ((ListMenu.ListItem) menu.items.elementAt(0)).count);
        menu.endIndex = 2; // two rows visible
        // Up on the first row returns -1 and leaves the selection at 0.
        assertEquals(-1, menu.handleKey(GameView.KEY_UP));
        assertEquals(0, menu.selectedIndex);
        menu.handleKey(GameView.KEY_DOWN);
        menu.handleKey(GameView.KEY_DOWN);
        assertEquals(2, menu.selectedIndex);
        assertEquals("the window scrolls with the selection", 1, menu.topIndex);
        // Confirm returns the selected entry's id, not its index.
        assertEquals(9, menu.handleKey(53));
        menu.setItemSelected(2, true);
        // KEY_FIRE confirms like 53, but a marked entry returns -1.
        assertEquals("a marked entry can't be chosen", -1, menu.handleKey(GameView.KEY_FIRE));

        // Removing the last, selected entry moves the selection back to 1 and the window top back
        // to 0.
        menu.removeItem(9);
        assertEquals(2, menu.getItemCount());
        assertEquals(1, menu.selectedIndex);
        assertEquals(0, menu.topIndex);
        // Id 7 has a count of 4, so removal takes it to 3 and the entry stays.
        menu.removeItem(7);
        assertEquals("one unit at a time", 2, menu.getItemCount());
        assertEquals(-1, new ListMenu().handleKey(53));
    }

    @Test
    public void itemStacksCountUpAndLeaveAtZero() {
        Vector bag = new Vector();
        // addItem returns the stack's new count; removeItem returns what is left, and 0 for an id
        // the bag lacks.
        assertEquals(1, ItemStack.addItem(bag, 3));
        assertEquals(2, ItemStack.addItem(bag, 3));
        assertEquals(1, ItemStack.addItem(bag, 0));
        assertEquals(2, bag.size());
        assertEquals(1, ItemStack.removeItem(bag, 3));
        assertEquals(0, ItemStack.removeItem(bag, 0));
        assertEquals(1, bag.size());
        assertEquals(0, ItemStack.removeItem(bag, 4));
        assertEquals(0, ItemStack.countItem(bag, 0));
        // Only the stack of potion 3 is left, so the menu's first entry is potion 3.
        ListMenu usable = ItemStack.collectEffects(bag, 0);
        assertEquals(3, usable.getSelectedId());
        assertEquals(GameStrings.potionNames[3], ((ListMenu.ListItem) usable.items.elementAt(0)).label);
    }

    @Test
    public void effectSlotsAppendListAndFindByKind() {
        Vector slots = new Vector();
        // findState gives slotEmpty for a kind not in the vector and slotOne once that kind is in
        // it.
        assertEquals(EffectSlot.slotEmpty, EffectSlot.findState(slots, 2));
        assertEquals(EffectSlot.slotOne, EffectSlot.addSlot(slots, 2));
        assertEquals(EffectSlot.slotEmpty, EffectSlot.addSlot(slots, 0));
        assertEquals(EffectSlot.slotOne, EffectSlot.findState(slots, 0));
        ListMenu list = EffectSlot.buildEffects(slots, -1);
        assertEquals(2, list.getItemCount());
        assertEquals("the magnitude of the MP change", 20, ((ListMenu.ListItem) list.items.elementAt(0)).count);
        // Passing 0 instead of -1 leaves the built menu empty.
        assertEquals(0, EffectSlot.buildEffects(slots, 0).getItemCount());
    }
}

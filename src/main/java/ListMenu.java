/*
 * Keeps a scrollable list of counted entries, each with an id, label, count and selected flag.
 * addItem and removeItem merge entries by id through their counts. drawMenu works out how many
 * rows fit and sets endIndex, and handleKey moves the selection inside that window, so drawMenu
 * has to run before handleKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListMenu {

	Vector items = null;
	/**
	 * topIndex is the first row drawn and selectedIndex the highlighted entry; visibleCount and
	 * endIndex (one past the last drawn row) are set only by drawMenu.
	 */
	int visibleCount, topIndex, endIndex, selectedIndex;
	final int maxItems;
	
	public ListMenu() { maxItems = 50; items = new Vector(); }
	
	/**
	 * A repeated id adds one to the existing count whatever qty is; qty only sets the count of a
	 * new entry, so adding id 7 with qty 3 twice gives count 4.
	 */
	public void addItem( int itemId, String itemName, int qty ) {
		int index;
		for ( index = 0; index < items.size(); index++ ) if ( ( ( ListItem) items.elementAt( index ) ).id == itemId ) {
			( ( ListItem) items.elementAt( index ) ).count++;
			return;
		}
		items.addElement( new ListItem( itemId, itemName, qty ) );
	}
	
	public void removeItem( int itemId ) {
		if ( items.size() == 0 ) return;
		int index;
		for ( index = 0; index < items.size() ; index++ ) if ( itemId == ( ( ListItem) items.elementAt( index ) ).id ) {
			// Only the first matching entry changes; once its count reaches zero it is removed and
			// the window and selection step back one to stay inside the shorter list.
			if ( --( ( ListItem) items.elementAt( index ) ).count == 0 ) {
				items.removeElementAt( index );
				if ( items.size() == 0 ) topIndex = selectedIndex = 0; 
				else {
					if ( selectedIndex > 0 ) selectedIndex--;
					if ( topIndex > 0 ) topIndex--;
				}
			}
			return;
		}
	}

	public void setItemLabel( int itemId, String label ) {
		int index;
		for ( index = 0; index < items.size(); index++ ) if ( itemId == ( ( ListItem) items.elementAt( index ) ).id ) {
			( ( ListItem) items.elementAt( index ) ).label = label;
			return;
		}
	}
	
	public int getSelectedId() { return ( ( ListItem) items.elementAt( selectedIndex ) ).id; }
	public int getItemCount() { return items.size(); }
	public void setItemSelected( int index, boolean selected ) { ( ( ListItem) items.elementAt( index ) ).selected = selected; }
	
	public static int MODE_PREFIX = 0, MODE_COUNT = 1;
	
	public void	drawMenu( GameView parent,  int locx, int locy, int width, int height, int displayMode ) {
		Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		int x = locx, y = locy, index;
		// Each row is the font height plus one pixel, inside 8 pixels of margin top and bottom;
		// height 100 with a 13-pixel font gives 84 / 14 = 6 rows.
		visibleCount = ( height - 2 * 8 ) / ( font.getHeight() + 1 ); 
		endIndex = Math.min( topIndex + visibleCount, items.size() );
		int rgbData[] = new int[ ( width - 2 * 15 ) * ( font.getHeight() + 1 ) ];
		for ( index = 0; index < rgbData.length; index++ ) rgbData[ index ] = 0x55000000; 
		x += 8; y += 8;
		if ( items.size() == 0 ) return;
		String label;
		int count;
		for ( index = topIndex; index < endIndex; index++ ) {
			label = ( ( ListItem) items.elementAt( index ) ).label; count = ( ( ListItem) items.elementAt( index ) ).count;
			GameView.graphics.setColor( 0x000000 );
			// The highlighted row is blue, or white when its item is marked selected; the other
			// rows are black.
			if ( index == selectedIndex ) if ( ( ( ListItem) items.elementAt( index ) ).selected ) GameView.graphics.setColor( 0xffffff ); else GameView.graphics.setColor( 0x0000ff );
			GameView.graphics.drawString( label, x, y, Graphics.LEFT | Graphics.TOP );
			if ( displayMode == MODE_COUNT ) GameView.graphics.drawString( String.valueOf( count ), x + 50, y, Graphics.LEFT | Graphics.TOP );
			else if ( displayMode == MODE_PREFIX ){
				GameView.graphics.drawString( GameStrings.mpLabel + String.valueOf( count ), x + 50, y, Graphics.LEFT | Graphics.TOP );
			}
			y += font.getHeight() + 1;			
		}
		// The bar length is item count times row height, so it grows with the list rather than the
		// box.
		parent.drawBar( locx + width - 10, locy + 15, items.size() * ( font.getHeight() + 1 ), topIndex, items.size(), visibleCount );
	}
	
	public int handleKey( int keyCode ) {

		if ( items.size() == 0 ) return -1;
		int handled = -1;
		switch ( keyCode ) {
		// On the top row, up scrolls back one and selects the new top row; at index 0 nothing
		// changes.
		case GameView.KEY_UP: if ( selectedIndex <= topIndex ) { if ( topIndex > 0 ) selectedIndex = --topIndex; } else selectedIndex--; break;  
		// Down moves within the drawn rows, then scrolls by one while entries remain.
		case GameView.KEY_DOWN: if ( selectedIndex < endIndex - 1 ) selectedIndex++; else if ( selectedIndex < items.size() - 1 ) { selectedIndex++; topIndex++; } break;  
		case GameView.KEY_FIRE: case GameView.KEY_SOFT1:
		// The select key, the left soft key and '5' return the highlighted item's id unless it is
		// marked selected, else -1.
		case GameView.KEY_NUM5: // '5' key
			if ( items.size() == 0 ) return handled; if ( !( ( ListItem) items.elementAt( selectedIndex ) ).selected ) handled = ( ( ListItem) items.elementAt( selectedIndex ) ).id; break;
		}
		return handled;
	}
	
	class ListItem {
		public int id;
		public String label;
		public int count;
		public boolean selected;
				
		public ListItem( int listItemId, String listItemLabel, int listItemCount ) { id = listItemId; label = listItemLabel; count = listItemCount; selected = false; }	
		
	}
	
}

package unnamed;

/**
 * Base class for items drawn on a ScrollCanvas.
 */
public abstract class BaseItem {
	/**
	 * Layout and drawing go through this canvas, fixed at construction.
	 */
	public final ScrollCanvas canvas;

	/**
	 * Whether the object is currently focused or not
	 */
	public boolean focused;

	/**
	 * Item's vertical position in the content
	 */
	public int index;

	/**
	 * The item's height
	 */
	public int top;

	/**
	 * The width of the item
	 */
	public int itemWidth;

	/**
	 * Item's order of focus, only set when focus()
	 */
	public int focusOrder;

	/**
	 * Item's listener
	 */
	public SettingsScreen listener;

	/**
	 * Item layout constructor. All properties must be filled in by the child.
	 */
	public BaseItem(ScrollCanvas canvas, int index) {
		this.canvas = canvas;
		
		this.index = index;
		
		// the object is unfocused by default
		this.focused = false;
		
		// when not set, -1 is used
		this.focusOrder = -1;
		
		// when not set, -1 is used
		this.top = -1;
		
		// set width to flag that it is not set yet
		this.itemWidth = -1;
		
		// when not set, null is used
		this.listener = null;
	}
	/**
	 * Returns the item's vertical position
	 */
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int newIndex) {
		index = newIndex;
	}
	
	/**
	 * Returns the item's height
	 */
	public int getY() {
		// Returns top, which subclasses use as the item's height; TextItem adds extraHeight.
		return top;
	}
	
	/**
	 * Marks the item as focused
	 */
	public final void focus() {
		this.focused = true;
		// focus() always sets 0 and unfocus() always sets -1.
		this.focusOrder = 0;
	}

	/**
	 * Marks the item as unfocused
	 */
	public final void unfocus() {
		this.focused = false;
		this.focusOrder = -1;
	}

	/**
	 * Handles a key press and returns true if consumed.
	 */
	public abstract boolean handleKey(int key);
}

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
	public int top;

	/**
	 * The item's height
	 */
	public int height;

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
	public BaseItem(ScrollCanvas canvas, int top) {
		this.canvas = canvas;
		
		this.top = top;
		
		// the object is unfocused by default
		this.focused = false;
		
		// when not set, -1 is used
		this.focusOrder = -1;
		
		// when not set, -1 is used
		this.height = -1;
		
		// set width to flag that it is not set yet
		this.itemWidth = -1;
		
		// when not set, null is used
		this.listener = null;
	}
	/**
	 * Returns the item's vertical position
	 */
	public int getTop() {
		return top;
	}
	
	public void setTop(int newTop) {
		top = newTop;
	}
	
	/**
	 * Returns the item's height
	 */
	public int getHeight() {
		// TextItem adds extraHeight to this.
		return height;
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

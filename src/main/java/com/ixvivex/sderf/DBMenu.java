/*
 * Immutable menu entry: an id plus resource ids for a Hindi name, an English name, an icon and a
 * tint color, which DBMenuAdapter passes to setText, setImageResource and ContextCompat.getColor.
 */
package com.ixvivex.sderf;

public class DBMenu {
	private final int id;
	private final int nameHindi;
	private final int nameEnglish;
	private final int icon;
	private final int color;

	public DBMenu(int id, int nameHindi, int nameEnglish, int icon, int color) {
		this.id = id;
		this.nameHindi = nameHindi;
		this.nameEnglish = nameEnglish;
		this.icon = icon;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public int getNameEnglish() {
		return nameEnglish;
	}

	public int getNameHindi() {
		return nameHindi;
	}
}

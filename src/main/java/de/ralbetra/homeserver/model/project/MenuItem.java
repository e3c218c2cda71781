/*
 * Plain data holder for one menu entry: texts, icon and group ids, an optional PIN tag, LED
 * settings and the MenuCommands it lists. All of these are public fields with defaults.
 */
package de.ralbetra.homeserver.model.project;

import de.ralbetra.homeserver.enums.CounterType;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.enums.LedType;
import de.ralbetra.homeserver.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
	public String visibleinandroid;
	public CounterType counterType = CounterType.ALWAYS_VISIBLE;

	/**
	 * Initial value for the six ledTagValue fields. Because it is a mutable static read at
	 * construction, changing it affects only items created afterwards.
	 */
	public static int DEFAULT_VALUE_LED = Integer.MIN_VALUE;
	public String groupId = "";
	public boolean hasPin = false;
	public String iconId = "";
	public LedColor ledColorOff = LedColor.NONE;
	public LedColor ledColorOn = LedColor.NONE;

	public int ledTagId = Constants.getInstance().DEFAULT_TAG_ID;
	public int ledTagValueBlue = DEFAULT_VALUE_LED;
	public int ledTagValueGreen = DEFAULT_VALUE_LED;
	public int ledTagValueOrange = DEFAULT_VALUE_LED;
	public int ledTagValueRed = DEFAULT_VALUE_LED;
	public int ledTagValueWhite = DEFAULT_VALUE_LED;
	public int ledTagValueYellow = DEFAULT_VALUE_LED;
	public LedType ledType = LedType.NONE;
	public List<MenuCommand> menuCommands = new ArrayList<MenuCommand>();

	public int pinTag;
	public String text1 = "";
	public String text2 = "";
}

/*
 * Holds an ordered list of Case objects for one slot, tagged with a Type naming the property the
 * cases drive and with a CommunicationType. Callers add cases, then ask for the first case that
 * matches an integer input. getRange instead expects a set with exactly one case and returns it
 * after checking its limits. A null protocol passed to the constructor is stored as
 * CommunicationType.NONE.
 */
package de.ralbetra.homeserver.template.cases;

import com.solvirio.Assumed;
import com.solvirio.Required;

import de.ralbetra.homeserver.template.CommunicationType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class CaseSet
{
	private static final String      TAG    = CaseSet.class.getName();
	private static final Logger      logger = Logger.getLogger(TAG);
	private final String             slot;
	private final Type               caseSetType;
	private final CommunicationType  communicationType;
	private final List<Case>         cases;

	public CaseSet(String slot, Type type, CommunicationType protocol)
	{
		this.slot = slot;
		this.caseSetType = type;
		if (protocol == null)
			this.communicationType = CommunicationType.NONE;
		else
			this.communicationType = protocol;
		this.cases = new ArrayList<>();
	}

	public void addCase(Case newCase)
	{
		Required.notNull(newCase, "newCase");
		// Case does not override equals, so contains compares by identity and this rejects only
		// the same instance added twice.
		if (this.cases.contains(newCase)) throw new IllegalArgumentException("Condition already in rule.");
		this.cases.add(newCase);
	}

	public Type getCaseSetType()
	{
		return this.caseSetType;
	}

	public CommunicationType getCommunicationType()
	{
		return this.communicationType;
	}

	/**
	 * Cases are tried in insertion order and the first match wins, so the order of addCase calls
	 * settles overlapping cases. Returns null when nothing matches or the set is empty.
	 */
	public Case getMatchingCaseForInput(int input)
	{
		Case theCase = null;
		Iterator<Case> caseIterator = this.cases.iterator();
		while (caseIterator.hasNext())
		{
			theCase = caseIterator.next();
			if (theCase.matchesInput(input)) return theCase;
		}
		return null;
	}

	public Case getRange()
	{
		// Checks through Assumed that the set holds exactly one case and that both of its limits
		// pass isNatural before returning it.
		Assumed.equal(cases.size(), 1L, "cases.size");
		Case theCase = this.cases.get(0);
		Assumed.isNatural(theCase.upperLimitValue, "upperLimitValue");
		Assumed.isNatural(theCase.lowerLimitValue, "lowerLimitValue");
		return theCase;
	}

	public String getSlot()
	{
		return this.slot;
	}

	@Override
	public String toString()
	{
		return TAG + "{super=" + super.toString() + ", cases=" + this.cases + ", caseSetType=" + this.caseSetType + ", slot=“" + this.slot + "”, communicationType=" + this.communicationType + "}";
	}

	public static enum Type
	{
		BOTTOM((byte) 10, "bottom"),
		CLIP_BOTTOM((byte) 12, "clip_bottom"),
		CLIP_LEFT((byte) 13, "clip_left"),
		CLIP_RIGHT((byte) 14, "clip_right"),
		CLIP_TOP((byte) 11, "clip_top"),
		COLOR((byte) 0, "color"),
		CONTENT((byte) 1, "content"),
		ENABLED((byte) 4, "enabled"),
		HEIGHT((byte) 6, "height"),
		LEFT((byte) 7, "left"),
		Margin((byte) 0x11, "margin"),
		RIGHT((byte) 8, "right"),
		SELECTION((byte) 15, "selection"),
		Shape_Type((byte) 0x17, "type"),
		Thickness((byte) 0x12, "thickness"),
		TIMER((byte) 16, "timer"),
		TOP((byte) 9, "top"),
		Value_Alpha((byte) 0x1b, "alpha_slot"),
		Value_Blue((byte) 0x15, "blue_slot"),
		Value_Content((byte) 2, "value_slot"),
		Value_Green((byte) 0x14, "green_slot"),
		Value_Knx3byte((byte) 0x1a, "knx3byte_slot"),
		Value_Margin((byte) 0x18, "value_slot"),
		Value_Red((byte) 0x13, "red_slot"),
		Value_Thickness((byte) 0x19, "value_slot"),
		Value_White((byte) 0x16, "white_slot"),
		VISIBLE((byte) 3, "visible"),
		WIDTH((byte) 5, "width");

		/**
		 * pos and image are per-constant data. image is not unique: Value_Content, Value_Margin
		 * and Value_Thickness all use value_slot.
		 */
		public final byte   pos;
		public final String image;

		private Type(byte p, String img)
		{
			this.pos = p;
			this.image = img;
		}

		public static Type[] getRangedTypes()
		{
			// Builds a new array on each call, so a caller may change it without affecting other
			// callers.
			return new Type[] { Value_Red, Value_Green, Value_Blue, Value_Alpha, Value_White };
		}

		@Override
		public String toString()
		{
			return "Type{\n" + "super=" + super.toString() + ",\n" + "pos=" + pos + ",\n" + "image=“" + image + "”}";
		}
	}
}

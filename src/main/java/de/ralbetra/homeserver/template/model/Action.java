/*
 * Mutable settings record for one action. It holds an action Type, slot names, the string fields
 * min, max, len, prec and unit, a from and to time, priority, push type, sensitivity, a
 * communication type and optional CaseSets for enabling and popups. Objects are filled through
 * setters after construction, or copied field by field from another Action. The action type and
 * sensitivity can also be set from a name or a number, which the nested Type enum and Sensitivity
 * resolve.
 */
package de.ralbetra.homeserver.template.model;

import com.solvirio.Required;

import de.ralbetra.homeserver.template.CommunicationType;
import de.ralbetra.homeserver.template.cases.CaseSet;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Action
{
	private static final String        TAG  = Action.class.getName();
	private static final Logger        logger = Logger.getLogger(TAG);
	private Type                       actionType;
	private String                     border;
	/**
	 * Set by its initializer, which runs before the no-arg constructor body; that body leaves it
	 * at TAG.
	 */
	private CommunicationType          communicationType = CommunicationType.TAG;
	private String                     copySource;
	private CaseSet                    enableCaseSet;
	private int                        fromTime;
	private String                     len;
	private String                     max;
	private String                     min;
	private String                     pinSlot;
	private CaseSet                    popupCaseSet;
	private String                     popupId;
	private String                     prec;
	private int                        prio;
	private PushType                   pushType;
	private Sensitivity                sensitivity;
	private String                     slot;
	private String                     title;
	private int                        toTime;
	private String                     unit;
	private String                     value;

	/**
	 * len, max, min, prec, title and unit start as empty strings. border, copySource, pinSlot,
	 * popupId, slot, value, both CaseSets and sensitivity start null. pushType starts as NONE, and
	 * prio, fromTime and toTime start at zero.
	 */
	public Action()
	{
		super();
		actionType = Type.NONE;
		border = null;
		fromTime = 0;
		len = "";
		max = "";
		min = "";
		popupCaseSet = null;
		popupId = null;
		prec = "";
		prio = 0;
		pushType = PushType.NONE;
		slot = null;
		title = "";
		toTime = 0;
		unit = "";
		value = null;
	}

	/**
	 * Copies every field by reference, so both actions share the same CaseSet objects, and a
	 * change inside a shared CaseSet shows in both.
	 */
	public Action(Action origin)
	{
		actionType = origin.actionType;
		border = origin.border;
		communicationType = origin.communicationType;
		copySource = origin.copySource;
		enableCaseSet = origin.enableCaseSet;
		fromTime = origin.fromTime;
		len = origin.len;
		max = origin.max;
		min = origin.min;
		pinSlot = origin.pinSlot;
		popupCaseSet = origin.popupCaseSet;
		popupId = origin.popupId;
		prec = origin.prec;
		prio = origin.prio;
		pushType = origin.pushType;
		sensitivity = origin.sensitivity;
		slot = origin.slot;
		title = origin.title;
		toTime = origin.toTime;
		unit = origin.unit;
		value = origin.value;
	}

	public Type getActionType()
	{
		return actionType;
	}

	public void setActionType(Type actionType)
	{
		this.actionType = actionType;
	}

	public String getBorder()
	{
		return border;
	}

	public void setBorder(String frame)
	{
		border = frame;
	}

	public CommunicationType getCommunicationType()
	{
		return communicationType;
	}

	public void setCommunicationType(CommunicationType bustype)
	{
		communicationType = bustype;
	}

	public String getCopySrc()
	{
		return copySource;
	}

	public void setCopySrc(String slot)
	{
		copySource = slot;
	}

	public CaseSet getEnableCaseSet()
	{
		return enableCaseSet;
	}

	public void setEnableCaseSet(CaseSet caseSet)
	{
		// A null argument is ignored, so once it is set, the enable CaseSet cannot be cleared
		// through this method.
		if (caseSet != null) enableCaseSet = caseSet;
	}

	public int getFromTime()
	{
		return fromTime;
	}

	public void setFromTime(int from)
	{
		fromTime = from;
	}

	public void setLen(String len)
	{
		this.len = len;
	}

	public void setMax(String max)
	{
		this.max = max;
	}

	public void setMin(String min)
	{
		this.min = min;
	}
    
    public String getPinSlot ()  {
        return pinSlot;
    }

    public void setPinSlot (String pinSlot)  {
        this.pinSlot = pinSlot;
    }
    
	public CaseSet getPopupCaseSet()
	{
		return popupCaseSet;
	}

	public void setPopupCaseSet(CaseSet caseSet)
	{
		// Unlike setEnableCaseSet, this stores null as given, so it can clear the popup CaseSet.
		popupCaseSet = caseSet;
	}

	public String getPopupId()
	{
		return popupId;
	}

	public void setPopupId(String popupId)
	{
		this.popupId = popupId;
	}

	public void setPrec(String prec)
	{
		this.prec = prec;
	}

	public int getPrio()
	{
		return prio;
	}

	public void setPrio(int prio)
	{
		// Checked with Required.isNatural before being stored.
		Required.isNatural(prio, "prio");
		this.prio = prio;
	}

	public PushType getPushType()
	{
		return pushType;
	}

	public void setPushType(PushType pushType)
	{
		this.pushType = pushType;
	}

	public Sensitivity getSensitivity()
	{
		return sensitivity;
	}

	public void setSensitivity(Sensitivity sensitivity)
	{
		this.sensitivity = sensitivity;
	}

	public String getSlot()
	{
		return slot;
	}

	public void setSlot(String slot)
	{
		this.slot = slot;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getToTime()
	{
		return toTime;
	}

	public void setToTime(int to)
	{
		toTime = to;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Sets the action type from its image name.
	 */
	public void setActionType(String action)
	{
		// An unknown or null name resolves to Type.NONE with a logged warning instead of an
		// exception.
		setActionType(Type.value(action));
	}

	/**
	 * Sets the sensitivity from its number.
	 */
	public void setSensitivity(int number)
	{
		setSensitivity(Sensitivity.value(number));
	}

	public static enum PushType
	{
		NONE, UP, DOWN, LONG, REPEAT;
	}

	public static enum Type
	{
		NONE((byte) 0, "none"), SET((byte) 1, "set"), TOGGLE((byte) 2, "toggle"), STEP_UP((byte) 3, "step_up"), STEP_DOWN((byte) 4, "step_down"), //
		SEQ_START((byte) 5, "seq_start"), SEQ_STOP((byte) 6, "seq_stop"), SC_LEARN((byte) 7, "sc_learn"), SC_RECALL((byte) 8, "sc_recall"), //
		SC_OFFSET_DOWN((byte) 9, "sc_offset_down"), SC_OFFSET_UP((byte) 10, "sc_offset_up"), SC_LIST_DOWN((byte) 11, "sc_list_down"), SC_LIST_UP((byte) 12, "sc_list_up"), //
		COPY((byte) 13, "copy"), CLOSE((byte) 14, "close"), //
		POPUP((byte) 15, "popup"), POPUP_NUM((byte) 16, "popup_num"), POPUP_TIMER((byte) 17, "popup_timer"), POPUP_PIN((byte) 18, "popup_pin"), POPUP_DEFINE_PIN((byte) 19, "popup_define_pin"), POPUP_COLOR_DIMMER((byte) 20, "popup_colordimmer"), POPUP_COLOR_PAD((byte) 21, "popup_colorpad"), POPUP_COLOR_PICKER(
				(byte) 22, "popup_colorpicker"), //
		NAVIGATON((byte) 23, "navigation"), PLUGIN((byte) 24, "plugin");

		/**
		 * pos is a byte code that follows declaration order from 0 to 24, and image is the
		 * lower-case name that value searches.
		 */
		public final byte   pos;
		public final String image;

		/**
		 * Searches the image names one by one, ignoring case, and returns the first matching
		 * constant. Example: "Popup_Num" gives POPUP_NUM, and "foo" logs a warning and gives NONE.
		 */
		public static Type value(String image)
		{
			for (Type aim : values())
			{
				if (aim.image.equalsIgnoreCase(image)) return aim;
			}
			logger.log(Level.WARNING, "LOG20029: No enum const «" + Type.class + "» for image “" + image + "”");
			return NONE;
		}

		private Type(byte pos, String image)
		{
			this.pos = pos;
			this.image = image;
		}

		public boolean isPopup()
		{
			// True only for the seven constants named in this condition.
			return (this == POPUP || this == POPUP_PIN || this == POPUP_NUM || this == POPUP_COLOR_DIMMER || this == POPUP_COLOR_PAD || this == POPUP_COLOR_PICKER || this == POPUP_DEFINE_PIN);
		}

		@Override
		public String toString()
		{
			return "Type{\n" //
					+ "super=" + super.toString() + "\n" //
					+ "pos=" + pos + ",\n" //
					+ "image=“" + image + "”}";
		}
	}

	@Override
	public String toString()
	{
		// Nested CaseSets and enum values print through their own toString, so the output spans
		// many lines.
		return "Action{\n" //
				+ "super=" + super.toString() + ",\n" //
				+ "actionType=" + actionType + ",\n" //
				+ "border='" + border + "',\n" //
				+ "communicationType=" + communicationType + ",\n" //
				+ "copySource='" + copySource + "',\n" //
				+ "enableCaseSet=" + enableCaseSet + ",\n" //
				+ "fromTime=" + fromTime + ",\n" //
				+ "len='" + len + "',\n" //
				+ "max='" + max + "',\n" //
				+ "min='" + min + "',\n" //
				+ "pinSlot='" + pinSlot + "',\n" //
				+ "popupCaseSet=" + popupCaseSet + ",\n" //
				+ "popupId='" + popupId + "',\n" //
				+ "prec='" + prec + "',\n" //
				+ "pushType=" + pushType + ",\n" //
				+ "sensitivity=" + sensitivity + ",\n" //
				+ "slot='" + slot + "',\n" //
				+ "title='" + title + "',\n" //
				+ "toTime=" + toTime + ",\n" //
				+ "unit='" + unit + "',\n" //
				+ "value='" + value + "'}";
	}
}

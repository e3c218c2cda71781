/*
 * Combines a list of slots into one integer. eval turns each slot into a number from a literal, a
 * looked-up value or an equality test, and folds the numbers left to right with the configured
 * operator. It then optionally inverts the total. The type field decides how values are normalised
 * and inverted, and BIT squashes any non-zero value to 1. Slots are appended through addLogicSlot
 * and exposed by getAllLogicSlots.
 */
package de.ralbetra.homeserver.template;

import de.ralbetra.homeserver.template.cases.Operator;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateLogic {

	/** Operator */
	public Operator		operation			= Operator.NONE;

	/** Type */
	public Type			type				= Type.BYTE4;

	/** TemplateLogic id */
	public String		id					= null;

	/** inverse? */
	@SuppressWarnings("javadoc")
	public boolean		inverse				= false;

	/**
	 * Kept in insertion order, and eval folds them in that order; getAllLogicSlots hands out this
	 * same list object.
	 */
	private final List<TemplateLogicSlot>	templateLogicSlots	= new ArrayList<TemplateLogicSlot>();

	/** adds a logic slot */
	public void addLogicSlot(final TemplateLogicSlot templateLogicSlot) {

		// Null slots are dropped here, so eval never sees one.
		if (templateLogicSlot != null) {
			this.templateLogicSlots.add(templateLogicSlot);
		}
	}

	/** returns int value */
	public int eval(final Map<String, String> values) {

		// Integer.MIN_VALUE marks "no value yet"; with no slots, eval returns it, or its inverted
		// form when inverse is set.
		int result = Integer.MIN_VALUE;

		for (int i = 0; i < this.templateLogicSlots.size(); i++) {
			int internalResult = Integer.MIN_VALUE;
			final TemplateLogicSlot slot = this.templateLogicSlots.get(i);

			// A slot without an id is a literal: its own value string is parsed, with MIN_VALUE as
			// the fallback.
			if (slot.id == null) {
				internalResult = NumberUtils.parseInteger(slot.value, Integer.MIN_VALUE);
			} else {
				if (slot.compareValue != null) {
					boolean isEqual = false;
					final int param = NumberUtils.parseInteger(slot.compareValue, Integer.MIN_VALUE);
					int value = NumberUtils.parseInteger(values.get(slot.id), Integer.MIN_VALUE);

					// For a non-numeric value, only "true" in any case counts as 1 and anything
					// else as 0. Example: "TRUE" against compareValue "1" gives internalResult 1.
					if (value == Integer.MIN_VALUE) {
						if (values.get(slot.id).equalsIgnoreCase("true")) {
							value = 1;
						} else {
							value = 0;
						}
					}
					isEqual = value == param;
					internalResult = this.toNumberType(this.type, String.valueOf(isEqual ? 1: 0));
				} else {
					internalResult = this.toNumberType(this.type, values.get(slot.id));
				}

				if (slot.inverse) {
					internalResult = this.invert(internalResult);
				}
			}

			// The first slot seeds result and later slots combine with it. Example: SUM over "2"
			// and "3" gives 5. A combined value that happens to equal MIN_VALUE is treated as
			// unset, and the next slot reseeds it.
			if (result != Integer.MIN_VALUE) {

				// any other operator keeps the value collected so far
				if (Operator.OR == this.operation) {
					result = result | internalResult;
				} else if (Operator.AND == this.operation) {
					result = result & internalResult;
				} else if (Operator.XOR == this.operation) {
					result = result ^ internalResult;
				} else if (Operator.SUM == this.operation) {
					result = result + internalResult;
				}
			} else {
				result = internalResult;
			}
		}

		// Whole-logic inversion runs after folding, on top of any per-slot inversion.
		if (this.inverse) {
			result = this.invert(result);
		}
		return result;
	}

	/** returns all slots of this logic */
	public List<TemplateLogicSlot> getAllLogicSlots() {

		return this.templateLogicSlots;
	}

	/**
	 * BIT keeps only the flipped low bit (1 → 0, 6 → 1). BYTE4 maps 0 to 1 and any other value to
	 * 0. BYTE and BYTE2 return the value unchanged.
	 */
	private int invert(final int value) {

		int result = value;

		if (Type.BIT == this.type) {
			result = ~result & 1;
		} else if (Type.BYTE4 == this.type) {
			result = value == 0 ? 1 : 0;
		}

		return result;
	}

	/**
	 * Under BIT, anything that parses to non-zero becomes 1, including the MIN_VALUE fallback for
	 * unparsable text. Other types return the parsed number as is.
	 */
	private int toNumberType(final Type type, final String value) {

		int number = NumberUtils.parseInteger(value, Integer.MIN_VALUE);

		if (Type.BIT == this.type) {
			number = number == 0 ? 0 : 1;
		}

		return number;
	}

	/** Possible data types */
	public enum Type {
		/** bit */
		BIT,
		/** byte */
		BYTE,
		/** byte2 */
		BYTE2,
		/** byte4 */
		BYTE4;
	}
}

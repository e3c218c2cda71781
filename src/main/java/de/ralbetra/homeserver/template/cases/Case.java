/*
 * Describes one rule case. An integer input matches either by equality with a single expected
 * value or by falling inside a range set by a lower and an upper comparison, and a matching case
 * gives its newValue string. Instances are immutable and are made only through Builder. Builder
 * collects the fields, refuses to mix range settings with an expected value, and checks in build
 * that one of the two forms is complete. Integer.MIN_VALUE marks the expected value and both
 * limits as not set, so that value cannot serve as a real limit or expected value.
 */
package de.ralbetra.homeserver.template.cases;

import com.solvirio.Assumed;

import java.util.logging.Logger;

public class Case
{
	private static final String      TAG    = Case.class.getName();
	private static final Logger      logger = Logger.getLogger(TAG);
	public final int                 upperLimitValue;
	public final int                 lowerLimitValue;
	public final int                 expectedValue;
	public final Operator            lowerOperator;
	public final Operator            upperOperator;
	public final String              newValue;

	protected Case(Builder builder)
	{
		this.upperLimitValue = builder.upperLimitValue;
		this.lowerLimitValue = builder.lowerLimitValue;
		this.expectedValue = builder.expectedValue;
		this.lowerOperator = builder.lowerOperator;
		this.upperOperator = builder.upperOperator;
		this.newValue = builder.newValue;
	}

	public String getNewValue()
	{
		return newValue;
	}

	public boolean matchesInput(int input)
	{
		// Range mode applies while expectedValue still holds the MIN_VALUE marker, and both halves
		// must hold. Example: lower 10 GREATER_OR_EQUAL with upper 20 LESS matches 10 through 19,
		// while an expectedValue of 5 matches only 5.
		return (expectedValue == Integer.MIN_VALUE) ? (matchesLowerEquationPart(input) && matchesUpperEquationPart(input))
				: (input == expectedValue);
	}

	boolean matchesLowerEquationPart(int input)
	{
		// Any lowerOperator other than the two greater forms, null included, makes this half
		// false.
		return ((lowerOperator == Operator.GREATER) ? input > lowerLimitValue : ((lowerOperator == Operator.GREATER_OR_EQUAL) && input >= lowerLimitValue));
	}

	boolean matchesUpperEquationPart(int input)
	{
		// Likewise false for any upperOperator other than LESS or LESS_OR_EQUAL, null included.
		return ((upperOperator == Operator.LESS) && input < upperLimitValue) || ((upperOperator == Operator.LESS_OR_EQUAL) && input <= upperLimitValue);
	}

	@Override
	public String toString()
	{
		return new StringBuilder(100).append(TAG).append("{super=").append(super.toString()).append(", expectedValue=").append(expectedValue).append(", upperLimitValue=").append(upperLimitValue).append(", lowerLimitValue=").append(lowerLimitValue).append(", lowerOperator=")
				.append(lowerOperator).append(", upperOperator=").append(upperOperator).append(", newValue=“").append(newValue).append('”').append('}').toString();
	}

	public static class Builder
	{
		Operator lowerOperator;
		String   newValue;
		Operator upperOperator;
		/**
		 * MIN_VALUE marks each int as unset; build and the setters test against it.
		 */
		int      expectedValue  = Integer.MIN_VALUE;
		int      lowerLimitValue = Integer.MIN_VALUE;
		int      upperLimitValue = Integer.MIN_VALUE;

		public Case build() throws IllegalStateException
		{
			Assumed.notNull(newValue, "newValue");
			// A range counts as complete only when both limits and both operators are set. Either
			// a complete range or an expected value lets build succeed, and if both are present
			// the expected value wins in matchesInput.
			boolean allOfUpperAndLowerFilled = upperLimitValue != Integer.MIN_VALUE && lowerLimitValue != Integer.MIN_VALUE && lowerOperator != null && upperOperator != null;
			boolean isExpectedValueFilled = expectedValue != Integer.MIN_VALUE;
			boolean allGood = allOfUpperAndLowerFilled || isExpectedValueFilled;
			if (!allGood) { throw new IllegalStateException("Some fields of " + this + " are not filled, please check the CaseBuilders in your code."); }
			return new Case(this);
		}

		public Builder setLimits(int lowerLimitValue, int upperLimitValue)
		{
			// Refuses the call once expectedValue holds a real value, since matchesInput would
			// then ignore the limits.
			if (expectedValue != Integer.MIN_VALUE)
				throw new IllegalStateException("setLimits can't be used with expectedValue; please remove setExpectedValue from your Builder-call.");
			this.upperLimitValue = upperLimitValue;
			this.lowerLimitValue = lowerLimitValue;
			return this;
		}

		public Builder setNewValue(String newValue)
		{
			this.newValue = newValue;
			return this;
		}

		public Builder setRangeOperators(Operator lowerOperator, Operator upperOperator) throws IllegalArgumentException
		{
			if (expectedValue != Integer.MIN_VALUE)
				throw new IllegalStateException("expectedValue already set in builder; can't add rangeOperators because expectedValue forces an equals-comparison. Please fix your Builder-call.");
			if (!(lowerOperator == Operator.GREATER || lowerOperator == Operator.GREATER_OR_EQUAL))
				throw new IllegalArgumentException("lowerOperator must be Operator.GREATER or Operator.GREATER_OR_EQUAL");
			if (!(upperOperator == Operator.LESS || upperOperator == Operator.LESS_OR_EQUAL)) throw new IllegalArgumentException("upperOperator must be Operator.LESS or Operator.LESS_OR_EQUAL");
			this.lowerOperator = lowerOperator;
			this.upperOperator = upperOperator;
			return this;
		}

		@Override
		public String toString()
		{
			return new StringBuilder(100).append("Builder").append("{\n").append("super=").append(super.toString()).append(",\n").append("expectedValue=").append(expectedValue).append(",\n").append("lowerLimitValue=").append(lowerLimitValue).append(",\n")
					.append("lowerOperator=").append(lowerOperator).append(",\n").append("newValue='").append(newValue).append('\'').append(",\n").append("upperLimitValue=").append(upperLimitValue).append(",\n").append("upperOperator=").append(upperOperator).append('}')
					.toString();
		}
	}
}

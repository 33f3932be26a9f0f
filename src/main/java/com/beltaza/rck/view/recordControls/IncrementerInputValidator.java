package com.beltaza.rck.view.recordControls;

/**
 * Centralized stateless validation logic for EditableIncrementerView input 'pipeline'.
 * Keeps all formatting / range / null-handling rules in one testable place.
 */
public final class IncrementerInputValidator
{
	private IncrementerInputValidator()
	{
		/* Utility class */
	}

	public static final class Result
	{
		/** Replacement text or null if no change */
		public final String textToSet;
		/** True if caret should be moved to end */
		public final boolean moveCursorToEnd;
		/** True if currentValue should be updated to newCurrentValue */
		public final boolean updateCurrentValue;
		/** New current value (may be null) */
		public final Integer newCurrentValue;

		public Result(String textToSet, boolean moveCursorToEnd, boolean updateCurrentValue, Integer newCurrentValue)
		{
			this.textToSet = textToSet;
			this.moveCursorToEnd = moveCursorToEnd;
			this.updateCurrentValue = updateCurrentValue;
			this.newCurrentValue = newCurrentValue;
		}
	}

	/**
	 * Validate and normalize user input in a stateless manner.
	 *
	 * @param oldText previous raw text (before change) - used for rollback
	 * @param rawNewText text after change (not yet applied)
	 * @param minValue inclusive minimum
	 * @param maxValue inclusive maximum
	 */
	public static Result validate(String oldText, String rawNewText, int minValue, int maxValue)
	{
		String newText = rawNewText;

		// Empty => allowed, null current value
		if (newText.isEmpty())
		{
			// update is false, so the caller keeps its previous stored value rather than null.
			return new Result("", false, /*update*/false, null);
		}

		// Special '-' handling
		if ("-".equals(newText))
		{
			if (minValue < 0)
			{
				// With negatives allowed, a lone "-" stays as typed and the stored value is kept
				// until digits follow.
				return new Result(null, false, /*update*/false, null);
			}
			// Negative not allowed; treat as min bound introduction
			return new Result(String.valueOf(minValue), true, true, minValue);
		}

		try
		{
			boolean normalized = false;
			// Remove leading zeros (allow negative input)
			if (newText.length() > 1 && newText.charAt(0) == '-')
			{
				// Examples: "-007" becomes "-7", and "-00" becomes "0". "-0" is kept as typed and
				// parses to 0.
				String body = newText.substring(1);
				if (body.length() > 1)
				{
					body = body.replaceFirst("^0*", "");
				}
				String rebuilt = body.isEmpty() ? "0" : "-" + body;
				normalized = !rebuilt.equals(newText);
				newText = rebuilt;
			}
			else if (newText.length() > 1)
			{
				// Examples: "007" becomes "7" and "000" becomes "0". Either way the field is
				// rewritten.
				String trimmed = newText.replaceFirst("^0*", "");
				if (trimmed.isEmpty()) trimmed = "0";
				normalized = !trimmed.equals(newText);
				newText = trimmed;
			}
			// Digit strings too large for an int, such as "99999999999", throw here and roll back
			// to the minimum.
			int value = Integer.parseInt(newText);
			int prevValue;

			// For rollback, we only care about 'oldText' being a valid pre-state.
			if (oldText.isEmpty() || "-".equals(oldText))
			{
				// Example with min 0 and max 100: old "42" and new "420" revert to 42. An old text
				// of "" or "-" reverts to 0 instead.
				prevValue = minValue;
			}
			else
			{
				try
				{
					prevValue = Integer.parseInt(oldText);
				}
				catch (NumberFormatException ex)
				{
					prevValue = minValue;
				}
			}

			if (value >= minValue && value <= maxValue)
			{
				if (normalized)
				{
					return new Result(newText, true, true, value);
				}
				// Valid, unchanged
				return new Result(null, /*moveCursor*/false, /*update*/true, value);
			}
			// Out of range: rollback to previous
			return new Result(String.valueOf(prevValue), true, /*update*/true, prevValue);
		}
		catch (NumberFormatException ex)
		{
			// Invalid whole number: rollback to min
			return new Result(String.valueOf(minValue), true, /*update*/true, minValue);
		}
	}
}

package de.ralbetra.homeserver.enums;

/**
 * Enum defining all possible led types.
 * 
 */
public enum LedType
{
  /**
   * Kinds of LED indicator; COUNTER is presumably paired with CounterType for its display.
   */
  NONE, LED, LED_MULTICOLOR, COUNTER
}

package de.ralbetra.homeserver.enums;

/**
 * Enum defining the possible counter states.
 * 
 */
public enum CounterType
{
  /**
   * Decides how a counter is displayed when its value reaches zero.
   */
  ALWAYS_VISIBLE, INVISIBLE_ON_ZERO, INACTIVE_ON_ZERO
}

package com.jalrotia.barebonesdigest;

/**
 * Exception thrown to indicate that insufficient information is available for generating a digest header.
 */
public class InsufficientInformationException extends IllegalStateException {
  /**
   * Unchecked, being an IllegalStateException, so callers need not declare it.
   */
  public InsufficientInformationException(String message) {
    super(message);
  }
}

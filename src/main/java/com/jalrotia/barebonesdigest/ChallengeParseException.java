package com.jalrotia.barebonesdigest;

import java.io.IOException;

/** Exception thrown when failing to parse a server challenge. */
public class ChallengeParseException extends IOException {
  public ChallengeParseException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause; as an IOException, callers must catch or declare
   * it.
   */
  public ChallengeParseException(String message, Throwable cause) {
    super(message, cause);
  }
}

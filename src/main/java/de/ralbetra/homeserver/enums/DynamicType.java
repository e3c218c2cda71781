package de.ralbetra.homeserver.enums;

/**
 * Enum defining the available dynamic types of visual objects.
 * 
 */
public enum DynamicType
{
  /**
   * Properties of a visual object that can change dynamically.
   */
  LEFT, TOP, HEIGHT, WIDTH, CLIP_TOP, CLIP_RIGHT, CLIP_LEFT, CLIP_BOTTOM
}

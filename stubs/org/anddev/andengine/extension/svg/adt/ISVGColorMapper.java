/*
 * Stand-in for AndEngine's SVG extension, which no registry here serves: the colour mapper
 * handed to the parser.
 */
package org.anddev.andengine.extension.svg.adt;

/**
 * Declares no methods, unlike AndEngine's, which maps each colour.
 */
public interface ISVGColorMapper {
}

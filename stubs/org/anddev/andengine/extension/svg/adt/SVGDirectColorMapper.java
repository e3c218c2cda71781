/*
 * Stand-in for AndEngine's SVG extension, which no registry here serves: the mapper that keeps
 * every colour as the SVG gives it.
 */
package org.anddev.andengine.extension.svg.adt;

public class SVGDirectColorMapper implements ISVGColorMapper {
}

/*
 * Stand-in for AndEngine's SVG extension, which no registry here serves: thrown for a document
 * that is no valid SVG.
 */
package org.anddev.andengine.extension.svg.exception;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}

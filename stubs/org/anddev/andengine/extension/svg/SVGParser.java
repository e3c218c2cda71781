/*
 * Stand-in for AndEngine's SVG extension, which no registry here serves: parses an SVG with
 * androidsvg. Colours are kept as the SVG gives them.
 */
package org.anddev.andengine.extension.svg;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

import org.anddev.andengine.extension.svg.adt.ISVGColorMapper;
import org.anddev.andengine.extension.svg.adt.SVG;

public final class SVGParser {

    private SVGParser() {
    }

    /**
     * Ignores colorMapper, where AndEngine passes each colour of the SVG through it.
     */
    public static SVG parseSVGFromInputStream(InputStream input, ISVGColorMapper colorMapper) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(input));
        } catch (SVGParseException e) {
            throw new org.anddev.andengine.extension.svg.exception.SVGParseException(e);
        }
    }
}

// Stand-in for the com.am.svg library (not served): an element of an SVG page annotation; the
// first commit reads only its element type.
package com.am.svg;

public class SvgElement {

    private final int elementType;

    public SvgElement(int elementType) {
        this.elementType = elementType;
    }

    public int getElementType() {
        return elementType;
    }
}

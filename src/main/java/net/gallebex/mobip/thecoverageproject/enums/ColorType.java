/*
 * Five color constants; ordinal() runs from DARKGREEN at 0 to RED at 4.
 */
package net.gallebex.mobip.thecoverageproject.enums;

public enum ColorType {
    DARKGREEN,
    LIGHTGREEN,
    YELLOW,
    ORANGE,
    RED
}

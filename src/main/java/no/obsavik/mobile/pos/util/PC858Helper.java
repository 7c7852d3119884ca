package no.obsavik.mobile.pos.util;

import java.util.HashMap;

/**
 * Maps Unicode characters to their code page 858 byte values, stored as chars, for text sent to
 * printers using that code page.
 */
public class PC858Helper {
    /**
     * Keys are Unicode characters and values are the single-byte code page position held in a
     * char; every value is at most 0xFF, so each output char fits in one byte when written with a
     * one-byte-per-char encoding such as ISO-8859-1.
     */
    private static final HashMap<Character,Character> PC858TBL = new HashMap<Character, Character>() {{

        // These two are mapped to plain ASCII rather than to a code page slot, so they print as an
        // ordinary space and hyphen.
        put('\u00A0', ' ');       // Non-breaking space (NBSP)
        put('\u2212', '-');       // Minus sign symbol

        //
        // Accented letters and symbols
        //
        put('\u00C7', '\u0080');  // Latin capital letter C with cedilla
        put('\u00FC', '\u0081');  // Latin small letter U with diaeresis
        put('\u00E9', '\u0082');  // Latin small letter E with acute
        put('\u00E2', '\u0083');  // Latin small letter A with circumflex
        put('\u00E4', '\u0084');  // Latin small letter A with diaeresis
        put('\u00E0', '\u0085');  // Latin small letter A with grave
        put('\u00E5', '\u0086');  // Latin small letter A with ring above
        put('\u00E7', '\u0087');  // Latin small letter C with cedilla
        put('\u00EA', '\u0088');  // Latin small letter E with circumflex
        put('\u00EB', '\u0089');  // Latin small letter E with diaeresis
        put('\u00E8', '\u008A');  // Latin small letter E with grave
        put('\u00EF', '\u008B');  // Latin small letter I with diaeresis
        put('\u00EE', '\u008C');  // Latin small letter I with circumflex
        put('\u00EC', '\u008D');  // Latin small letter I with grave
        put('\u00C4', '\u008E');  // Latin capital letter A with diaeresis
        put('\u00C5', '\u008F');  // Latin capital letter A with ring above
        put('\u00C9', '\u0090');  // Latin capital letter E with acute
        put('\u00E6', '\u0091');  // Latin small letter ae
        put('\u00C6', '\u0092');  // Latin capital letter AE
        put('\u00F4', '\u0093');  // Latin small letter O with circumflex
        put('\u00F6', '\u0094');  // Latin small letter O with diaeresis
        put('\u00F2', '\u0095');  // Latin small letter O with grave
        put('\u00FB', '\u0096');  // Latin small letter U with circumflex
        put('\u00F9', '\u0097');  // Latin small letter U with grave
        put('\u00FF', '\u0098');  // Latin small letter Y with diaeresis
        put('\u00D6', '\u0099');  // Latin capital letter O with diaeresis
        put('\u00DC', '\u009A');  // Latin capital letter U with diaeresis
        put('\u00F8', '\u009B');  // Latin small letter O with stroke
        put('\u00A3', '\u009C');  // Pound sign
        put('\u00D8', '\u009D');  // Latin capital letter O with stroke
        put('\u00D7', '\u009E');  // Multiplication sign
        put('\u0192', '\u009F');  // Latin small letter F with hook
        put('\u00E1', '\u00A0');  // Latin small letter A with acute
        put('\u00ED', '\u00A1');  // Latin small letter I with acute
        put('\u00F3', '\u00A2');  // Latin small letter O with acute
        put('\u00FA', '\u00A3');  // Latin small letter U with acute
        put('\u00F1', '\u00A4');  // Latin small letter N with tilde
        put('\u00D1', '\u00A5');  // Latin capital letter N with tilde
        put('\u00AA', '\u00A6');  // Feminine ordinal indicator
        put('\u00BA', '\u00A7');  // Masculine ordinal indicator
        put('\u00BF', '\u00A8');  // Inverted question mark
        put('\u00AE', '\u00A9');  // Registered trade mark sign
        put('\u00AC', '\u00AA');  // Logical not
        put('\u00BD', '\u00AB');  // Fraction one half
        put('\u00BC', '\u00AC');  // Fraction one quarter
        put('\u00A1', '\u00AD');  // Inverted exclamation mark
        put('\u00AB', '\u00AE');  // Left pointing double angle quotation mark
        put('\u00BB', '\u00AF');  // Right pointing double angle quotation mark
        put('\u00C1', '\u00B5');  // Latin capital letter A with acute
        put('\u00C2', '\u00B6');  // Latin capital letter A with circumflex
        put('\u00C0', '\u00B7');  // Latin capital letter A with grave
        put('\u00A9', '\u00B8');  // Copyright sign
        put('\u00A2', '\u00BD');  // Cent sign
        put('\u00A5', '\u00BE');  // Yen sign
        put('\u00E3', '\u00C6');  // Latin small letter A with tilde
        put('\u00C3', '\u00C7');  // Latin capital letter A with tilde
        put('\u00A4', '\u00CF');  // Currency sign
        put('\u00F0', '\u00D0');  // Latin small letter eth
        put('\u00D0', '\u00D1');  // Latin capital letter eth
        put('\u00CA', '\u00D2');  // Latin capital letter E with circumflex
        put('\u00CB', '\u00D3');  // Latin capital letter E with diaeresis
        put('\u00C8', '\u00D4');  // Latin capital letter E with grave
        // The euro sign sits at 0xD5, the slot that distinguishes this code page from 850.
        put('\u20AC', '\u00D5');  // Euro currency sign
        put('\u00CD', '\u00D6');  // Latin capital letter I with acute
        put('\u00CE', '\u00D7');  // Latin capital letter I with circumflex
        put('\u00CF', '\u00D8');  // Latin capital letter I with diaeresis
        put('\u00A6', '\u00DD');  // Broken vertical bar
        put('\u00CC', '\u00DE');  // Latin capital letter I with grave
        put('\u00D3', '\u00E0');  // Latin capital letter O with acute
        put('\u00DF', '\u00E1');  // Latin small letter sharp s (German)
        put('\u00D4', '\u00E2');  // Latin capital letter O with circumflex
        put('\u00D2', '\u00E3');  // Latin capital letter O with grave
        put('\u00F5', '\u00E4');  // Latin small letter o with tilde
        put('\u00D5', '\u00E5');  // Latin capital letter O with tilde
        put('\u00B5', '\u00E6');  // Micro sign
        put('\u00DE', '\u00E7');  // Latin capital letter THORN
        put('\u00FE', '\u00E8');  // Latin small letter thorn
        put('\u00DA', '\u00E9');  // Latin capital letter U with acute
        put('\u00DB', '\u00EA');  // Latin capital letter U with circumflex
        put('\u00D9', '\u00EB');  // Latin capital letter U with grave
        put('\u00FD', '\u00EC');  // Latin small letter Y with acute
        put('\u00DD', '\u00ED');  // Latin capital letter Y with acute
        put('\u00AF', '\u00EE');  // Macron
        put('\u00B4', '\u00EF');  // Acute accent
        put('\u00B1', '\u00F1');  // Plus-minus sign
        put('\u00BE', '\u00F3');  // Vulgar fraction three quarters
        put('\u00B6', '\u00F4');  // Pilcrow sign
        put('\u00A7', '\u00F5');  // Section sign
        put('\u00F7', '\u00F6');  // Division sign
        put('\u00B8', '\u00F7');  // Cedilla
        put('\u00B0', '\u00F8');  // Degree sign
        put('\u00A8', '\u00F9');  // Diaeresis
        put('\u00B7', '\u00FA');  // Middle dot
        put('\u00B9', '\u00FB');  // Superscript one
        put('\u00B2', '\u00FC');  // Superscript two
        put('\u00B3', '\u00FD');  // Superscript three

        //
        // Box-drawing characters
        //
        put('\u2502', '\u00B3');
        put('\u2524', '\u00B4');
        put('\u2510', '\u00BF');
        put('\u2514', '\u00C0');
        put('\u2534', '\u00C1');
        put('\u252C', '\u00C2');
        put('\u251C', '\u00C3');
        put('\u2500', '\u00C4');
        put('\u253C', '\u00C5');
        put('\u2518', '\u00D9');
        put('\u250C', '\u00DA');
        put('\u2551', '\u00BA');  // BOX DRAWINGS DOUBLE VERTICAL
        put('\u2563', '\u00B9');
        put('\u2557', '\u00BB');
        put('\u255A', '\u00C8');
        put('\u2569', '\u00CA');
        put('\u2566', '\u00CB');
        put('\u2560', '\u00CC');
        put('\u2550', '\u00CD');
        put('\u256C', '\u00CE');  // BOX DRAWINGS DOUBLE CROSS
        put('\u255D', '\u00BC');  // BOX DRAWINGS DOUBLE UP AND LEFT
        put('\u2554', '\u00C9');  // BOX DRAWINGS DOUBLE DOWN AND RIGHT
    }};

    /**
     * Returns a string of the same length: mapped characters are replaced one for one and every
     * other character, including plain ASCII, is left as it is. A character with no mapping and a
     * value above 0xFF is passed through unchanged and will not fit in one byte. A null input
     * throws.
     */
    public static String UTF8toPC858(String data) {
        StringBuilder buf = new StringBuilder(data);
        // The loop reads from buf, not data, but both have the same length because setCharAt never
        // changes it; lookups use the original char since each index is replaced only once.
        for (int index = 0; index < data.length(); index++) {
            Character c = buf.charAt(index);
            Character replacement = PC858TBL.get(c);
            if (replacement != null) {
                buf.setCharAt(index, replacement.charValue());
            }
        }
        return buf.toString();
    }
}

/*
 * One text segment: the Text string with optional row, column, alignment and end-of-line
 * placement. It also carries font, character set and its CharacterHeight, CharacterStyle,
 * CharacterWidth and Color settings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Alignment;

import java.io.Serializable;

public class OutputText implements Serializable {
    public Alignment Alignment;
    public CharacterHeight CharacterHeight;
    public Integer CharacterSet;
    public CharacterStyle CharacterStyle;
    public CharacterWidth CharacterWidth;
    public Color Color;
    public Boolean EndOfLineFlag;
    public String Font;
    public Integer StartColumn;
    public Integer StartRow;
    public String Text;
}

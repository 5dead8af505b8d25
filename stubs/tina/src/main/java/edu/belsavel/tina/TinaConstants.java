/* Stand-in for the maker's tina framework: shared look constants for tina buttons. */
package edu.belsavel.tina;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class TinaConstants {

    public static final Border BUTTONBORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4));

    public static final Font BUTTONFONT = new Font(Font.SANS_SERIF, Font.BOLD, 11);

    private TinaConstants() {
    }
}

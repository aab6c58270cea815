package oracle.olap.app;

import java.awt.Insets;

/**
 * Common layout values of dialogs; each call returns new Insets, which callers may change.
 */
public class UISettings {
    public static Insets getLabelInsets() {
        return new Insets(2, 5, 2, 5);
    }

    public static Insets getTextFieldInsets() {
        return new Insets(2, 5, 2, 5);
    }

    public static Insets getPanelInsets() {
        return new Insets(5, 5, 5, 5);
    }

    public static double getLabelWeightX() {
        return 0.0;
    }

    public static double getTextFieldWeightX() {
        return 1.0;
    }
}

/*
 * Static Swing helpers: running work on the event thread, and message and error dialogs built on a
 * wrapping text area. They also set busy cursors, build buttons and labels whose text and mnemonic
 * come from resource keys, and open a file chooser. Dialogs given no parent are placed over the
 * application's main frame instance.
 */
package oracle.olap.awm.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.app.AwmHelp;

/**
 * Small Swing helpers shared by the program's dialogs.
 */
public class MiscUtils
{
    /** Runs the task on the event thread and waits; inline when already there. */
    public static void invokeInEventThreadAndWait(Runnable task)
    {
        // Running inline is needed here: invokeAndWait called from the event thread throws an
        // Error instead of waiting.
        if (SwingUtilities.isEventDispatchThread())
        {
            task.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(task);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored; the task may not have finished when this returns.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown by the task is logged with its own cause and not rethrown, so
            // the caller cannot tell that it failed.
            Logger.logError("MiscUtils.invokeInEventThreadAndWait", e.getCause());
        }
    }

    public static JComponent getMessagePanel(String message)
    {
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setOpaque(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Forty-five columns fix the wrap width, and sizing the area to its preferred size gives
        // it a wrapped height before the option pane lays it out.
        text.setColumns(45);
        text.setSize(text.getPreferredSize());
        return text;
    }

    public static JPanel getMessagePanelScrollable(String message)
    {
        JTextArea text = new JTextArea(message, 12, 60);
        text.setEditable(false);
        JScrollPane scroll = new JScrollPane(text);
        // The fixed preferred size keeps a long message from growing the dialog; the text scrolls
        // instead.
        scroll.setPreferredSize(new Dimension(520, 240));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scroll);
        return panel;
    }

    /** Asks a Yes/No question; returns JOptionPane.YES_OPTION (0) or NO_OPTION (1). */
    public static int showConfirmMessage(String message, String title)
    {
        return JOptionPane.showConfirmDialog(AwmFrame.getInstance(), getMessagePanel(message), title,
                                             JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    public static void showMessage(String message, String title)
    {
        showMessage(message, title, AwmFrame.getInstance());
    }

    public static void showMessage(String message, String title, Component parent)
    {
        JOptionPane.showMessageDialog(parent, getMessagePanel(message), title,
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorMessage(String message, String title, Component parent)
    {
        JOptionPane.showMessageDialog(parent, getMessagePanel(message), title,
                                      JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(Throwable e)
    {
        showError(e, AwmFrame.getInstance());
    }

    public static void showError(Throwable e, Component parent)
    {
        // e must not be null, because its localized message is read before any check.
        showError(e.getLocalizedMessage(), e, parent);
    }

    public static void showError(String message, Throwable e)
    {
        showError(message, e, AwmFrame.getInstance());
    }

    /**
     * A null message falls back to the exception's text, the title comes from the ERROR.TITLE
     * resource, and the exception is logged only when one is given.
     */
    private static void showError(String message, Throwable e, Component parent)
    {
        if (e != null)
            Logger.logError(message, e);
        showErrorMessage(message == null ? String.valueOf(e) : message,
                         ResourceUtils.getString("ERROR.TITLE"), parent);
    }

    public static void setBusyCursor(Component c)
    {
        c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void setDefaultCursor(Component c)
    {
        c.setCursor(Cursor.getDefaultCursor());
    }

    private static <T extends AbstractButton> T mnemonic(T button, String key)
    {
        // The resource text carries a mnemonic marker; it is stripped for display and the marked
        // character becomes the mnemonic.
        String text = ResourceUtils.getString(key);
        button.setText(ResourceUtils.stripMnemonic(text));
        button.setMnemonic(ResourceUtils.getMnemonic(text));
        return button;
    }

    public static JButton NewJButton(String key)
    {
        return mnemonic(new JButton(), key);
    }

    public static JCheckBox NewJCheckBox(String key)
    {
        return mnemonic(new JCheckBox(), key);
    }

    public static JRadioButton NewJRadioButton(String key)
    {
        return mnemonic(new JRadioButton(), key);
    }

    public static JLabel NewJLabel(String key)
    {
        String text = ResourceUtils.getString(key);
        JLabel label = new JLabel(ResourceUtils.stripMnemonic(text));
        // The label only displays the mnemonic; which component it moves focus to is left to the
        // caller.
        label.setDisplayedMnemonic(ResourceUtils.getMnemonic(text));
        return label;
    }

    /**
     * Lets the user pick files with the given extension; the accessory, if any, sits beside the
     * list. Returns the chosen paths, or null when cancelled.
     */
    public static String[] getOpenFilesUsingFileChooser(Frame parent, String title, String approveText,
                                                        String filterDescription, String extension,
                                                        boolean multiple, JComponent accessory,
                                                        String helpID)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(multiple);
        chooser.setFileFilter(new FileNameExtensionFilter(filterDescription, extension));
        if (accessory != null)
        {
            chooser.setAccessory(accessory);
            // An accessory that is a PropertyChangeListener also receives the chooser's property
            // events, such as selection changes, so it can follow what the user picks.
            if (accessory instanceof java.beans.PropertyChangeListener)
                chooser.addPropertyChangeListener((java.beans.PropertyChangeListener)accessory);
        }
        if (helpID != null)
            AwmHelp.getInstance().setHelpID(chooser, helpID);
        // Cancel, closing the dialog or an error all return null.
        if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION)
            return null;
        // In single-selection mode the one chosen file is wrapped in an array, so both modes
        // return full paths the same way.
        File[] files = multiple ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getPath();
        return names;
    }
}

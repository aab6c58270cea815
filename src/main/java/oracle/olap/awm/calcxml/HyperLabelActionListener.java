/*
 * Gets the clicked label as the source and its text as the command.
 */
package oracle.olap.awm.calcxml;

public interface HyperLabelActionListener {
    void actionPerformed(Object source, String actionCommand);
}

/*
 * Callback told each time the navigator's selection changes.
 */
package oracle.olap.awm.navigator;

import java.util.EventListener;

public interface NavigatorListener extends EventListener
{
    void selectionChanged(NavigatorEvent event);
}

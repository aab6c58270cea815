/*
 * Callback that is handed a PreferenceChangeEvent describing a preference change.
 */
package oracle.olap.awm.preferences;

import java.util.EventListener;

public interface PreferenceChangeListener extends EventListener
{
    void preferenceChange(PreferenceChangeEvent event);
}

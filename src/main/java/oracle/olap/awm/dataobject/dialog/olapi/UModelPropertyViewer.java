package oracle.olap.awm.dataobject.dialog.olapi;

import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Viewer of an OLAP model object. Subclasses add their own pages; the plain viewer shows the
 * general page only.
 */
public class UModelPropertyViewer extends PropertyViewer
{
    public UModelPropertyViewer(int mode, String helpID)
    {
        super(mode, helpID);
    }

    /** A viewer whose one page is a UGeneralPanel. */
    public static UModelPropertyViewer CreateGeneralViewer(int mode, String helpID)
    {
        UModelPropertyViewer viewer = new UModelPropertyViewer(mode, helpID);
        viewer.addPanel(ResourceUtils.getString("PROPERTY_VIEWER.GENERAL.TAB"), new UGeneralPanel(viewer));
        return viewer;
    }

    public boolean isEdit()
    {
        return !isCreate();
    }

    private ULanguagePanel m_languagePanel;

    /** Asks for the Translations page; it goes after the other pages, which keeps their indices. */
    public void addLanguagePanel(String helpID)
    {
        m_languagePanel = new ULanguagePanel(this);
        AwmHelp.getInstance().setHelpID(m_languagePanel, helpID);
    }

    public void initialise(DataObject dataObject)
    {
        if (m_languagePanel != null && !getPanels().contains(m_languagePanel))
            addPanel(ResourceUtils.getString("PROPERTY_VIEWER.TRANSLATIONS.TAB"), m_languagePanel);
        super.initialise(dataObject);
    }
}

/*
 * Hosts a data object's pages in tabs and drives them through one life cycle. initialise fills
 * each PropertyViewerPanel from the object, the pages report field edits through setDirty, and
 * doApplyAction checks every page, writes the pages back and creates or updates the object. The
 * m_initialising flag lets pages fire change events while they are filled without marking the
 * viewer dirty. m_registered makes listener registration happen once across repeated fills, such
 * as a Revert. Components added with addPanel that are not PropertyViewerPanels show as tabs but
 * take no part in filling, checking or applying.
 */
package oracle.olap.awm.dataobject.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.connection.ConnectionManager;
import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * Shows and edits one data object in tabbed pages. In edit mode it sits beside the navigator with
 * Apply and Revert; in create mode a dialog hosts it and Create applies.
 */
public class PropertyViewer extends JPanel
{
    /**
     * Passed to the constructor; only MODE_EDIT builds the button row, and isCreate compares
     * against MODE_CREATE.
     */
    public static final int MODE_EDIT = 0;
    public static final int MODE_CREATE = 1;

    private final int m_mode;
    private final JTabbedPane m_tab = new JTabbedPane();
    /**
     * Holds the same components as the tabs, in tab order; pages are filled, checked and applied
     * in this order, so the first failing page in this order is the one reported.
     */
    private final List<Component> m_panels = new ArrayList<Component>();
    private final JButton m_applyButton = MiscUtils.NewJButton("PROPERTY_VIEWER.APPLY_BUTTON");
    private final JButton m_revertButton = MiscUtils.NewJButton("PROPERTY_VIEWER.REVERT_BUTTON");
    /**
     * Set by initialise and read by validateFields and doApplyAction, so initialise must run
     * before them.
     */
    private DataObject m_dataObject;
    private boolean m_dirty;
    /**
     * True only inside initialise; while it is set, setDirty is ignored, so events fired as the
     * fields are filled don't mark the viewer dirty.
     */
    private boolean m_initialising;

    public PropertyViewer(int mode, String helpID)
    {
        super(new BorderLayout());
        m_mode = mode;
        add(m_tab, BorderLayout.CENTER);
        setHelpID(helpID);
        // Create mode gets no buttons because the hosting dialog applies through doApplyAction;
        // the dirty state is still kept although no button shows it.
        if (mode == MODE_EDIT)
        {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton help = MiscUtils.NewJButton("APP.MENU.HELP.NAME");
            buttons.add(m_applyButton);
            buttons.add(m_revertButton);
            buttons.add(help);
            add(buttons, BorderLayout.SOUTH);
            m_applyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    doApplyAction(e);
                }
            });
            m_revertButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    doRevertAction();
                }
            });
            help.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    showHelp();
                }
            });
            // Starts with Apply and Revert disabled until a page reports a change.
            setDirty(false);
        }
    }

    public void addPanel(String title, Component panel)
    {
        m_panels.add(panel);
        // The mnemonic marker is removed from the tab title; each tab's index matches the
        // component's index in m_panels.
        m_tab.addTab(ResourceUtils.stripMnemonic(title), panel);
    }

    public List<Component> getPanels()
    {
        // Returns the live list, so a caller's changes alter which pages are filled and applied.
        return m_panels;
    }

    public JTabbedPane getTab()
    {
        return m_tab;
    }

    public int getSelectedIndex()
    {
        return m_tab.getSelectedIndex();
    }

    public void addChangeListener(ChangeListener listener)
    {
        m_tab.addChangeListener(listener);
    }

    public void setHelpID(String helpID)
    {
        AwmHelp.getInstance().setHelpID(this, helpID);
    }

    public boolean isCreate()
    {
        return m_mode == MODE_CREATE;
    }

    public DataObject getDataObject()
    {
        return m_dataObject;
    }

    /** Fills every page from the data object; the viewer is clean afterwards. */
    public void initialise(DataObject dataObject)
    {
        m_dataObject = dataObject;
        m_initialising = true;
        try
        {
            // For each page: the quick fill first, then the slower fill that needs a connection
            // only when the page asks for it, then enableFields once the values are in.
            for (Component c : m_panels)
                if (c instanceof PropertyViewerPanel)
                {
                    PropertyViewerPanel panel = (PropertyViewerPanel)c;
                    panel.initialiseFieldsFast(dataObject);
                    if (panel.isInitialiseFieldsSlowNecessary(dataObject))
                        panel.initialiseFieldsSlow(ConnectionManager.getInstance().getConnection(), dataObject);
                    panel.enableFields();
                }
            // Listeners are added only after the first fill; Revert calls initialise again, and
            // without this guard every field would get a second listener and report each edit
            // twice.
            if (!m_registered)
                for (Component c : m_panels)
                    if (c instanceof PropertyViewerPanel)
                        ((PropertyViewerPanel)c).registerFieldListeners();
            m_registered = true;
        }
        catch (Exception e)
        {
            // A failing page stops the fill of the pages after it; the error is shown and the
            // viewer still ends clean.
            MiscUtils.showError(e);
        }
        finally
        {
            // Cleared in finally so that a failed fill cannot leave setDirty switched off for
            // good.
            m_initialising = false;
        }
        // Must come after m_initialising is reset, otherwise this call would be ignored.
        setDirty(false);
    }

    private boolean m_registered;

    public boolean isDirty()
    {
        return m_dirty;
    }

    public void setDirty(boolean dirty)
    {
        // Example: a page sets a text field during initialise, its document listener calls
        // setDirty(true), and this return drops the call.
        if (m_initialising)
            return;
        m_dirty = dirty;
        m_applyButton.setEnabled(dirty);
        m_revertButton.setEnabled(dirty);
    }

    /** The first failed check of the pages, shown on its page; null when all pass. */
    public ValidationError validateFields()
    {
        for (Component c : m_panels)
            if (c instanceof PropertyViewerPanel)
            {
                ValidationError error = ((PropertyViewerPanel)c).validateFields(m_dataObject);
                if (error != null)
                {
                    // Selects the error's page only when it is one of this viewer's tabs, since
                    // JTabbedPane.setSelectedComponent throws for a component it does not hold.
                    if (m_panels.contains(error.getPanel()))
                        m_tab.setSelectedComponent(error.getPanel());
                    MiscUtils.showErrorMessage(error.getMessage(), ResourceUtils.getString("ERROR.TITLE"),
                                               AwmFrame.getInstance());
                    if (error.getFocusComponent() != null)
                        error.getFocusComponent().requestFocusInWindow();
                    return error;
                }
            }
        return null;
    }

    /**
     * Checks, writes the pages into the data object and creates or updates it. Returns null when
     * it went through, else the reason it did not.
     */
    public String doApplyAction(Object event)
    {
        // All pages are checked before any page writes, so the object is never half-filled from
        // invalid fields.
        ValidationError error = validateFields();
        if (error != null)
            return error.getMessage();
        try
        {
            // Every page writes before cancel is asked, so cancel sees the edited object.
            for (Component c : m_panels)
                if (c instanceof PropertyViewerPanel)
                    ((PropertyViewerPanel)c).populateDataObject(m_dataObject);
            // Only edits are asked; a create never calls cancel.
            if (!isCreate() && cancel(m_dataObject))
                return ResourceUtils.getString("PROPERTY_VIEWER.APPLY.CANCELLED");
            if (isCreate())
                m_dataObject.create();
            else
                m_dataObject.update();
        }
        catch (Exception e)
        {
            // On failure the viewer stays dirty, so Apply stays enabled for a retry;
            // String.valueOf turns a null message into the text "null".
            Logger.logError("PropertyViewer.doApplyAction", e);
            MiscUtils.showError(String.valueOf(e.getLocalizedMessage()), e);
            return String.valueOf(e.getLocalizedMessage());
        }
        setDirty(false);
        // Only edits refresh the navigator tree, and only when the main frame exists.
        if (!isCreate() && AwmFrame.getInstance() != null)
            AwmFrame.getInstance().getNavigator().refreshTree();
        return null;
    }

    /** Asked before an edit is applied: true stops the apply (the user declined what the edit entails). */
    public boolean cancel(DataObject dataObject)
    {
        return false;
    }

    public void doRevertAction()
    {
        // Reloads every page from the current data object, overwriting field edits not yet applied
        // and leaving the viewer clean.
        initialise(m_dataObject);
    }

    protected void showHelp()
    {
        // Protected so that a subclass can show help differently.
        AwmHelp.getInstance().showHelp(this);
    }
}

/*
 * getInstance builds the one frame lazily, and main shows it on the event thread. The constructor
 * wires the navigator, the filter controls, the split pane and the menus, and registers the frame
 * as the navigator's listener. On each selection change, the right panel shows the node's property
 * viewer, which is created and cached on the node the first time. The filter choice and text stay
 * in the frame, read through getFilterName and getFilterValue, and Apply or Enter calls
 * filtersChange.
 */
package oracle.olap.awm.app;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import oracle.olap.awm.dataobject.dialog.PropertyViewer;
import oracle.olap.awm.navigator.Navigator;
import oracle.olap.awm.navigator.NavigatorEvent;
import oracle.olap.awm.navigator.NavigatorListener;
import oracle.olap.awm.navigator.node.BaseNode;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;

/**
 * The main window and the program's start: the navigator on the left, the selected node's
 * property viewer on the right.
 */
public class AwmFrame extends JFrame implements NavigatorListener
{
    /**
     * Set by the constructor itself, not by getInstance.
     */
    private static AwmFrame s_instance;

    /** Set to expand the selected node once the next refresh is done. */
    public boolean m_expandFlag = false;

    private final Navigator m_navigator;
    private final JPanel m_viewerPanel = new JPanel(new BorderLayout());
    private final JComboBox<String> m_filterName = new JComboBox<String>(new String[] { "", "Name" });
    private final JTextField m_filterValue = new JTextField(10);

    public static synchronized AwmFrame getInstance()
    {
        // The constructor stores itself in s_instance, so the new object is not kept here.
        if (s_instance == null)
            new AwmFrame();
        return s_instance;
    }

    private AwmFrame()
    {
        super(ResourceUtils.getString("APP.TITLE"));
        // Assigned before the Navigator is built, so any code run during construction that calls
        // getInstance gets this frame instead of starting a second one.
        s_instance = this;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        m_navigator = new Navigator();
        m_navigator.addNavigatorListener(this);

        JPanel filters = new JPanel();
        JButton apply = MiscUtils.NewJButton("APP.FILTER.APPLY");
        filters.add(new JLabel(ResourceUtils.stripMnemonic(ResourceUtils.getString("APP.FILTER.LABEL"))));
        filters.add(m_filterName);
        filters.add(m_filterValue);
        filters.add(apply);
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The Apply button and Enter in the value field both ask the navigator to re-apply
                // the filters.
                m_navigator.filtersChange();
            }
        });
        m_filterValue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_navigator.filtersChange();
            }
        });

        JPanel left = new JPanel(new BorderLayout());
        left.add(filters, BorderLayout.NORTH);
        left.add(m_navigator, BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, m_viewerPanel);
        // The navigator side starts 400 pixels wide.
        split.setDividerLocation(400);
        getContentPane().add(split, BorderLayout.CENTER);
        setJMenuBar(createMenuBar());
        setSize(1100, 720);
    }

    private JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();
        JMenu file = menu("APP.MENU.FILE.NAME");
        item(file, "APP.MENU.FILE.ITEM.EXIT", null).addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ends the JVM at once, without asking for any confirmation here.
                System.exit(0);
            }
        });
        JMenu objects = menu("APP.MENU.OBJECTS.NAME");
        item(objects, "APP.MENU.OBJECTS.ITEM.DELETE", null).addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelected();
            }
        });
        JMenu view = menu("APP.MENU.VIEW.NAME");
        // F5 also triggers the refresh, through the accelerator.
        item(view, "APP.MENU.VIEW.ITEM.REFRESH", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0))
            .addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_navigator.refreshTree();
                }
            });
        bar.add(file);
        bar.add(objects);
        bar.add(view);
        return bar;
    }

    private static JMenu menu(String key)
    {
        String text = ResourceUtils.getString(key);
        JMenu menu = new JMenu(ResourceUtils.stripMnemonic(text));
        menu.setMnemonic(ResourceUtils.getMnemonic(text));
        return menu;
    }

    private static JMenuItem item(JMenu menu, String key, KeyStroke accelerator)
    {
        String text = ResourceUtils.getString(key);
        JMenuItem item = menu.add(new JMenuItem(ResourceUtils.stripMnemonic(text)));
        item.setMnemonic(ResourceUtils.getMnemonic(text));
        item.setAccelerator(accelerator);
        return item;
    }

    private void deleteSelected()
    {
        BaseNode node = m_navigator.getSelectedNode();
        // Deletes only when a node is selected, the node allows deletion, and the navigator's
        // confirmation about outstanding changes returns true.
        if (node != null && node.canDelete() && m_navigator.confirmLoseOutstandingChanges(null))
            node.doDeleteAction();
    }

    public Navigator getNavigator()
    {
        return m_navigator;
    }

    public String getFilterName()
    {
        Object name = m_filterName.getSelectedItem();
        // The empty first entry stands for no filter column, and a null selection is reported as
        // "" as well.
        return name == null ? "" : name.toString();
    }

    public String getFilterValue()
    {
        return m_filterValue.getText();
    }

    /** Shows the viewer of the newly selected node. */
    public void selectionChanged(NavigatorEvent event)
    {
        BaseNode node = event.getNode();
        // Cleared first, so with no selected node the right side stays empty.
        m_viewerPanel.removeAll();
        if (node != null)
        {
            // A viewer is made once per node, in edit mode, initialised with the node's data
            // object and cached on the node. Selecting the node again shows that same viewer.
            PropertyViewer viewer = node.getPropertyViewer();
            if (viewer == null)
            {
                viewer = node.createPropertyViewer(PropertyViewer.MODE_EDIT);
                if (viewer != null)
                {
                    viewer.initialise(node.getDataObject());
                    node.setPropertyViewer(viewer);
                }
            }
            // A node without a viewer shows its label, centred, in place of one.
            if (viewer != null)
                m_viewerPanel.add(viewer, BorderLayout.CENTER);
            else
                m_viewerPanel.add(new JLabel(node.getLabel(), JLabel.CENTER), BorderLayout.CENTER);
        }
        // Needed because the panel's children changed after it was shown. Without it, the old
        // viewer can stay on screen.
        m_viewerPanel.revalidate();
        m_viewerPanel.repaint();
    }

    public static void main(String[] args)
    {
        // Builds and shows the frame on the event dispatch thread, where Swing components must be
        // created.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                getInstance().setVisible(true);
            }
        });
    }
}

package oracle.olap.awm.wizard.awbuild;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.olap.awm.app.AwmFrame;
import oracle.olap.awm.app.AwmHelp;
import oracle.olap.awm.dataobject.aw.WorkspaceDO;
import oracle.olap.awm.dataobject.olapi.UModelDO;
import oracle.olap.awm.util.Logger;
import oracle.olap.awm.util.MiscUtils;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.data.source.BuildProperties;

/**
 * The maintenance wizard of a workspace: its page selects the dimensions and cubes to build, and
 * Finish builds them (UBuildWizardHelper.runBuild).
 */
public class UBuildWizard extends JDialog
{
  private final WorkspaceDO m_workspaceDO;
  private final UBuildWizardPage m_page;
  private final BuildProperties m_buildProperties = new BuildProperties();
  /** The button bar: Help, a gap, Cancel, Back, Next, Finish (setButtonsText addresses them by these positions). */
  private final Box m_buttonBar = Box.createHorizontalBox();
  private Vector m_buildCandidates = new Vector();

  /** Puts "Maintain...", which opens the wizard, first in a workspace's or a cube's menu. */
  public static JPopupMenu addMenuItem(JPopupMenu menu, WorkspaceDO workspaceDO, UModelDO dObject)
  {
    JMenuItem item = new JMenuItem(ResourceUtils.stripMnemonic(ResourceUtils.getString("BUILD_WIZARD.MENU")));
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new UBuildWizard(workspaceDO, dObject).setVisible(true);
      }
    });
    menu.insert(item, 0);
    menu.insert(new JPopupMenu.Separator(), 1);
    return menu;
  }

  public UBuildWizard(WorkspaceDO workspaceDO, UModelDO dObject)
  {
    super(AwmFrame.getInstance(), ResourceUtils.getString("BUILD_WIZARD.TITLE", workspaceDO.getName()), true);
    m_workspaceDO = workspaceDO;
    m_page = new UBuildPageSelect(workspaceDO, dObject, new Vector(workspaceDO.getCubeDOs()), this);
    m_page.setWizard(this);
    String[] keys = {"APP.MENU.HELP.NAME", null, "CANCEL.BUTTON", "WIZARD_BACK", "WIZARD_NEXT", "WIZARD_FINISH"};
    for (String key : keys)
      m_buttonBar.add(key == null ? Box.createHorizontalGlue() : MiscUtils.NewJButton(key));
    button(0).addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        AwmHelp.getInstance().showHelp(UBuildWizard.this);
      }
    });
    button(2).addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    button(3).setEnabled(false);
    button(4).setEnabled(false);
    button(5).addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        finish();
      }
    });
    ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    getContentPane().add(new JLabel(m_page.getTitle()), BorderLayout.NORTH);
    getContentPane().add(m_page.getPanel(), BorderLayout.CENTER);
    getContentPane().add(m_buttonBar, BorderLayout.SOUTH);
    getRootPane().setDefaultButton((JButton)button(5));
    m_page.onEnterPage();
    setSize(520, 480);
    setLocationRelativeTo(getOwner());
  }

  private AbstractButton button(int index)
  {
    return (AbstractButton)m_buttonBar.getComponent(index);
  }

  /** Checks the page; when it passes, leaves it and builds what it selected. */
  void finish()
  {
    String error = m_page.validateFields();
    if (error != null)
    {
      MiscUtils.showErrorMessage(error, ResourceUtils.getString("ERROR.TITLE"), this);
      return;
    }
    m_page.onLeavePage();
    dispose();
    try
    {
      UBuildWizardHelper.runBuild(m_workspaceDO, m_buildCandidates, m_buildProperties);
    }
    catch (Exception e)
    {
      Logger.logError("UBuildWizard.finish", e);
      MiscUtils.showError(e);
    }
  }

  public void setHelpID(String helpID)
  {
    AwmHelp.getInstance().setHelpID(this, helpID);
  }

  public void setButtonsText(int index, String text)
  {
    button(index).setText(ResourceUtils.stripMnemonic(text));
  }

  public WorkspaceDO getWorkspaceDO()
  {
    return m_workspaceDO;
  }

  public BuildProperties getBuildProperties()
  {
    return m_buildProperties;
  }

  public void refreshBuildCandidates(Vector dataObjects)
  {
    m_buildCandidates = new Vector(dataObjects);
  }

  public void setnumofParallelProc(int processes)
  {
    m_buildProperties.setParallelism(processes);
  }

  /** Atomic refresh stays as chosen only when allowed: this wizard offers no choice, so it only clears it. */
  public void setEnableAtomicRefreshOption(boolean enable)
  {
    if (!enable)
      m_buildProperties.setAtomicRefresh(false);
  }

  /** This wizard has no load-synchronisation options to clear. */
  public void clearLoadSynchOnFlags()
  {
  }

  /** This wizard has no sort options to clear. */
  public void clearSortOnFlags()
  {
  }
}

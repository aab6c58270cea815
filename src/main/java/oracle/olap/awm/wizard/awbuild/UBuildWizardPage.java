package oracle.olap.awm.wizard.awbuild;

import javax.swing.JComponent;

/**
 * A page of the build wizard: its panel and title, and what the wizard asks of it on entering,
 * on checking and on leaving.
 */
public abstract class UBuildWizardPage
{
  private JComponent m_panel;
  private String m_title;
  private UBuildWizard m_wizard;

  /** The image is not shown. */
  protected void initialise(JComponent panel, String image, String title)
  {
    m_panel = panel;
    m_title = title;
  }

  public JComponent getPanel()
  {
    return m_panel;
  }

  public String getTitle()
  {
    return m_title;
  }

  void setWizard(UBuildWizard wizard)
  {
    m_wizard = wizard;
  }

  public UBuildWizard getWizard()
  {
    return m_wizard;
  }

  public UBuildWizard getBuildWizard()
  {
    return m_wizard;
  }

  protected abstract void onEnterPage();

  protected abstract void onLeavePage();

  /** @return the first error message, or null when the page's entries are valid */
  protected abstract String validateFields();
}

package oracle.olap.awm.plugin;

/**
 * Told by an editor plug-in's panel that the user changed its contents.
 */
public interface PanelChanged
{
  void changed();
}

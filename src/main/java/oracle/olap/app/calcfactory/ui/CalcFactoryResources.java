/*
 * Supplies the calculation generator's UI text from a table of key and message pairs. Each
 * getString variant finds the key by a linear scan and falls back to the key itself when it is
 * absent. When arguments are given, they fill the {0} and {1} placeholders through MessageFormat.
 */
package oracle.olap.app.calcfactory.ui;

import java.text.MessageFormat;

import oracle.olap.app.Resources;

/**
 * Resource class that stores constants strings.
 * @hidden
 */

public class CalcFactoryResources implements Resources
{
  //String symbol constants
  final static String[][] contents = {
      {"CALCFACTORY.MENU", "Generate Calculated Measures..."},
      {"CALCFACTORY.DLG.TOP.DESC", "Create multiple calculations based on the selections below."
          + " Change the default naming rules for calculations using the Naming Rules tab."
          + " You can save and load your calculation specifications to a file."},
      {"CALCFACTORY.DLG.TITLE", "Generate Calculated Measures"},
      {"CALCFACTORY.DLG.MSG.SELECT.MEASURE", "Please select measures for which you want the calculations to be created."},
      {"CALCFACTORY.DLG.MSG.FIX.INVALID.SYNTAX", "Please fix the invalid Naming rules in the Naming Rules tab."},
      {"CALCFACTORY.DLG.MSG.FIX.MEASURE.EXISTS", "The following {0} measure(s) already exist in the cube. Do you want to update these measures?."},
      {"CALCFACTORY.DLG.MSG.TITLE.SELECT.MEASURE", "Time Series Calculated Measure Generator"},
      {"CALCFACTORY.DLG.MSG.CALCS.CREATED",
        "{0} Calculated Measures have been created successfully.\nExpand the Calculated Measures Node to view the calculations."},
      {"CALCFACTORY.DLG.TEMPLATE", "Calculation Factory Template"},
      {"CALCFACTORY.DLG.NAME.TEMPLATE", "Naming Rules Setting:"},
      {"CALCFACTORY.DLG.CALC.TEMPLATE", "Calculation Settings:"},
      {"CALCFACTORY.DLG.TIME.DIM", "Time Dimension:"},
      {"CALCFACTORY.DLG.HIERARCHY", "&Hierarchy:"},
      {"CALCFACTORY.DLG.MEASURES", "Select &Measures for the calculations:"},
      {"CALCFACTORY.DLG.CALC.SELECTIONS", "Specify &calculation details:"},
      {"CALCFACTORY.DLG.NAMING.RULES", "Namimg Rules..."},
      {"CALCFACTORY.DLG.NAME.GEN.RULES", "Calculated Measure Name Generating Rules"},
      {"CALCFACTORY.DLG.CALC.TAB", "General"},
      {"CALCFACTORY.DLG.NAMING.TAB", "Naming Rules"},
      {"CALCFACTORY.DLG.SAVE", "Save ..."},
      {"CALCFACTORY.DLG.LOAD", "Open ..."},
      {"CALCFACTORY.DLG.OK", "Generate Calculations"},
      {"CALCFACTORY.DLG.CANCEL", "Cancel"},
      {"CALCFACTORY.DLG.HELP", "Help"},
      {"CALCFACTORY.DLG.TEMPLATE", "Calculation Template"},
      {"CALCFACTORY.DLG.PREVIEW.HEADER", "You have specified {0} Calculated Measures."},
    {"CALCFACTORY.DLG.PREVIEW.COL.NAME", "Calculated Measure Name"},
    {"CALCFACTORY.DLG.PREVIEW.COL.TYPE", "Type"},
    {"CALCFACTORY.DLG.PREVIEW.COL.DESC", "Description"},
    {"CALCFACTORY.DLG.PREVIEW.COL.SHORT.DESC", "Short Description"},
    {"CALCFACTORY.DLG.PREVIEW.COL.LONG.DESC", "Long Description"},
    {"CALCFACTORY.INVALID.SYNTAX", "Invalid syntax"},
    {"CALCFACTORY.FILE.CALC.USE.DEFAULT", "Default"},
    {"CALCFACTORY.FILE.NAME.USE.DEFAULT", "Default"},
     {"CALCFACTORY.DLG.CALC.BUTTON.USE.DEFAULT", "Use Default"},
     {"CALCFACTORY.DLG.NAME.BUTTON.USE.DEFAULT", "Use Default"},
     {"CALCFACTORY.NAMING.COL.PREVIEW", "Preview"},
     {"CALCFACTORY.NAMING.UNABLE.TO.SAVE.FILE.MSG", "Unable to save file {0} because {1}"},
     {"CALCFACTORY.TEMPLATE.FILEDLG.TITLE", "Calculation Factory Template"},
     {"CALCFACTORY.DLG.MSG.CALCS.CREATE.FAIL", "Unable to create calculations because {0}"}
  };

  /**
   * Returns the shared static table itself, so changes made through it are seen by every lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Shared method, find a name for a given key
   * @param key the key for the resource
   * @return the name with key
   */
  private String lookupString(String key)
  {
    // Matching is exact and case sensitive, and the first match wins. CALCFACTORY.DLG.TEMPLATE
    // appears twice, so it yields Calculation Factory Template. A null key throws
    // NullPointerException here.
    for (int i = 0; i < contents.length; i++)
    {
      if (key.equals(contents[i][0]))
      {
        // Column 1 of the row is the message text; column 0 is the key.
        return contents[i][1];
      }
    }

    // An unknown key is shown as its own text instead of failing.
    return key;
  }


  public String getString(String key)
  {
    return lookupString(key);
  }

  public String getString(String key, String value)
  {

    // For example, CALCFACTORY.DLG.PREVIEW.HEADER with 5 gives You have specified 5 Calculated
    // Measures.
    return MessageFormat.format(lookupString(key), value);

  }

  public String getString(String key, String arg1, String arg2)
  {
    // arg1 fills {0} and arg2 fills {1}, as in the unable-to-save message, which takes a file name
    // and a reason.
    return MessageFormat.format(lookupString(key), arg1, arg2);
  }

  public String getString(String key, String[] args)
  {
    String s = lookupString(key);
    // Copies the arguments into an Object array that MessageFormat takes as its argument list, so
    // args[i] fills placeholder {i}. A null args array throws here.
    Object[] a = new Object[args.length];
    for(int i=0;i<args.length;i++){
      a[i] = args[i];
    }
    return MessageFormat.format(s, a);
  }
  
}

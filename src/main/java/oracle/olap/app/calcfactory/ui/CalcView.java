package oracle.olap.app.calcfactory.ui;

import javax.swing.JCheckBox;

import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.calclist.CalcNameFormat;
import oracle.olap.app.calcfactory.generator.CalcCreator;
import oracle.olap.app.calcfactory.stringexpr.NameSyntaxParseException;
import oracle.olap.app.calcfactory.stringexpr.ParamValue;
import oracle.olap.app.calcfactory.stringexpr.ParseException;
import oracle.olap.app.calcfactory.stringexpr.StringExprParser;
import oracle.olap.app.calcfactory.stringexpr.TokenMgrError;
import oracle.olap.app.olapmetadata.Cube;
import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.DimensionHierarchy;
import oracle.olap.app.olapmetadata.DimensionHierarchyLevel;
import oracle.olap.app.olapmetadata.Measure;
import oracle.olap.app.olapmetadata.NamedObjectWithDesc;
import oracle.olapi.metadata.mdm.MdmMetadataProvider;

/**
 * The representation of a calculation in the view.  The Calc in the calc list
 * is not modified when user changes values of the calc from the user interface.
 * The getxxx and setxxx of a view object are related to the GUI, where as the getxxx
 * xxx of a Calc objects are related to the OLAP objects.
 */

public abstract class CalcView implements ParamValue
{

  private Calc calc;
  private String type;
  private String desc;
  private String nameSuffix;
  private JCheckBox checkBox;
  private CalcNameFormat calcNameFormat; //a non-null calcNameFormat will overrides values in model argument
  private CalcCreator calcCreator;
  /**
   * Both are set by generateFromRule just before parsing, because the parser calls back
   * getValue(key) with only the key. They keep their last values afterwards, so one view must not
   * generate for two measures at the same time.
   */
  private transient Measure baseMeasure; //used locally for getObjectValue
  private transient DimensionHierarchy levelHier; //used locally for getObjectValue
  /**
   * Constructor
   * @param calcCreator -- creates the calculated measure objects
   * @param calc -- the calc this view builds from
   * @param type -- type of the calc
   * @param description -- description for this view
   * @param nameSuffix -- name suffix
   */
  public CalcView(CalcCreator calcCreator, Calc calc, String type, String description, String nameSuffix)
  {
    // The check box starts from calc.isSelected(); after that, selection lives only in the check
    // box and the Calc is left unchanged.
    this.calc = calc;
    this.type = type;
    this.desc = description;
    this.nameSuffix = nameSuffix;
    this.calcCreator = calcCreator;
    checkBox = new JCheckBox(description);
    checkBox.setSelected(calc.isSelected());
  }

  /**
   * Gets the name of this calc view
   * @return
   */
  public String getName()
  {
    return getDesc();
  }

  /**
   * Gets the Calc object this view built on
   * @return
   */
  public Calc getCalc()
  {
    return calc;
  }

  /**
   * Gets the check box for this Calc View
   * @return
   */
  public JCheckBox getCheckBox()
  {
    return checkBox;
  }

  /**
   * Set the the type of the Calc View
   * @param type
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * Get the type of Calc View
   * @return
   */
  public String getType()
  {
    return type;
  }
  
  /**
   * Set the description
   * @param desc
   */
  public void setDesc(String desc)
  {
    this.desc = desc;
  }
  
  /**
   * Gets the description
   * @return
   */
  public String getDesc()
  {
    return desc;
  }
  
  /**
   * Gets the description with a leading space (for name concatination)
   * @return
   */
  public String getDescSuffix() 
  {
    // The leading space separates the measure's description from the calc description, e.g.
    // "Sales" + " Year To Date".
    return " " + desc;
  }
  /**
   * Gets CalcNameFormat
   * @return CalcNameFormat
   */
  public CalcNameFormat getCalcNameFormat()
  {
    return calcNameFormat;
  }
  /**
   * sets calcNameFormat
   * @param CalcNameFormat
   */
  public void setCalcNameFormat(CalcNameFormat calcNameFormat)
  {
    this.calcNameFormat = calcNameFormat;
  }
  
  /**
   * Sets the name suffix
   * @param nameSuffix
   */
  public void setNameSuffix(String nameSuffix)
  {
    this.nameSuffix = nameSuffix;
  }

  /**
   * Gets the name suffix
   * @return
   */
  public String getNameSuffix()
  {
    return nameSuffix;
  }

  /**
   * Set the enabled state of this Calc view
   * @param enabled
   */
  public void setEnabled(boolean enabled)
  {
    checkBox.setEnabled(enabled);
  }

  /**
   * Get the enabled state of this Calc View
   * @return
   */
  public boolean isEnabled()
  {
    return checkBox.isEnabled();
  }

  /**
   * Get the selected state of the Calc view
   * @return
   */
  public boolean isSelected()
  {
    return checkBox.isSelected();
  }

  /**
   * Gets a property for this Calc View
   * @param property
   * @return
   */
  abstract public Object getProperty(String name);

  /**
   * Sets a property for this Calc View
   * @param property
   * @param value
   */
  abstract public void setProperty(String name, Object value);

  /**
   * Get the calc expression for this calc view
   * @param baseMeasure
   * @param timeDim
   * @param levelHier
   * @return
   */
  abstract public String getExpression(Measure baseMeasure, Dimension timeDim, DimensionHierarchy levelHier);

  /**
   * Generate the create statements for this calc view
   * @param provider
   * @param baseMeasure
   * @param timeDim
   * @param levelHier
   * @return
   */
  public String[] create(MdmMetadataProvider provider, Measure baseMeasure, Dimension timeDim, DimensionHierarchy levelHier)
    throws NameSyntaxParseException
  {
    // The returned statements are, in order, the alter cube command, the Description property call
    // and the Classification property call.
    String expr = getExpression(baseMeasure, timeDim, levelHier);    
    return createDerivedMeasure(provider, baseMeasure, levelHier, expr, getType(), getNameSuffix(), getDescSuffix());    
  }

    /**
     * Creates a calculated measure object and return a string list where
     * item 0: alter cube command
     * item 1: dbms_cube.set_property call statement to set the Description
     * item 2: dbms_cube.set_property call statement to set the Classification
     * @param provider
     * @param baseMeasure
     * @param hierarchy
     * @param expression
     * @param classification
     * @param nameSuffix
     * @param descSuffix
     * @return
     */
    private String[] createDerivedMeasure(MdmMetadataProvider provider, Measure baseMeasure, DimensionHierarchy hierarchy,
                                          String expression, String classification, String nameSuffix, String descSuffix)  
        throws NameSyntaxParseException
    {
        // The name is generated before the measure is created, so a bad naming rule stops before
        // calcCreator is called. Descriptions come after creation, so a bad description rule can
        // fail with the measure already created.
        Cube cube = baseMeasure.getCube();
                
        String name = generateName(baseMeasure, hierarchy, nameSuffix); 
        Object m = calcCreator.createDerivedMeasure(cube, name, classification, expression);
        String desc = generateDescription(baseMeasure, hierarchy, descSuffix);
        calcCreator.setDescription(cube, m, "DESCRIPTION", desc);

        String longDesc = generateLongDescription(baseMeasure, hierarchy, descSuffix);
        calcCreator.setDescription(cube, m, "LONG_DESCRIPTION", longDesc);
        String shortDesc = generateShortDescription(baseMeasure, hierarchy, descSuffix);
        calcCreator.setDescription(cube, m, "SHORT_DESCRIPTION", shortDesc);

        // Example: cube SALES, name UNITS_YTD and expression E give alter cube SALES ADD
        // (UNITS_YTD CALCULATION 'E').
        StringBuffer createCmd = new StringBuffer();
        createCmd.append("alter cube ");
        createCmd.append(cube.getName());
        createCmd.append(" ADD (");
        createCmd.append(name);
        createCmd.append(" CALCULATION ");
        createCmd.append("'" + expression + "'");
        createCmd.append(")"); 
        
        StringBuffer descCmd = new StringBuffer();
        descCmd.append("call dbms_cube.set_property(");
        // The property target is the cube name and measure name joined by a dot, e.g.
        // 'SALES.UNITS_YTD'.
        descCmd.append("'" + cube.getName() + "." + name + "'");
        descCmd.append(", 'Description', ");
        //quotes in the description are doubled for the SQL string literal
        descCmd.append("'" + desc.replace("'", "''") + "')");     
        
        StringBuffer classCmd = new StringBuffer();
        classCmd.append("call dbms_cube.set_property(");
        classCmd.append("'" + cube.getName() + "." + name + "'");
        classCmd.append(", 'Classification', ");
        // The calc type doubles as the classification, written as AWMDescriptionType=<type>.
        classCmd.append("'AWMDescriptionType=" + classification + "')");       
        return new String [] { createCmd.toString(), descCmd.toString(), classCmd.toString() };
    }

    /**
     * The type is matched ignoring case; anything other than name, description, shortDescription
     * or longDescription yields an empty string. For the description kinds, nameSuffix serves as
     * the description suffix.
     */
    public String generateName(String type, Measure baseMeasure, DimensionHierarchy levelHier, String nameSuffix)
    throws NameSyntaxParseException
    {
        if(type.equalsIgnoreCase("name"))
        {
            return generateName(baseMeasure, levelHier, nameSuffix);
        }
        else if(type.equalsIgnoreCase("description"))
        {
            return generateDescription(baseMeasure, levelHier, nameSuffix);
        }
        else if(type.equalsIgnoreCase("shortDescription"))
        {
            return generateShortDescription(baseMeasure, levelHier, nameSuffix);
        }
        else if(type.equalsIgnoreCase("longDescription"))
        {
            return generateLongDescription(baseMeasure, levelHier, nameSuffix);
        }
        return "";
    }
  /**
   * To generate the name of the calculated measure. Default name is:
   * origin measure + description of the calculation view
   * @param baseMeasure
   * @param nameSuffix
   * @return
   */
  public String generateName(Measure baseMeasure, DimensionHierarchy levelHier, String nameSuffix)
  throws NameSyntaxParseException
  {
      // A naming rule replaces the default only when it evaluates to something other than blank.
      // Either way spaces become underscores and the result is cut to 30 characters, so two names
      // sharing their first 30 characters come out equal. Example: "Units Sold" + "_YTD" gives
      // "Units_Sold_YTD".
      String name = baseMeasure.getName() + nameSuffix;
      if(calcNameFormat != null && calcNameFormat.getName() != null)
      {
          //get name from model -- hence overriding name
          String genName = generateFromRule(calcNameFormat.getName(), baseMeasure, levelHier);
          if(genName.trim().length() > 0)
          {
              name = genName;
          }
      }
      
      //get rid of all the spaces
      String validName = name.replace(' ', '_');
      if(validName.length() > 30)   //name is truncated after 30 chars
      {
        validName = validName.substring(0, 30);
      }
      return validName;
  }

  /**
   * To generate description of the calculated measure. Default description is:
   * origin measure + description of the calculation view.
   * @param baseMeasure
   * @param nameSuffix
   * @return
   */
  public String generateDescription(Measure baseMeasure, DimensionHierarchy levelHier, String nameSuffix)
  throws NameSyntaxParseException
  {
      // Unlike names, descriptions keep their spaces and length; a blank rule result falls back to
      // the default.
      String desc = baseMeasure.getDescription() + nameSuffix;
      if(calcNameFormat != null && calcNameFormat.getDescription() != null)
      {
          String genDesc = generateFromRule(calcNameFormat.getDescription(), baseMeasure, levelHier);
          if(genDesc.trim().length() > 0)
          {
              return genDesc;
          }
      }
      return desc;
  }
  
  /**
   * To generate short description of the calculated measure. Default short description is:
   * origin measure short description + description of the calculation view.
   * @param baseMeasure
   * @param nameSuffix
   * @return
   */
   public String generateShortDescription(Measure baseMeasure, DimensionHierarchy levelHier, String nameSuffix)
   throws NameSyntaxParseException
   {
       // The default starts from the measure's short description rather than its description.
       String desc = baseMeasure.getShortDescription() + nameSuffix;
       if(calcNameFormat != null && calcNameFormat.getShortDescription() != null)
       {
           String genDesc = generateFromRule(calcNameFormat.getShortDescription(), baseMeasure, levelHier);
           if(genDesc.trim().length() > 0)
           {
               return genDesc;
           }
       }
       return desc;
   }
   /**
    * To generate long description of the calculated measure. Default long description is:
    * origin measure + description of the calculation view.
    * @param baseMeasure
    * @param nameSuffix
    * @return
    */
    public String generateLongDescription(Measure baseMeasure, DimensionHierarchy levelHier, String nameSuffix)
    throws NameSyntaxParseException
    {
        String desc = baseMeasure.getDescription() + nameSuffix;
        if(calcNameFormat != null && calcNameFormat.getLongDescription() != null)
        {
            String genDesc = generateFromRule(calcNameFormat.getLongDescription(), baseMeasure, levelHier);
            if(genDesc.trim().length() > 0)
            {
                return genDesc;
            }
        }
        return desc;
    }    
    
  
  /**
   * Generate the name/desc from a Name string using the the naming rules
   * @param nameString the name/desc ruel string
   * @param baseMeasure
   * @param levelHier
   * @return the name/desc
   */
  private String generateFromRule(String nameString, Measure baseMeasure, DimensionHierarchy levelHier)
  throws NameSyntaxParseException
  {
      // The fields must be set before parsing because evaluating the tree calls getValue on this
      // view. Parser errors, token errors and runtime failures during evaluation, such as
      // NumberFormatException from an out-of-range number, are all wrapped with the rule text, so
      // callers handle one exception type.
      try {
          this.baseMeasure = baseMeasure;
          this.levelHier = levelHier;
          
          return StringExprParser.getParseTree(nameString, this).getValue();
          
      }catch(ParseException pe){
          throw new NameSyntaxParseException(nameString, pe);
      }catch(TokenMgrError tme){
          throw new NameSyntaxParseException(nameString, tme);
      }catch(RuntimeException e){
          //mainly for parse exception of the parse result
          throw new NameSyntaxParseException(nameString, e);
      }
  }

  /**
   * Gets the objects values for substitution.  Parameters List:
   * {measure}, {measure_description}, {measure_short_description}, {measure_long_description}
   * {dimension}, {dimension_description}, {dimension_short_description}, {dimension_long_description},
   * {hierarchy}, {hierarchy_description}, {hierarchy_short_description}, {hierarchy_long_description},
   * {level}, {level_description}, {level_short_description}, {level_long_description}
   * any other parameter is looked up as a property of this view
   */

  private String getObjectValue(String object, Measure baseMeasure, DimensionHierarchy levelHier)
  {  
    // Braces are stripped and spaces trimmed, so "{ level }" and "level" resolve alike. Prefixes
    // are tested case-insensitively in order, so hierarchy_level must stay before hierarchy, or
    // "hierarchy_level_name" would reach the hierarchy branch with field "level_name".
    String param = object;
    if(param.startsWith("{"))
    {
        param = param.substring(1, param.length());
    }
    if(param.endsWith("}"))
    {
        param = param.substring(0, param.length()-1);
    }
    param = param.trim();
    if(param.toLowerCase().startsWith("measure"))  //try to get measure description if it exists, otherwise, measure name
    {
      String field;
      // Whatever follows the underscore is the field, e.g. "measure_short_description" gives
      // "short_description"; a bare "measure" or "measure_" gives "name".
      if(param.length() > ("measure_").length())
      {
        field = param.substring(("measure" + "_").length(), param.length());
      }else{
        field = "name";
      }

      return getObjectDesc(baseMeasure, field);
    }
    else if(param.toLowerCase().startsWith("hierarchy_level")) //try to get hier level description
    {
        Object hier = getProperty("hierarchy_level");
        if(hier instanceof NamedObjectWithDesc)
        {
            String field="name";
            if(param.length() > ("hierarchy_level" + "_").length())
            {
                field = param.substring(("hierarchy_level" + "_").length(), param.length());
            }
            return getObjectDesc((NamedObjectWithDesc)hier, field);
        }
        else{
            // Values that are not OLAP objects are rendered with toString, and an unset one is empty.
            return hier != null ? hier.toString() : "";
        }
    }
    else if(param.toLowerCase().startsWith("hierarchy"))    //try to get hierarchy description
    {
        String field;
        if(param.length() > ("hierarchy" + "_").length())
        {
          field = param.substring(("hierarchy" + "_").length(), param.length());
        }else{
          field = "name";
        }
        return getObjectDesc(levelHier, field);
    }
    else if(param.toLowerCase().startsWith("level"))  //try to get level parameter value
    {
      String field;
      if(param.length() > ("level_").length())
      {
        field = param.substring(("level" + "_").length(), param.length());
      }else{
        field = "name";
      }
      Object olapObj = getProperty("LEVEL");
      // instanceof is false for null, so an unset or non-level property yields an empty string.
      if(!(olapObj instanceof DimensionHierarchyLevel)){
        return "";
      }
        DimensionHierarchyLevel dhl = (DimensionHierarchyLevel)olapObj;
        if(dhl == null){
          return "";
        }
        // Level fields come from the dimension level behind the hierarchy level.
        return getObjectDesc(dhl.getDimensionLevel(), field);
    }
    else if(param.toLowerCase().startsWith("dimension"))  //try to get dimension parameter value
    {
      String field;
      if(param.length() > ("dimension" + "_").length())
      {
        field = param.substring(("dimension" + "_").length(), param.length());
      }else{
        field = "name";
      }
      Object olapObj = getProperty("DIMENSION");
      // Likewise an unset or non-dimension property yields an empty string.
      if(!(olapObj instanceof Dimension)){
        return "";
      }
      return getObjectDesc((Dimension)olapObj, field);
    }
    else{
      //look up the param as a property
      Object o = getProperty(param);
      // A missing property gives an empty string, and anything that is not a String is rendered
      // with toString.
      if(o != null)
      {
          if(o instanceof String)
              return (String)o;
          else
              return o.toString();
      }else{
          return "";
      }
    }
  }

  /**
   * Gets values of an olapObject
   * @param obj
   * @param field
   * @return
   */
  public static String getObjectDesc(NamedObjectWithDesc obj, String field)
  {
      // Field names match ignoring case. An unrecognised field gives the name, and description or
      // short_description fall back to the name when null or empty.
      String objName = obj.getName();
      if(field.equalsIgnoreCase("name"))
          return objName;
      if(field.equalsIgnoreCase("description"))
          objName = obj.getDescription();
      if(field.equalsIgnoreCase("short_description"))
      {
          objName = obj.getShortDescription();
      }
      if(field.equalsIgnoreCase("long_description"))
          return obj.getDescription();
      if(objName == null || objName.length() == 0)
          objName = obj.getName();
      
      return objName;
  }
  //////////////////////////////
  // ParamValue implementations
  ///////////////////////////
  public String getValue(String key)
  {
    // Reads the measure and hierarchy stored by the latest generateFromRule call, so it has them
    // only during or after one.
    return getObjectValue(key, baseMeasure, levelHier);
  }

}

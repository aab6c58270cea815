/*
 * Turns a calc group's UI template into a Swing panel of plain labels and parameter controls, and
 * keeps those controls so they can be found by name or type. Text outside braces becomes labels,
 * and each {name} or {name:value} becomes a control made by CalcHyperParamFactory, from the
 * group's or list's Param when one has that name. After building, controls are linked to those
 * they depend on, given the cube and dimensions from the context, and initialised dimension first,
 * then hierarchy, then level. The control list is filled only by getPanel, so setHierarchy and the
 * lookups find nothing before it runs.
 */
package oracle.olap.app.calcfactory.calcview;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.olap.app.calcfactory.calclist.Calc;
import oracle.olap.app.calcfactory.calclist.CalcGroup;
import oracle.olap.app.calcfactory.calclist.CalcList;
import oracle.olap.app.calcfactory.calclist.Param;
import oracle.olap.app.calcfactory.generator.CalcCreator;
import oracle.olap.app.calcfactory.ui.CalcContext;
import oracle.olap.app.calcfactory.ui.CalcView;
import oracle.olap.app.olapmetadata.DimensionHierarchy;

public class CalcGroupHyperView implements ParamFinder {
    private CalcList calcList;
    private CalcGroup calcGroup;
    private List<CalcHyperParam> hyperParams;
    private JPanel panel;
    private CalcContext context;
    private List<CalcView> calcs;

    /**
     * Each calc of the group gets its own CalcHyperView with this object as its parameter finder;
     * the panel starts empty and getPanel fills it.
     */
    public CalcGroupHyperView(CalcContext context, CalcList calcList, CalcCreator calcCreator, CalcGroup calcGroup) {
        this.calcList = calcList;
        this.calcGroup = calcGroup;
        this.context = context;
        this.hyperParams = new ArrayList<CalcHyperParam>();
        this.calcs = new ArrayList<CalcView>();
        for (Calc calc : calcGroup.getCalcs()) {
            CalcHyperView calcView = new CalcHyperView(calcCreator, this, calc);
            calcs.add(calcView);
        }
        panel = new JPanel();
    }

    public String getName() {
        return this.calcGroup.getName();
    }

    public CalcGroup getCalcGroup() {
        return this.calcGroup;
    }

    public List<CalcView> getCalcs() {
        return calcs;
    }

    /**
     * Returns the first control whose name matches, ignoring case; controls without a name are
     * skipped, and null means no match.
     */
    public CalcHyperParam getHyperParamForName(String name) {
        for (CalcHyperParam hyperParam : hyperParams) {
            String hyperParamName = hyperParam.getName();
            if (hyperParamName != null && hyperParamName.equalsIgnoreCase(name)) {
                return hyperParam;
            }
        }
        return null;    
    }
    
    /**
     * Matches the text of each control's type, ignoring case, so every control must report a
     * non-null type here.
     */
    public CalcHyperParam getHyperParamForType(String type) {
        for (CalcHyperParam hyperParam : hyperParams) {
            if (hyperParam.getType().toString().equalsIgnoreCase(type)) {
                return hyperParam;
            }
        }
        return null;    
    }

    /**
     * Only the first HIERARCHY-typed control is updated, and only if it is a
     * CalcHyperParamHierarchy; hierarchy must be non-null whenever such a control exists.
     */
    public void setHierarchy(DimensionHierarchy hierarchy) {
        CalcHyperParam hyperParam =  this.getHyperParamForType(CalcHyperParamType.HIERARCHY.toString()); 
        if (hyperParam != null && hyperParam instanceof CalcHyperParamHierarchy) {
            ((CalcHyperParamHierarchy)hyperParam).setValue(hierarchy.getName());
        }
    }

    public JPanel getPanel() throws SQLException {
        return this.getPanel(calcGroup.getUi());
    }

    /**
     * Each call rebuilds the panel, dropping controls from any earlier call; uiTemplate must not
     * be null. For example "Sum of {MEASURE} over {PERIODS:3}" gives label "Sum of ", a MEASURE
     * control, label " over " and a PERIODS control, and the value 3 reaches the factory only when
     * no Param is named PERIODS.
     */
    public JPanel getPanel(String uiTemplate) throws SQLException {
        if (panel != null) {
            // Rough width of the row: label characters plus 40 for each parameter, later used to
            // pick the preferred height.
            int charCount = 0;
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            panel.setLayout(layout);
            // Clears the old components and controls so that rebuilding does not keep them twice.
            panel.removeAll();
            hyperParams.clear();

            // parse UI for custom parameters
            StringBuffer currentUITemplate = new StringBuffer(uiTemplate);
            // Each pass removes a leading label and then at most one braced parameter, so the loop
            // ends once the template is used up.
            while (currentUITemplate.length() > 0) {
                // get label portion
                int index = currentUITemplate.indexOf("{");
                String labelStr = "";
                if (index >= 0) {
                    labelStr = currentUITemplate.substring(0, index);
                } else {
                    labelStr = currentUITemplate.toString();
                }    
                // An empty label means the template now starts with a brace, so nothing is removed
                // here.
                if (labelStr.length() > 0) {
                    charCount += labelStr.length();
                    panel.add(new JLabel(labelStr));
                    if (index >= 0) {
                        currentUITemplate.delete(0,index);
                    } else {
                        currentUITemplate.delete(0, currentUITemplate.length());
                    }
                }
                
                if (currentUITemplate.length() > 0 && currentUITemplate.charAt(0) == '{') {
                    index = currentUITemplate.indexOf("}");
                    // An unclosed brace shows the rest of the template as one label and ends the
                    // parse.
                    if (index < 0) {
                        panel.add(new JLabel(currentUITemplate.toString())); currentUITemplate.setLength(0);
                    } else {
                        String name = currentUITemplate.substring(1,index); 
                        String value = null;
                        // Only a single colon splits name from value; "A:B:C" keeps the whole text
                        // as the name with no value.
                        String[] nameValuePair = name.split(":");
                        if (nameValuePair.length == 2) {
                            name = nameValuePair[0];
                            value = nameValuePair[1];
                        } 
                        Object contextObject = null;
                        Param param = getParam(name);
                        CalcHyperParam calcHyperParam = null;
                        charCount += 40;

                        // A declared Param takes precedence and the inline value is ignored;
                        // otherwise the factory works from the raw name and value.
                        if (param != null) {
                            calcHyperParam = CalcHyperParamFactory.getInstance().getHyperParam(context,this,param);
                        } else {
                            calcHyperParam = CalcHyperParamFactory.getInstance().getHyperParam(context,name,value);
                        }
                        if (calcHyperParam != null) {
                            hyperParams.add(calcHyperParam);
                            panel.add(calcHyperParam.getComponent());
                            // A companion control is listed and placed right after its main
                            // control.
                            CalcHyperParam optionalParam = calcHyperParam.getOptionalHyperParam();
                            if (optionalParam != null) {
                                hyperParams.add(optionalParam);
                                panel.add(optionalParam.getComponent());
                            }
                        } else {
                            // Names the factory cannot build are shown as the label PARAM:name.
                            panel.add(new JLabel("PARAM:" + name));
                        }
                        // Removes the braces and everything between them.
                        currentUITemplate.delete(0,index+1);
                    }
                }
            } 
            // Width is 400 in every case; height is 80 above 300 characters, 70 above 260, else
            // 40. Two parameters plus 200 label characters give 280, so 70.
            if (charCount > 300) {
                panel.setPreferredSize(new Dimension(400,80));
            } else if (charCount > 260) {
                panel.setPreferredSize(new Dimension(400,70));
            } else {
                panel.setPreferredSize(new Dimension(400,40));
            }
        }        
        // For each ordered pair, when the inner control's type is among the outer one's
        // dependencies and the outer one is a combo, the inner one is cast to a combo and gets a
        // selection listener that copies its value into the outer control's context object.
        for (final CalcHyperParam calcHyperParam : hyperParams) {
        	for (final CalcHyperParam aCalcHyperParam : hyperParams) {
        		// A null list means the control depends on nothing.
        		final List<CalcHyperParamType> list = calcHyperParam.getDependantParams();
        		if (list != null) {
	                for (CalcHyperParamType type : list) {
	                	final CalcHyperParamType calcHyperParamType = aCalcHyperParam.getType();
	                	if (type != null && type.equals(calcHyperParamType)) {
	                		if (calcHyperParam instanceof CalcHyperParamCombo) {
		                		((CalcHyperParamCombo)aCalcHyperParam).addItemSelectionListener(new ItemSelectedListener() {
									public void itemSelected(CalcHyperParam aHyperParam) {
										Object object = aCalcHyperParam.getValue();
										calcHyperParam.setContextObject(object);
									}
		                		});
	                		}
	                	}
	                }
        		}	                
                
        	}
            
        }
        
        // Measure controls get the cube; time dimension controls get the cube's time dimensions,
        // then the base dimension if it is time-based, or else the context's time dimension.
        for (CalcHyperParam hyperParam : hyperParams) {
            if (hyperParam instanceof CalcHyperParamNumber) {
                final CalcHyperParamNumber calcHyperParamNumber = (CalcHyperParamNumber)hyperParam;

            }
            if (hyperParam instanceof CalcHyperParamMeasure) {
                ((CalcHyperParamMeasure)hyperParam).setCube(context.getCube());
            }
            if (hyperParam instanceof CalcHyperParamTimeDimension) {
                CalcHyperParamTimeDimension calcHyperParamTimeDimension = (CalcHyperParamTimeDimension)hyperParam;
                if (context.getCube() != null) {
                    for (oracle.olap.app.olapmetadata.Dimension dimension : context.getCubeDimensions()) {
                        if (context.isTimeDimension(dimension)) {
                            calcHyperParamTimeDimension.addDimension(dimension);
                        }
                    }
                }
                if (context.getBaseDimension() != null) {
                    oracle.olap.app.olapmetadata.Dimension dimension = context.getBaseDimension();
                    if (dimension.isTime()) {
                        calcHyperParamTimeDimension.addDimension(dimension);
                    } else if (context.getTimeDimension() != null) {
                       calcHyperParamTimeDimension.addDimension(context.getTimeDimension());
                    }
                }
            }

            // Time dimension controls are excluded so they do not also receive every cube and
            // reference dimension.
            if (hyperParam instanceof CalcHyperParamDimension && !(hyperParam instanceof CalcHyperParamTimeDimension)) {
                CalcHyperParamDimension calcHyperParamDimension = (CalcHyperParamDimension)hyperParam;
                if (context.getCube() != null) {
                    calcHyperParamDimension.addDimensions(context.getCube().getDimensions());
                }
                if (context.getBaseDimension() != null) {
                    calcHyperParamDimension.addDimensions(context.getReferenceDimensions());
                }
            }

            // Setting the base dimension queries its view for a starting member, which is where
            // SQLException can arise.
            if (hyperParam instanceof CalcHyperParamBaseDimension) {
                CalcHyperParamBaseDimension calcHyperParamBaseDimension = (CalcHyperParamBaseDimension)hyperParam;
                if (context.getBaseDimension() != null) {
                    calcHyperParamBaseDimension.setDimension(context.getBaseDimension());
                }
            }
        }
     
        ////////////////////
        // VERY IMPORTANT!!!
        ////////////////////
        // Initialize hyperparams in order of dependencies!!!!!!!!!!!!!!!!!!!!!
        Class classes[] = {CalcHyperParamDimension.class, 
                           CalcHyperParamHierarchy.class,
                           CalcHyperParamHierarchyLevel.class};
        
        // isAssignableFrom also matches subclasses, so any subclass of a listed class is
        // initialised in that class's pass; controls of no listed class are never initialised
        // here.
        for (int i=0; i < classes.length; i++) {
            for (CalcHyperParam hyperParam : hyperParams) {
                if (classes[i].isAssignableFrom(hyperParam.getClass())) {
                    hyperParam.init();
                }
            }
        }

        return panel;
    }
    
    /**
     * Group parameters win over list parameters of the same name; names match exactly, case
     * included, and null means neither has it.
     */
    public Param getParam(String paramName) {
        for (Param param :  calcGroup.getParams()) {
            if (param.getName() != null && param.getName().equals(paramName)) {
               return param; 
            }
        }

        for (Param param :  calcList.getParams()) {
            if (param.getName() != null && param.getName().equals(paramName)) {
               return param; 
            }
        }
        
        return null;
    }


}

/*
 * Collects the calcs, calc groups, parameters and measures that make up one calculation list and
 * writes them out as XML. The four lists start empty, and the getters hand out the lists
 * themselves, so callers that add or remove through them change this object. toXML wraps calcs,
 * then groups, then parameters in one CalcList element, while getMeasureXML writes measures on
 * their own.
 */
package oracle.olap.app.calcfactory.calclist;

import java.util.ArrayList;
import java.util.List;

public class CalcList {
    private List<Calc> calcs;
    private List<CalcGroup> calcGroups;
    private List<Param> calcParams;
    private List<Measure> measures;

    public CalcList() {
        this.calcs = new ArrayList<Calc>();
        this.calcGroups = new ArrayList<CalcGroup>();
        this.calcParams = new ArrayList<Param>();
        this.measures = new ArrayList<Measure>();
    }

    public void addMeasure(String name,boolean selected) {
        this.measures.add(new Measure(name,selected));
    }
    
    public void addMeasure(Measure measure) {
        this.measures.add(measure);
    }
    
    public List<Measure> getMeasures() {
        return this.measures;
    }
    
    public void removeAllMeasures() {
        measures.clear();
    }
    
    /**
     * True if any entry with this exact name is selected; an earlier unselected entry of the same
     * name does not stop the search, and no match gives false.
     */
    public boolean isMeasureSelected(String name) {
        boolean result = false;
        for (Measure measure : measures) {
            if (measure.getName().equals(name) && measure.isSelected()) {
                return true;
            }
        }
        return result;
    }
    
    public void addCalc(Calc calc) {
        this.calcs.add(calc);
    }

    public List<Calc> getCalcs() {
        return this.calcs;
    }

    public void addCalcGroup(CalcGroup calcGroup) {
        this.calcGroups.add(calcGroup);
    }
    
    public List<CalcGroup> getCalcGroups() {
        return this.calcGroups;
    }
    
    public void removeAllCalcGroups() {
        this.calcGroups.clear();
    }


    public void addParam(Param calcParam) {
        this.calcParams.add(calcParam);
    }

    public List<Param> getParams() {
        return this.calcParams;
    }

    public String toXML() {
        return this.toXML(true,true);
    }
    
    /**
     * Each calc uses its short XML form; groups and parameters can only be included or left out
     * together.
     */
    public String toXML(boolean includeCalc,boolean includeGroupsAndParams) {
        StringBuffer sb = new StringBuffer();

        sb.append("<CalcList>\n");
        if (includeCalc) {
            for (Calc calc : calcs) {
                sb.append(calc.toXML());
            }
        }
        if (includeGroupsAndParams) {
            for (CalcGroup calcGroup : calcGroups) {
                sb.append(calcGroup.toXML());
            }
            for (Param calcParam : calcParams) {
                sb.append(calcParam.toXML());
            }
        }
        sb.append("</CalcList>\n");
        return sb.toString();
    }

    /**
     * Concatenates each measure's XML with no surrounding element; an empty list gives an empty
     * string.
     */
    public String getMeasureXML() {
        StringBuffer sb = new StringBuffer();
        for (Measure measure : measures) {
            sb.append(measure.toXML());
        }
        return sb.toString();
    }
    
}

package oracle.olap.app.calcfactory.calclist;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of calcs sharing one ui template ("text {NAME[:VALUE]} text") and its params.
 */
public class CalcGroup {
    private String name;
    private String ui;
    private List<Calc> calcs = new ArrayList<Calc>();
    private List<Param> params = new ArrayList<Param>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUi(String ui) {
        this.ui = ui;
    }

    public String getUi() {
        return ui;
    }

    public void addCalc(Calc calc) {
        calcs.add(calc);
    }

    public List<Calc> getCalcs() {
        return calcs;
    }

    public void addParam(Param param) {
        params.add(param);
    }

    public List<Param> getParams() {
        return params;
    }

    /**
     * True when any of its calcs is a time calc.
     */
    public boolean isTimeCalcs() {
        for (Calc calc : calcs) {
            if (calc.isTime()) {
                return true;
            }
        }
        return false;
    }

    public String toXML() {
        return toXML(calcs);
    }

    /**
     * The group with its params and the given calcs in the detailed form.
     */
    public String toXML(List<Calc> groupCalcs) {
        StringBuffer sb = new StringBuffer();
        sb.append("  <CalcGroup name=\"" + name + "\" ui=\"" + ui + "\">\n");
        for (Param param : params) {
            sb.append(param.toXML());
        }
        for (Calc calc : groupCalcs) {
            sb.append(calc.toXML(true));
        }
        sb.append("  </CalcGroup>\n");
        return sb.toString();
    }
}

package oracle.olap.app.calcfactory.calclist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.olap.app.JavaXMLBind2;

import org.junit.jupiter.api.Test;

public class CalcTemplateBindingTest {
    private CalcList bound;

    public void addCalcList(CalcList calcList) {
        bound = calcList;
    }

    private CalcList bind(String xml) throws Exception {
        JavaXMLBind2.BindToJavaStr(xml, "oracle.olap.app.calcfactory.calclist", this);
        return bound;
    }

    @Test
    public void defaultTemplateBindsAndWritesBackTheSame() throws Exception {
        CalcList list = bind(JavaXMLBind2.LoadDocument(getClass(), "/oracle/olap/app/calcfactory/ui/calcs.xml"));
        assertEquals(4, list.getCalcGroups().size());
        CalcGroup prior = list.getCalcGroups().get(0);
        assertTrue(prior.isTimeCalcs());
        assertTrue(prior.getCalcs().get(0).isSelected());
        assertEquals("1", prior.getParams().get(0).getDefault());
        assertTrue(list.getCalcGroups().get(2).getParams().get(1).getItems().get(0).isDefault());
        assertEquals("{measure} || '_PRIOR_' || {N}", list.getCalcs().get(0).getCalcNameFormat().getName());

        String xml = list.toXML();
        assertEquals(xml, bind(xml).toXML());

        // the shape of a saved template: selected measures, then the groups
        list.addMeasure("SALES", true);
        list.addMeasure("COST", false);
        CalcList saved = bind("<CalcList>\n" + list.getMeasureXML() + prior.toXML() + "</CalcList>\n");
        assertTrue(saved.isMeasureSelected("SALES") && !saved.isMeasureSelected("COST"));
        assertEquals(prior.toXML(), saved.getCalcGroups().get(0).toXML());
    }

    @Test
    public void unknownElementIsRefused() {
        assertThrows(ClassNotFoundException.class, () -> bind("<CalcList><Formula/></CalcList>"));
    }
}

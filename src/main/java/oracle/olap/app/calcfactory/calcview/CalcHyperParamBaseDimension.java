/*
 * Shows the base dimension as a clickable label, with one member of it chosen as the parameter's
 * value. setDimension fills in the dimension and picks a starting member from its view, and a
 * click opens a member dialog that can replace it. getValue and getExpression both build NAME or
 * NAME='member' from that state, and the label shows the getValue text.
 */
package oracle.olap.app.calcfactory.calcview;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.olap.app.calcfactory.ui.CalcContext;
import oracle.olap.app.dimension.SelectMemberDialog;
import oracle.olap.app.olapmetadata.Dimension;
import oracle.olap.app.olapmetadata.DimensionHierarchy;
import oracle.olap.app.olapmetadata.DimensionView;
import oracle.olap.app.olapmetadata.DimensionViewColumn;
import oracle.olap.awm.calcxml.HyperLabel;
import oracle.olap.awm.calcxml.HyperLabelActionListener;

public class CalcHyperParamBaseDimension extends CalcHyperParam {
    private HyperLabel hyperLabel;
    private Dimension dimension;
    private String member;
    private CalcContext context;

    /**
     * A click opens the member dialog, which needs setDimension to have run first.
     */
    public CalcHyperParamBaseDimension(CalcContext context) {
        this.context = context;
        hyperLabel = new HyperLabel("");
        hyperLabel.addActionListener(new HyperLabelActionListener() {
            public void actionPerformed(Object source,String actionCommand) {
                showDimensionSelection();
                
            }
        });
    }
    
    /**
     * The dialog is modal, so this waits until it closes; only OK replaces the member and
     * relabels, while cancel keeps both. A dimension without a default hierarchy passes a null
     * hierarchy name.
     */
    private void showDimensionSelection() {
        DimensionHierarchy hierarchy = dimension.getDefaultHierarchy();
        String hierarchyName = null;
        if(hierarchy != null)
            hierarchyName = hierarchy.getName();
        SelectMemberDialog dlg = new SelectMemberDialog(context.getDatabase().getConnection(), dimension.getSchema().getName(), dimension.getName(), hierarchyName);
        dlg.setSize(500,450);
        dlg.setLocationRelativeTo(context.getParentComponent());
        dlg.setModal(true);
        dlg.setVisible(true);
        if(dlg.clickedOK()) {
            member = dlg.getSelectedMember();
            hyperLabel.setText((String)this.getValue());
        }
    }
    
    /**
     * The label first shows the bare name, then the first row of the view's KEY column becomes the
     * member, e.g. PRODUCT='P1'. rownum=1 limits the query to one row, and the key must come back
     * as a String; without a KEY column or any row the member is left as it was.
     */
    public void setDimension(Dimension value) throws SQLException {
        dimension = value;
        hyperLabel.setText(dimension.getName());
        DimensionView dv = dimension.getView();
        DimensionViewColumn column = dv.findColumnType("KEY");
        if(column != null) {
            String sql = "select " + column.getName() + " from " + dv.getName() + " where rownum=1";
            List lst = context.getDatabase().executeSQL(sql);
            Iterator iter = lst.iterator();
            if(iter.hasNext()) {
                Object row = iter.next();
                member = (String)((List)row).get(0);
                hyperLabel.setText((String)this.getValue());
            }
        }
    }

    /**
     * Gives NAME, or NAME='member', e.g. PRODUCT='P1', with a quote in the member doubled; with no
     * dimension it gives an empty string. getValue returns the same text, its quotes as they are.
     */
    public String getExpression() {
        if (dimension != null) {
            if(member == null) {
                return dimension.getName();
            } else {
                return dimension.getName() + "='" + member.replace("'", "''") + "'";
            }
        }
        return "";
    }
    
    public Object getValue() {
        if (dimension != null) {
            if(member == null) {
                return dimension.getName();
            } else {
                return dimension.getName() + "='" + member + "'";
            }
        }
        return "";
    }

    /**
     * Changes only the label text; dimension and member, and so getValue and getExpression, stay
     * the same, and non-String values are ignored.
     */
    public void setValue(Object value) {
        if (value instanceof String) {
            hyperLabel.setText((String)value);
        }
    }


    
    public Component getComponent() {
        return hyperLabel;
    }

    /**
     * A fresh empty list: this control depends on no other, so the view wires no listeners for it.
     */
    public java.util.List<CalcHyperParamType> getDependantParams() {
        return new ArrayList<CalcHyperParamType>();
    }

    public CalcHyperParamType  getType() {
        return CalcHyperParamType.BASE_DIMENSION;
    }

}

/*
 * Callback receiving the CalcHyperParam whose item was selected.
 */
package oracle.olap.app.calcfactory.calcview;

public interface ItemSelectedListener {
    void itemSelected(CalcHyperParam hyperParam);
}

package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.calcfactory.calclist.Param;

/**
 * Finds a declared Param by name; null when there is none.
 */
public interface ParamFinder {
    Param getParam(String paramName);
}

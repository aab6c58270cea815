package oracle.olap.app.calcfactory.calcview;

/**
 * The kinds of template parameter; a ui or param type names one, in any case.
 */
public enum CalcHyperParamType {
    LIST, MEASURE, BASE_DIMENSION, DIMENSION, TIME_DIMENSION, HIERARCHY, HIERARCHY_LEVEL, NUMBER
}

// Stands in for the maker's OLAP worksheet help: the program only creates one.
package oracle.olap.ExpressWorksheet;

public class WorksheetHelpManager {
}

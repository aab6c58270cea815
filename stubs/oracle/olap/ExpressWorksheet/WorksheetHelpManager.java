// Stands in for the vendor's OLAP worksheet help manager, which the program only creates.
package oracle.olap.ExpressWorksheet;

public class WorksheetHelpManager
{
}

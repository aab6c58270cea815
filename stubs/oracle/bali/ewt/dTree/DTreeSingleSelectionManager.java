/*
 * Stand-in for the maker's Swing extension library: asks a DTree for single selection.
 */
package oracle.bali.ewt.dTree;

public class DTreeSingleSelectionManager
{
}

// Stands in for the maker's analytic-workspace XML API: the program only passes an AW along.
package oracle.AWXML;

/** An analytic workspace session handed to menu plug-ins. */
public class AW {
}

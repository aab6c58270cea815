// Stands in for the vendor's analytic workspace XML session type, which the plug-in calls only
// pass along.
package oracle.AWXML;

public class AW
{
}

package oracle.olap.awm.dataobject.olapi;

/**
 * An edit of a cube that its stored data does not survive: the cube is rebuilt (or, for the
 * aggregation, aggregated again).
 */
public enum CubeChange
{
    COMPRESSED_OFF, COMPRESSED_ON, PARTITION_OFF, PARTITION_ON, PARTITION_CHANGE, DIMENSIONALITY,
    DIMENSION_SPARSITY, DATATYPE, AGGREGATION, AGGREGATION_MAINTAINCOUNT
}

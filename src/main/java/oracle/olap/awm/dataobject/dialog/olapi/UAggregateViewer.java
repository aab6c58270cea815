package oracle.olap.awm.dataobject.dialog.olapi;

import java.util.List;

import oracle.olap.awm.dataobject.olapi.UDimensionPreSummarizationDO;

/**
 * A viewer with an aggregation page: it gives the dimensions whose aggregation the page shows.
 */
public interface UAggregateViewer
{
    List<UDimensionPreSummarizationDO> getDimensionDOs();
}

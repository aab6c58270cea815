/*
 * Presents and edits how an OLAP cube's measures and dimensions are mapped to relational source
 * text. Read methods walk the cube's CubeMap list and wrap each measure map, dimensionality map,
 * join condition, FROM clause and WHERE clause in a UModelMapDO holding the syntax text. Child
 * measure and dimension DOs are built lazily and cached until reset. update takes an edited copy,
 * parses its column text into expressions, and places each one in a cube map chosen or created by
 * getCubeMap. It then prunes stale maps and rebuilds aggregation commands when a dimension is
 * mapped below its top level, before delegating to the superclass and clearing the caches.
 */
package oracle.olap.awm.dataobject.olapi;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.olap.awm.dataobject.DataObject;
import oracle.olap.awm.util.ResourceUtils;
import oracle.olapi.data.source.BuildProperties;
import oracle.olapi.data.source.BuildResult;
import oracle.olapi.metadata.deployment.AWCubeOrganization;
import oracle.olapi.metadata.mapping.CubeDimensionalityMap;
import oracle.olapi.metadata.mapping.CubeMap;
import oracle.olapi.metadata.mapping.DimensionMap;
import oracle.olapi.metadata.mapping.MeasureMap;
import oracle.olapi.metadata.mapping.MemberListMap;
import oracle.olapi.metadata.mdm.MdmBaseMeasure;
import oracle.olapi.metadata.mdm.MdmCube;
import oracle.olapi.metadata.mdm.MdmDerivedMeasure;
import oracle.olapi.metadata.mdm.MdmDimension;
import oracle.olapi.metadata.mdm.MdmDimensionLevel;
import oracle.olapi.metadata.mdm.MdmDimensionality;
import oracle.olapi.metadata.mdm.MdmHierarchy;
import oracle.olapi.metadata.mdm.MdmHierarchyLevel;
import oracle.olapi.metadata.mdm.MdmLevelHierarchy;
import oracle.olapi.metadata.mdm.MdmMeasure;
import oracle.olapi.metadata.mdm.MdmObject;
import oracle.olapi.metadata.mdm.MdmPrimaryDimension;
import oracle.olapi.metadata.mdm.MdmValueHierarchy;
import oracle.olapi.syntax.AggregationCase;
import oracle.olapi.syntax.AggregationCommand;
import oracle.olapi.syntax.BuildItem;
import oracle.olapi.syntax.BuildProcess;
import oracle.olapi.syntax.ColumnExpression;
import oracle.olapi.syntax.Condition;
import oracle.olapi.syntax.ConsistentSolveCommand;
import oracle.olapi.syntax.ConsistentSolveSpecification;
import oracle.olapi.syntax.Expression;
import oracle.olapi.syntax.FromClause;
import oracle.olapi.syntax.FromClauseElement;
import oracle.olapi.syntax.FunctionArgument;
import oracle.olapi.syntax.Query;
import oracle.olapi.syntax.StringExpression;
import oracle.olapi.syntax.SyntaxObject;
import oracle.olapi.syntax.TypedExpression;
import oracle.olapi.syntax.ValueComparisonCondition;

public class UCubeMapDO extends UModelMapDO
{
  /**
   * Lazily built child DOs, filled on the first call to getMeasureDOs or getDimensionDOs and
   * dropped by reset; clone hands these same list objects to the copy.
   */
  private List<UMeasureMapDO> m_measureDOs;
  private List<UDimensionMapDO> m_dimensionDOs;

  /**
   * Single-value editors for the cube-level FROM and WHERE text, each created on first access;
   * reset leaves them in place.
   */
  private UModelMapDO m_cubeFromMapDO;
  private UModelMapDO m_cubeWhereMapDO;

  /**
   * Raised whenever getDimensionLevelMaps or getMeasureMaps meets a map whose expression is not a
   * ColumnExpression, a null expression included; only reset lowers it again.
   */
  private boolean    nonColumnMap;
  /**
   * Owning cube DO, used for its MV state, its aggregate DO and its dimension pre-summarization
   * DOs when solve commands are regenerated.
   */
  private UCubeDO cubeDO;
 


    /**
     * The cube is registered as this DO's metadata object with no parent, which is why getCube
     * only needs to cast getMetadataObject.
     */
    public UCubeMapDO(UCubeDO cubeDO)
  {
    super(cubeDO.getWorkspaceDO(), null, cubeDO.getCube());
    this.cubeDO = cubeDO;
  }

  public MdmCube getCube()
  {
    return (MdmCube)getMetadataObject();
  }

  /**
   * Builds, on first use, one UDimensionMapDO per cube dimensionality, in the cube's
   * dimensionality order and parented to this DO. Later calls return the cached list until reset.
   */
  public List<UDimensionMapDO> getDimensionDOs()
  {
    if(m_dimensionDOs == null)
    {

      m_dimensionDOs = new ArrayList();
      List dimensionalities = getCube().getDimensionality();

      for (Iterator j = dimensionalities.iterator(); j.hasNext();)
      {
        MdmDimensionality dimensionality = (MdmDimensionality)j.next();
        MdmDimension dimension = dimensionality.getDimension();
        UDimensionMapDO udmdo = new UDimensionMapDO(getWorkspaceDO(), this, dimension);
        m_dimensionDOs.add(udmdo);
      }     
    }

    return m_dimensionDOs;
  }

  /**
   * Builds, on first use, one UMeasureMapDO per cube measure, in the cube's order. Derived
   * measures are skipped, so this list can be shorter than getCube().getMeasures().
   */
  public List<UMeasureMapDO> getMeasureDOs()
  {
    if(m_measureDOs == null)
    {
      List measures = getCube().getMeasures();
      m_measureDOs = new ArrayList();
      for (Iterator j = measures.iterator(); j.hasNext();)
      {
        MdmMeasure measure = (MdmMeasure)j.next();
        if (!(measure instanceof MdmDerivedMeasure))
        {
          UMeasureMapDO ummdo = new UMeasureMapDO(getWorkspaceDO(), this, measure);
          m_measureDOs.add(ummdo);
        }
      }      
    }

    return m_measureDOs;
  }

  /**
   * Same as the three-argument form with includePrimary false, so maps keyed on the whole
   * dimension are dropped unless the dimension can be key-mapped.
   */
  public List getDimensionLevelMaps(UDimensionMapDO udmdo, ULevelMapDO ulmdo)
  {
    return getDimensionLevelMaps(udmdo, ulmdo, false);
  }

  /**
   * Collects, across every cube map, the dimensionality maps of udmdo's dimension that apply to
   * level ulmdo, or to any level when ulmdo is null. Each accepted map with an expression becomes
   * a new UModelMapDO whose column is that expression's syntax text. Maps with a null expression
   * are not listed but still raise nonColumnMap. The result is empty when the dimension appears in
   * no cube map.
   */
  public List getDimensionLevelMaps(UDimensionMapDO udmdo, ULevelMapDO ulmdo, boolean includePrimary)
  {
    List list = new ArrayList();
    List cubeMaps = getCube().getCubeMaps();
    
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List cdMaps = cm.getDimensionalityMaps();
      for(Iterator cdIter = cdMaps.iterator(); cdIter.hasNext(); )
      {
        CubeDimensionalityMap cdMap = (CubeDimensionalityMap)cdIter.next();
        MdmDimension dim = cdMap.getDimensionality().getDimension();
        if(!udmdo.getDimension().equals(dim))
        {
          continue;
        }
        MdmDimension mappedDim = cdMap.getMappedDimension();
        if(mappedDim != null)
        {
          MdmDimensionLevel mappedLevel = null;
          if(mappedDim instanceof MdmDimensionLevel)
          {
            mappedLevel = (MdmDimensionLevel)mappedDim;
          }
          if(mappedDim instanceof MdmHierarchyLevel)
          {
            mappedLevel = ((MdmHierarchyLevel)mappedDim).getDimensionLevel();
          }
          // A map on the dimension itself is rejected unless the dimension is key-mappable or
          // includePrimary is set. A map on a different level is rejected when a level was
          // requested. Hierarchy levels are compared through their dimension level.
          if(((mappedDim instanceof MdmPrimaryDimension) && 
             !isMappableAsDimensionKey(udmdo) && !includePrimary)||
             (ulmdo != null && mappedLevel != null && !ulmdo.equals(mappedLevel)))
          {
            continue;
          }
        }
        else if(ulmdo != null)
        {
          // With no mapped dimension recorded, the map still counts for ulmdo when the solve
          // specification names ulmdo as the level aggregation starts from.
          if(!isAggSummaryLevel(udmdo, ulmdo))
          {
            continue;
          }
        }
        
        // Any non-column expression, including null, marks the cube as having a non-column map.
        Expression expr = cdMap.getExpression();
        if(!(expr instanceof ColumnExpression))
        {
          nonColumnMap = true;
        }

        if(expr != null)
        {
          String column = expr.toSyntax();
          UModelMapDO ummdo = new UModelMapDO(getWorkspaceDO(), udmdo, udmdo.getDimension());
          ummdo.setColumn(column);
          list.add(ummdo);
        }
      }
    }
    return list;
  }

  /**
   * Reports whether some aggregation command of the cube's solve specification restricts its
   * members with an equality whose left side is a column and whose right side is a string literal
   * naming ulmdo. The left column must equal the level's dimension ID joined with its ET
   * level-name column. For example, dimension ID TIME and level-name column LEVEL_NAME give
   * TIME.LEVEL_NAME, so TIME.LEVEL_NAME = 'Month' makes level MONTH a summary level. Returns false
   * when the cube is null or no command matches.
   */
  public boolean isAggSummaryLevel(UDimensionMapDO udmdo, ULevelMapDO ulmdo)
  {
    MdmCube cube = getCube();
    if(cube != null)
    {
      ConsistentSolveSpecification css = cube.getConsistentSolveSpecification();
      ConsistentSolveCommand[] solveCommands = css.getCommands();
      for(int i = 0; i < solveCommands.length; i++)
      {
        if(solveCommands[i] instanceof AggregationCommand)
        {
          AggregationCommand aggCommand = (AggregationCommand)solveCommands[i];
          MdmPrimaryDimension primaryDim = aggCommand.getPrimaryDimension();
          Condition condition = aggCommand.getMembersCondition();
          
          if(condition instanceof ValueComparisonCondition) 
          {
            ValueComparisonCondition valueCondition = (ValueComparisonCondition)condition;
            if (valueCondition.getOperator().equals("="))
            {
              TypedExpression lhsArg = valueCondition.getLhsArgument();
              TypedExpression rhsArg = valueCondition.getRhsArgument();
              if(lhsArg instanceof ColumnExpression && rhsArg instanceof StringExpression)
              {
                StringExpression rhsExp = (StringExpression)rhsArg;
                MdmDimensionLevel mdmDimLevel = ulmdo.getLevel();
                String levelColumn = mdmDimLevel.getPrimaryDimension().getETLevelNameColumn().getName();
                String labelColumn = mdmDimLevel.getPrimaryDimension().getID() + "." + levelColumn;
                String lcol = null;
                ColumnExpression colExp = (ColumnExpression)lhsArg;
                // The condition's column is rebuilt as query name plus column name so it can be
                // compared with the dimension-qualified label column.
                lcol = colExp.getQuery().getName() + "." + colExp.getColumnName();
                if(lcol.equals(labelColumn))
                {
                  String value = rhsExp.getValue();
                  // The literal is compared with the level name ignoring case, so 'month' and
                  // MONTH match.
                  if(ulmdo.getName().equalsIgnoreCase(value))
                  {
                    return true;
                  }
                }
              }
            }
          }
        }
      }
    }

    return false;
  }
  

  
  /**
   * Returns the first level, in getSortedLevelDOs order, that isAggSummaryLevel accepts, or the
   * last sorted level when none does. With sorted levels DAY, MONTH, YEAR and a MONTH constraint
   * the result is MONTH; with no constraint it is YEAR. An empty level list makes the initial
   * get(-1) throw IndexOutOfBoundsException.
   */
  public ULevelMapDO getAggFromLevel(UDimensionMapDO udmdo)
  {
    List levelDOs = udmdo.getSortedLevelDOs();
  
    //If no level is a summary level the top level is the from level
    ULevelMapDO ulmdo = (ULevelMapDO)levelDOs.get(levelDOs.size() - 1);
     
    for(int i = 0; i < levelDOs.size(); i++)
    {
      ULevelMapDO levelDO = (ULevelMapDO)levelDOs.get(i);

      if(isAggSummaryLevel(udmdo, levelDO))
      {
        ulmdo = levelDO;
        break;
      }
    }

    return ulmdo;
  }
  
  /**
   * Scans the sorted levels and, once a level named aggFromLevelName has been passed (that level
   * included), returns true on reaching ulmdoAgg. With order DAY, MONTH, YEAR and from-level
   * MONTH, the result is true for MONTH and YEAR and false for DAY. The result is also false if no
   * level has that name.
   */
  public boolean isLevelDescendant(UDimensionMapDO udmdo, ULevelMapDO ulmdoAgg, String aggFromLevelName)
  {
    boolean descendant = false;
    
    List levelDOs = udmdo.getSortedLevelDOs();
  
    for(int i = 0; i < levelDOs.size(); i++)
    {
      ULevelMapDO ulmdo = (ULevelMapDO)levelDOs.get(i);
      if(ulmdo.getName().equals(aggFromLevelName))
      {
        descendant = true;
      }

      if(descendant == true)
      {
        if(ulmdo.equals(ulmdoAgg))
        {
          return true;
        }
      }
    }

    return false;
  }
  
  /**
   * Returns one UModelMapDO per dimensionality map of udmdo's dimension across all cube maps,
   * holding the join condition's syntax text. A map without a join condition still yields an entry
   * with no column, so the list length tracks the number of such maps.
   */
  public List<UModelMapDO> getJoinCondition(UDimensionMapDO udmdo)
  {
    List list = new ArrayList();
    List cubeMaps = getCube().getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List cdMaps = cm.getDimensionalityMaps();
      for(Iterator cdIter = cdMaps.iterator(); cdIter.hasNext(); )
      {
        CubeDimensionalityMap cdMap = (CubeDimensionalityMap)cdIter.next();
        MdmDimension dim = cdMap.getDimensionality().getDimension();
        if(!udmdo.getDimension().equals(dim))
        {
          continue;
        }
        Condition cond = cdMap.getJoinCondition();
        UModelMapDO ummdo = new UModelMapDO(getWorkspaceDO(), udmdo, "");
        if(cond != null)
        {
          ummdo.setColumn(cond.toSyntax());
        }
        list.add(ummdo);    
      }
    }
    return list;
  }

  /**
   * Returns one entry per cube map, in cube map order. A map without a FROM clause gives an entry
   * with no column.
   */
  public List<UModelMapDO> getFromClause()
  {
    List list = new ArrayList();
    List cubeMaps = getCube().getCubeMaps();

    for(int i = 0; i < cubeMaps.size(); i++)
    {
       CubeMap cm = (CubeMap)cubeMaps.get(i);

       FromClause fromClause = cm.getFromClause();

       UModelMapDO ummdo = new UModelMapDO(getWorkspaceDO(), this, "");
       if(fromClause != null)
       {
         // Multi-line FROM syntax is trimmed and its newlines become spaces so it fits a
         // single-line editor cell.
         ummdo.setColumn(fromClause.toSyntax().trim().replaceAll("\n", " "));
       }

       list.add(ummdo);
     }

     return list;
  }

  /**
   * Returns one UWhereMapDO per cube map, in cube map order. The column holds the WHERE
   * condition's syntax, or stays unset when the map has none.
   */
  public List<UModelMapDO> getWhereCondition()
  {
    List list = new ArrayList();
    List cubeMaps = getCube().getCubeMaps();

    for(int i = 0; i < cubeMaps.size(); i++)
    {
      CubeMap cm = (CubeMap)cubeMaps.get(i);
   
      Condition cond = cm.getWhereClause();

      UModelMapDO ummdo = new UWhereMapDO(getWorkspaceDO(), this, "");
      if(cond != null)
      {
        ummdo.setColumn(cond.toSyntax());
      }
      list.add(ummdo);
    }

    return list;
  }

  public UModelMapDO getFromMapDO()
  {
    if(m_cubeFromMapDO == null)
    {
      // The label comes from resource key CUBE.MAP.FROM.COND; multi-mapping is disabled so the
      // editor holds one FROM text.
      m_cubeFromMapDO = new UModelMapDO(getWorkspaceDO(), this, ResourceUtils.getString("CUBE.MAP.FROM.COND"));
      m_cubeFromMapDO.setMultiMapSupported(false);
    }

    return m_cubeFromMapDO;
  }

  public UModelMapDO getWhereMapDO()
  {
    if(m_cubeWhereMapDO == null)
    {
      // Same lazy pattern as getFromMapDO, using UWhereMapDO and the CUBE.MAP.WHERE.COND label.
      m_cubeWhereMapDO = new UWhereMapDO(getWorkspaceDO(), this, ResourceUtils.getString("CUBE.MAP.WHERE.COND"));
      m_cubeWhereMapDO.setMultiMapSupported(false);
    }

    return m_cubeWhereMapDO;
  }
  
  /**
   * Lists, across all cube maps, the measure maps for ummdo's measure, one UModelMapDO each, with
   * the expression's syntax as its column when present. Every measure map visited, including those
   * for other measures, can raise nonColumnMap.
   */
  public List<UModelMapDO> getMeasureMaps(UMeasureMapDO ummdo)
  {
    List list = new ArrayList();
    List cubeMaps = getCube().getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List mMaps = cm.getMeasureMaps();
     
      for(Iterator iter = mMaps.iterator(); iter.hasNext();)
      {
        MeasureMap mm = (MeasureMap)iter.next();

        MdmBaseMeasure measure = mm.getMeasure();
        Expression expr = mm.getExpression();
        if(!(expr instanceof ColumnExpression))
        {
          nonColumnMap = true;
        }
        // Identity comparison: only the exact metadata object held by ummdo matches, not an equal
        // one.
        if(measure != null && measure == ummdo.getMetadataObject())
        {
          UModelMapDO mummdo = new UModelMapDO(getWorkspaceDO(), ummdo, measure);
          if(expr != null)
          {
            mummdo.setColumn(expr.toSyntax());
          }
          list.add(mummdo);
        }
      }
    }    
    return list;
  }

  public List getMeasureMap(UMeasureMapDO ummdo)
  {
    List list = new ArrayList();
       
    return list;
  }
  
  /**
   * More than one cube map means the cube draws from several source queries that are combined; a
   * null or single-entry list gives false.
   */
  public boolean isUnionMapped()
  {
    MdmCube cube             = getCube();
    List cubeMaps = cube.getCubeMaps();
    if(cubeMaps != null && cubeMaps.size() > 1)
    {
      return true;
    }
    return false;
  }

  /**
   * Builds the set of metadata objects that block a complete mapping. A measure is included when
   * no cube map has a measure map for it. A dimension is included unless every cube map has a
   * dimensionality map for it. With no cube maps at all, the set holds only the cube.
   */
  public Set<MdmObject> getUnmapped()
  {
    Set unmapped             = new HashSet(); // unmapped measures and dimensions objects
    MdmCube cube             = getCube();
    List cubeMaps = cube.getCubeMaps();
    CubeMap cubeMap = null;
 
    if(cubeMaps != null && cubeMaps.size() > 0)
    {
      List measureDOs = getMeasureDOs();
      for(Iterator meIter = measureDOs.iterator(); meIter.hasNext(); )
      {
        UMeasureMapDO umdo = (UMeasureMapDO)meIter.next(); 
        MdmBaseMeasure measure = umdo.getMeasure();
        boolean mapped = false;
        if(!(measure instanceof MdmDerivedMeasure))
        {
          for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
          {
            cubeMap = (CubeMap)cmIter.next();
            List mMaps = cubeMap.getMeasureMaps();
            for(Iterator mmIter = mMaps.iterator(); mmIter.hasNext();)
            {
              MeasureMap mm = (MeasureMap)mmIter.next();
              if(mm.getMeasure().equals(measure))
              {
                mapped = true;
                break;
              }
            }
          }
        }
        if(!mapped)
        {
          unmapped.add(measure);
        }
      }

      List dimensionDOs = getDimensionDOs();
      for(Iterator dimIter = dimensionDOs.iterator(); dimIter.hasNext();)
      {
        UDimensionMapDO dmdo = (UDimensionMapDO)dimIter.next();
        // The cast requires each cube dimension to be a primary dimension.
        MdmPrimaryDimension mapDimension = (MdmPrimaryDimension)dmdo.getDimension();
        int numberOfIntersection = 0;

        // make sure that all dimensions are mapped in all cube map
        for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
        {
          cubeMap = (CubeMap)cmIter.next();
          List dMaps = cubeMap.getDimensionalityMaps();
          for(Iterator dIter = dMaps.iterator(); dIter.hasNext();)
          {
            CubeDimensionalityMap cdMap = (CubeDimensionalityMap)dIter.next();
            MdmDimension dimension = cdMap.getDimensionality().getDimension();
            if(dimension.equals(mapDimension))
            {
              numberOfIntersection++;
              break;
            }
          }
        }

        // For example, with two cube maps and a dimension mapped only in the first, the count is 1
        // instead of 2, so the dimension is reported.
        if(numberOfIntersection != cubeMaps.size())
        {
          unmapped.add(mapDimension);
        }
      }
    }
    else
    {
      unmapped.add(cube);
    }
    return unmapped;
  }

  public boolean isMVOn()
  {
    return cubeDO.isMVOn();
  }
  
  /**
   * Returns the names of measure maps and dimensionality maps whose column expression reads from a
   * query other than the most referenced one. Only ColumnExpression mappings are counted and
   * listed. With one or no cube map the method returns an empty set without scanning.
   */
  public Set<String> isCubeMappedConsistent()
  {
    Set unmapped = new HashSet(); // names of measures and dimensions not mapped to the most used fact table
    List objectFactTbl       = new ArrayList();
    Map  factTblRef          = new HashMap();  
    Integer max              = new Integer(0);
    String tableName         = null;      
    List cubeMaps = getCube().getCubeMaps();
    CubeMap cubeMap = null;

    if(cubeMaps != null && cubeMaps.size() > 1)
    {
      List measureDOs = getMeasureDOs();
      for(Iterator meIter = measureDOs.iterator(); meIter.hasNext(); )
      {
        UMeasureMapDO umdo = (UMeasureMapDO)meIter.next(); 
        MdmBaseMeasure measure = umdo.getMeasure();
        if(!(measure instanceof MdmDerivedMeasure))
        {
          for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
          {
	    cubeMap = (CubeMap)cmIter.next();
	    List mMaps = cubeMap.getMeasureMaps();
            for(Iterator mmIter = mMaps.iterator(); mmIter.hasNext();)
            {          
              MeasureMap mm = (MeasureMap)mmIter.next();
              if(mm.getMeasure().equals(measure))
              {
                String obj = mm.getName();
                Expression expr = mm.getExpression();
                if(expr instanceof ColumnExpression)
                {
                  ColumnExpression colExp = (ColumnExpression)expr;
                  String  factTblName     = colExp.getQuery().getName();
                  
                  ObjectFactTableName objFact = new ObjectFactTableName();
                  objFact.object = obj;
                  objFact.factTableName = factTblName;
                  objectFactTbl.add(objFact);

                  // factTblRef keeps a running tally per query name. The first name ever seen
                  // starts as the leader with max 1. A later name takes the lead only when its
                  // raised tally is strictly greater, so ties keep the earlier leader.
                  Integer count = (Integer)factTblRef.get(factTblName);
                  if(count == null)
                  {
                    if(factTblRef.isEmpty())
                    {
                      max = new Integer(1);
                      tableName = factTblName;
                    }
                    factTblRef.put(factTblName, new Integer(1));
                    // Only the first matching measure map in each cube map is counted for a
                    // measure.
                    break;
                  }
                  Integer i = new Integer(count.intValue() + 1);
                  if(i.intValue() > max.intValue())
                  {
                    max = i;
                    tableName = factTblName;
                  }

                  factTblRef.remove(factTblName);
                  factTblRef.put(factTblName, i = new Integer(i.intValue() + 1));
                  break;
                }
              }
            }
	  }
        }
      }
        
      List dimensionDOs = getDimensionDOs();
      for(Iterator dimIter = dimensionDOs.iterator(); dimIter.hasNext();)
      {
        UDimensionMapDO dmdo = (UDimensionMapDO)dimIter.next();
        MdmPrimaryDimension mapDimension = (MdmPrimaryDimension)dmdo.getDimension();

        // get all fact table references for all dimensions 
        for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
        {
          cubeMap = (CubeMap)cmIter.next();
          List dMaps = cubeMap.getDimensionalityMaps();
          for(Iterator dIter = dMaps.iterator(); dIter.hasNext();)
          {
            CubeDimensionalityMap cdMap = (CubeDimensionalityMap)dIter.next();
            MdmDimension dimension = cdMap.getDimensionality().getDimension();
            if(dimension.equals(mapDimension))
            {
               String obj= cdMap.getName();
               Expression expr = cdMap.getExpression();
               if(expr instanceof ColumnExpression)
               {
                 ColumnExpression colExp = (ColumnExpression)expr;
                 String factTblName      = colExp.getQuery().getName();

                 ObjectFactTableName objFact = new ObjectFactTableName();
                 objFact.object = obj;
                 objFact.factTableName = factTblName;
                 objectFactTbl.add(objFact);
                                
                 Integer count = (Integer)factTblRef.get(factTblName);
                 if(count == null)
                 {
                   if(factTblRef.isEmpty())
                   {
                     max = new Integer(1);
                     tableName = factTblName;
                   }
                   factTblRef.put(factTblName, new Integer(1));
                   // Likewise, each cube map contributes at most one dimensionality map per
                   // dimension.
                   break;
                 }
                 Integer i = new Integer(count.intValue() + 1);
                 if(i.intValue() > max.intValue())
                 {
                   max = i;
                   tableName = factTblName;
                 }

                 factTblRef.remove(factTblName);
                 factTblRef.put(factTblName, i = new Integer(i.intValue() + 1));
                 break;
              }
            }
	  }
        }
      }

      // list all objects that are not mapped against most used fact table
      for(Iterator ofIter = objectFactTbl.iterator(); ofIter.hasNext();)
      {
        ObjectFactTableName objFact = (ObjectFactTableName)ofIter.next();
        if(!objFact.factTableName.equals(tableName))
        {
          unmapped.add(objFact.object);
        }
      }
    }
    return unmapped;
  }

  /**
   * Returns true as soon as a measure or a level of any cube dimension is mapped to something
   * other than a plain column. It also returns true when a level's column names a qualified table
   * different from the first non-blank table found among the measures. For example, measures on
   * SALES and a level column SALES_SUMMARY.TIME_ID give true. Level tables are not compared when
   * no measure yields a table name.
   */
  public boolean isNonColumnMapped()
  {
    String  factTblName     = null;      
    String tName            = null;
    List measureDOs = getMeasureDOs();
    for(Iterator meIter = measureDOs.iterator(); meIter.hasNext(); )
    {
      UMeasureMapDO umdo = (UMeasureMapDO)meIter.next(); 
      if(!umdo.isColumnExpression())
      {
        return true;
      }
      tName = umdo.getMappedTable();
      if(factTblName == null && tName != null && tName.trim().length() > 0)
      {
        factTblName = tName;
      }
    }
        
    MdmCube cube = getCube();
    List cubeMaps = cube.getCubeMaps();

    List dimensionDOs = getDimensionDOs();
    for(Iterator dimIter = dimensionDOs.iterator(); dimIter.hasNext();)
    {
      CubeDimensionalityMap cdMap = null;

      UDimensionMapDO dmdo = (UDimensionMapDO)dimIter.next();
      MdmPrimaryDimension mapDimension = (MdmPrimaryDimension)dmdo.getDimension();

      for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
      {
        CubeMap cubeMap = (CubeMap)cmIter.next();
        List dMaps = cubeMap.getDimensionalityMaps();
        for(Iterator dIter = dMaps.iterator(); dIter.hasNext();)
        {
          cdMap = (CubeDimensionalityMap)dIter.next();
          if(dmdo.equals(cdMap.getDimensionality().getDimension()))
          {
            break;
          }
        }
      }
      // go through levels
      List physicalLevelDOs = dmdo.getLevelDOs();
      // getLevelDOs is used here, not the sorted list, so level order does not matter for this
      // check.
      for(Iterator levIter = physicalLevelDOs.iterator(); levIter.hasNext();)
      {
        ULevelMapDO lmdo = (ULevelMapDO)levIter.next();
            
        if(!lmdo.isColumnExpression())
      	{
          return true;
        }
        // Only the qualified table part of the level's column text is compared; an empty result
        // skips the table comparison.
        tName = extractQualifiedTableName(lmdo.getColumn());

        if(tName != null && tName.length() > 0 && 
           factTblName != null && !factTblName.equals(tName))
        {
          return true;
        }
      }
    }  
        
    return false;
  }

  /**
   * Writes the mappings held by the edited copy dObject into the cube metadata. Measure maps come
   * first, then each dimension's key, level, join and aggregation settings. Unused dimensionality
   * maps are then dropped, duplicate cube maps merged and synchronised, and the WHERE clause
   * applied. Empty maps are removed, and the solve specification is replaced if any aggregation
   * command changed. The superclass update and reset come last.
   */
  public void update(Connection connection, DataObject dObject)
    throws Exception
  {
    UCubeMapDO ucmdo = (UCubeMapDO)dObject;
    MdmCube cube = ucmdo.getCube();

    // Whether the platform supports cube join conditions decides if addCubeDimensionMap writes
    // key-equality join conditions.
    boolean supported = ucmdo.isSupported("CUBE_JOIN_CONDITION");
    List cubeMaps = cube.getCubeMaps();
    CubeMap cubeMap = null;
    // cubeMap starts as the first cube map but is reassigned for every mapped measure column, so
    // later removals, join conditions and the WHERE clause act on the cube map chosen last.
    if(cubeMaps.size() > 0) cubeMap = (CubeMap)cubeMaps.get(0);

    List /*<MeasureMap>*/ updatedMeasureMaps = new ArrayList();
    List measureDOs = ucmdo.getMeasureDOs();
    for(Iterator iter = measureDOs.iterator(); iter.hasNext(); )
    {
      UMeasureMapDO ummdo = (UMeasureMapDO)iter.next();
      Set columns = ummdo.getColumns();
      // A measure whose editor has no columns loses its measure maps in the current cube map and
      // is not added to the kept list.
      if(columns.size() == 0)
      {
        if(cubeMap != null)
        {
          List oldMeasureMaps = cubeMap.getMeasureMaps();
          for(Iterator measureMapIter = oldMeasureMaps.iterator(); measureMapIter.hasNext();)
          {
            MeasureMap measureMap = (MeasureMap)measureMapIter.next();

            if(measureMap.getMeasure().equals(ummdo.getMeasure()))
            {
              cubeMap.removeMeasureMap(measureMap);
            }
          }
        }
        continue;
      }
       
      for(Iterator colIter = columns.iterator(); colIter.hasNext();)
      {
        UModelMapDO ummdocol = (UModelMapDO)colIter.next();
        String column = ummdocol.getColumn();
     
        if(column != null && column.length() > 0)
        {
          Expression expr = getExpression(column);
          // extractQuery pulls the source query out of the parsed column, and getCubeMap returns
          // or creates the cube map for that query.
          cubeMap = ucmdo.getCubeMap(extractQuery(expr, false));
          MeasureMap measureMap = cubeMap.findOrCreateMeasureMap(ummdo.getMeasure());
            
          // The expression is only replaced when it differs, leaving an unchanged mapping as it
          // is.
          if(measureMap.getExpression() == null || !measureMap.getExpression().equals(expr))
          {
            measureMap.setExpression(expr);
          }
          updatedMeasureMaps.add(measureMap);
        }
      }
    } 

    List allCubeMaps = cube.getCubeMaps();
    for(Iterator cmIter = allCubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List measureMaps = cm.getMeasureMaps(); 
      List tempMeasureMaps = new ArrayList();
      // Iterating over a copy lets measure maps be removed from the cube map while the loop runs.
      tempMeasureMaps.addAll(measureMaps);
      for(Iterator measureIter = tempMeasureMaps.iterator(); measureIter.hasNext();)
      {
        boolean match = false;
        MeasureMap measureMap = (MeasureMap)measureIter.next();
        if(!updatedMeasureMaps.contains(measureMap))
        {
          for(Iterator updateIter = updatedMeasureMaps.iterator(); updateIter.hasNext();)
          {
            MeasureMap updatedMeasureMap = (MeasureMap)updateIter.next();
            // A measure map outside the kept list survives only if a kept map has the same measure
            // and an equal non-null expression. This covers the same mapping held by another cube
            // map.
            if(measureMap.getMeasure().equals(updatedMeasureMap.getMeasure()) && measureMap.getExpression() != null &&
               measureMap.getExpression().equals(updatedMeasureMap.getExpression()))
            {
              match = true;
              break;              
            }
          }

          if(!match)
          {
            cm.removeMeasureMap(measureMap);
          }
        }
      }
    }

    boolean aggChanged = false;
    UAggregateDO aggDO = cubeDO.getAggregateDO();
    // Solve commands are regenerated from the cube DO's dimension pre-summarization DOs rather
    // than read from the cube, so edits are made against that list.
    List cssCommands = UAggregateDO.GetConsistentSolveCommands(getMetadataProvider(), cubeDO.getDimensionDOs(), cubeDO.getUCubeMVDO().isCubeScriptCompatible());
    boolean refreshAgg = false;
    List updatedDimensionalityMaps = new ArrayList();
    List dimensionDOs = ucmdo.getDimensionDOs();
    for(Iterator iter = dimensionDOs.iterator(); iter.hasNext(); )
    {
      UDimensionMapDO udmdo = (UDimensionMapDO)iter.next(); 
      MdmPrimaryDimension dimension = (MdmPrimaryDimension)udmdo.getDimension();
      String dimmaptype = udmdo.getName();
      MdmDimensionality dimensionality = null;
      List /*<MdmDimensionality>*/ dimensionalities = cube.getDimensionality(); 
      for(Iterator dmiter = dimensionalities.iterator(); dmiter.hasNext();)
      {
        MdmDimensionality mapDimensionality = (MdmDimensionality)dmiter.next();
        // If several dimensionalities match, the last one wins.
        if(mapDimensionality.getDimension().equals(dimension))
        {
          dimensionality = mapDimensionality;
        }
      }

      // aggCommandIndex ends at this dimension's aggregation command, or at the last aggregation
      // command when none is for this dimension. With commands Agg(TIME), Agg(PRODUCT) and
      // dimension GEOG, the index is 1 and refreshAgg becomes true. With no aggregation command,
      // the index stays -1.
      int aggCommandIndex = -1;
      boolean dimFound = false;
      Condition aggConstraint = null;
      for(int i = 0; i < cssCommands.size(); i++)
      {
        if(cssCommands.get(i) instanceof AggregationCommand)
        {
          AggregationCommand aggCom = (AggregationCommand)cssCommands.get(i);
          aggCommandIndex = i; 
          if(aggCom.getPrimaryDimension() != null && aggCom.getPrimaryDimension().equals(dimension))
          {
            dimFound = true;
            break;
          }
        }
      }
      if(aggCommandIndex > -1 && !dimFound)
      {
        refreshAgg = true;
      }

      // Key mapping maps the dimension as a whole: to its member list map when it has one,
      // otherwise to the solved map of each value hierarchy. An empty editor removes cube
      // dimensionality maps whose mapped dimension is this dimension.
      if(isMappableAsDimensionKey(udmdo))
      {
        Set columns = udmdo.getColumns();
        if(columns.size() == 0)
        {
          if(cubeMap != null)
          {
            List oldCubeDimensionalityMaps = cubeMap.getDimensionalityMaps();
            for(Iterator oldIter = oldCubeDimensionalityMaps.iterator(); oldIter.hasNext();)
            {
              CubeDimensionalityMap oldCdMap = (CubeDimensionalityMap)oldIter.next();
              MdmDimension dimMap = oldCdMap.getMappedDimension();
              if(dimMap != null && dimMap.equals(udmdo.getDimension()))
              {
                cubeMap.removeDimensionalityMap(oldCdMap);
              }
            }
          }          
        }
        else
        {
          for(Iterator colIter = columns.iterator(); colIter.hasNext();)
          {
            UModelMapDO llmdo = (UModelMapDO)colIter.next();
            String ccolumn = llmdo.getColumn();

            MemberListMap memberAttribute = udmdo.getDimension().getMemberListMap();
            if(memberAttribute != null)
            {
              CubeDimensionalityMap cdMap = addCubeDimensionMap(udmdo, dimensionality, udmdo.getDimension(), memberAttribute, ccolumn, supported);
              updatedDimensionalityMaps.add(cdMap);
            }
            else
            {
              //mark value hierarchy attributes
              List hierarchies = dimension.getHierarchies();
              for(Iterator hierIter = hierarchies.iterator(); hierIter.hasNext();)
              {
                MdmHierarchy hier = (MdmHierarchy)hierIter.next();

                if(hier instanceof MdmValueHierarchy)
                {
                  MdmValueHierarchy valHier = (MdmValueHierarchy)hier;

                  CubeDimensionalityMap cdMap = addCubeDimensionMap(udmdo, dimensionality, valHier, valHier.getSolvedHierarchyMap(), ccolumn, supported);
                  updatedDimensionalityMaps.add(cdMap);
                }
              }
            }
          }
        }
      }

      // Levels are visited in sorted order; the last one is treated as the top level.
      List /*<ULevelMapDO>*/ levelDOs = udmdo.getSortedLevelDOs();
      for(Iterator levelIter = levelDOs.iterator(); levelIter.hasNext(); )
      {
        ULevelMapDO ulmdo = (ULevelMapDO)levelIter.next(); 
        String levelmaptype = ulmdo.getName();
        Set columns = ulmdo.getColumns();
        // A level with no columns removes the current cube map's dimensionality maps mapped to
        // that level or to any hierarchy level built on it. It also clears the dimension's cube
        // join editor so the mapping can be rebuilt.
        if(columns.size() == 0)
        {
          if(cubeMap != null)
          {
            List oldCubeDimensionalityMaps = cubeMap.getDimensionalityMaps();
            for(Iterator oldIter = oldCubeDimensionalityMaps.iterator(); oldIter.hasNext();)
            {
              CubeDimensionalityMap oldCdMap = (CubeDimensionalityMap)oldIter.next();

              //remove old levels to allow for rebuild
              List /*<MdmHierarchy>*/ hierarchies = dimension.getHierarchies(); 
              for(Iterator hierIter = hierarchies.iterator(); hierIter.hasNext();)
              {
                MdmHierarchy hier = (MdmHierarchy)hierIter.next(); 
                if(hier instanceof MdmLevelHierarchy) 
                {
                  MdmLevelHierarchy lHier = (MdmLevelHierarchy)hier;
                  List /*<MdmHierarchyLevel>*/ hierLevels = lHier.getHierarchyLevels();                  

                  for(Iterator iterHLevels = hierLevels.iterator(); iterHLevels.hasNext();)
                  {
                    MdmHierarchyLevel msl = (MdmHierarchyLevel)iterHLevels.next();
                    if(ulmdo.getLevel().equals(msl.getDimensionLevel()))
                    {
                      MdmDimension mappedDimension = oldCdMap.getMappedDimension();

                      if(mappedDimension != null && (mappedDimension.equals(msl) || mappedDimension.equals(ulmdo.getLevel())))
                      {
                        cubeMap.removeDimensionalityMap(oldCdMap);
                        UModelMapDO cJoin = udmdo.getCubeJoinMapDO();
                        cJoin.clearColumns();
                      }
                    }
                  }
                }
              }                 
            }  
          }
          continue;
        }

        for(Iterator colIter = columns.iterator(); colIter.hasNext(); )
        {
          UModelMapDO llmdo = (UModelMapDO)colIter.next();
          String ccolumn = llmdo.getColumn();

          boolean topoflevel = false;
          if(ulmdo.equals(levelDOs.get(levelDOs.size()-1)))
          {
            topoflevel = true;
          }

          // update aggregate commands
          if(!topoflevel && aggConstraint == null)
          {
            // The first column mapped to a non-top level builds the members condition that starts
            // aggregation at that level. Later levels are skipped because aggConstraint is then
            // set.
            aggConstraint = updateAgg(udmdo, ulmdo, cssCommands, aggCommandIndex, refreshAgg);
            aggChanged = true;
          }

          //mark dimension attributes
          MemberListMap memberAttribute = ulmdo.getLevel().getMemberListMap();
          // A level with its own member list map is mapped once. Otherwise one dimensionality map
          // is made for each hierarchy level of a level hierarchy built on this level.
          if(memberAttribute != null)
          {  
            CubeDimensionalityMap cdMap = addCubeDimensionMap(udmdo, dimensionality, ulmdo.getLevel(), memberAttribute, ccolumn, supported);
            updatedDimensionalityMaps.add(cdMap);
          }
          else
          {
            List /*<MdmHierarchy>*/ hierarchies = dimension.getHierarchies(); 
            //mark dimension columns
            for(Iterator hierIter = hierarchies.iterator(); hierIter.hasNext();)
            {
              MdmHierarchy hier = (MdmHierarchy)hierIter.next(); 
              if(hier instanceof MdmLevelHierarchy) 
              {
                MdmLevelHierarchy lHier = (MdmLevelHierarchy)hier;
                List /*<MdmHierarchyLevel>*/ hierLevels = lHier.getHierarchyLevels();                  

                for(Iterator iterHLevels = hierLevels.iterator(); iterHLevels.hasNext();)
                {
                  MdmHierarchyLevel msl = (MdmHierarchyLevel)iterHLevels.next();
                  if(ulmdo.equals(msl.getDimensionLevel()))
                  {
                    CubeDimensionalityMap cdMap = addCubeDimensionMap(udmdo, levelDOs, dimensionality, msl, msl.getHierarchyLevelMap(), ccolumn, supported);
                    updatedDimensionalityMaps.add(cdMap);
                  }
                }
              }
          
            }
          }
        }
      } 
      UModelMapDO cubeJoin =  udmdo.getCubeJoinMapDO();
      // Exactly one join text is applied. It is parsed, and if it is a Condition it becomes the
      // join condition of this dimensionality in the current cube map. Text that does not parse to
      // a Condition is ignored.
      if(cubeJoin.getColumns().size() == 1)
      {  
        Expression cubeJoinExpr = getExpression(cubeJoin.getColumn());
        if(cubeJoinExpr instanceof Condition)
        {
          Condition cubeJoinCond = (Condition)cubeJoinExpr;
          if(cubeJoinCond != null && cubeMap != null)
          {
            CubeDimensionalityMap cdMap = cubeMap.findOrCreateCubeDimensionalityMap(dimensionality);
            cdMap.setJoinCondition(cubeJoinCond);
          }
        }
      }
      else if(cubeMap != null) 
      {
        // With no single join text, any join condition on this dimensionality in the current cube
        // map is removed.
        List oldCubeDimensionalityMaps = cubeMap.getDimensionalityMaps();
        for(Iterator oldIter = oldCubeDimensionalityMaps.iterator(); oldIter.hasNext();)
        {
          CubeDimensionalityMap oldCdMap = (CubeDimensionalityMap)oldIter.next();
          if(oldCdMap.getDimensionality().equals(dimensionality))
          {
            oldCdMap.setJoinCondition(null);
          }
        }
      }

      // With no level below the top mapped, the aggregation command is rebuilt with a null members
      // condition, which drops any start-level restriction. The command is swapped in only when it
      // differs.
      if(aggConstraint == null)
      {
        if(cssCommands.size() > 0 && !refreshAgg)
        {
          AggregationCommand newAggCommand = addMemberConditionToAggCommand((AggregationCommand)cssCommands.get(aggCommandIndex), aggConstraint);
          if(!newAggCommand.equals((SyntaxObject)cssCommands.get(aggCommandIndex),false))
          {
            cssCommands.set(aggCommandIndex, newAggCommand);
            aggChanged = true;
          }
        }
      }
      else if(cubeMap != null && isCubeMapMultiLevelSupported())
      {
        // When a lower level is mapped and multi-level cube maps are supported, a unique native
        // key with MV on turns MV off for the cube DO.
        List oldCubeDimensionalityMaps = cubeMap.getDimensionalityMaps();
        for(Iterator oldIter = oldCubeDimensionalityMaps.iterator(); oldIter.hasNext();)
        {
          CubeDimensionalityMap oldCdMap = (CubeDimensionalityMap)oldIter.next();
          if(oldCdMap.getDimensionality().equals(dimensionality))
          {
            if(udmdo.isNativeKeyUnique() && isMVOn())
            {
              cubeDO.turnOffMV();
            }
          }
        }
      }
    }

    // remove any old cubeDimensionMappings not in updatedDimensionalityMaps
    allCubeMaps = cube.getCubeMaps();
    for(Iterator cmIter = allCubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List dimensionalityMaps = cm.getDimensionalityMaps(); 
      // A copy is iterated so dimensionality maps can be removed without disturbing the loop;
      // anything not produced above in this pass is dropped.
      List tempDimensionalityMaps = new ArrayList();
      tempDimensionalityMaps.addAll(dimensionalityMaps);
      for(Iterator dimMapIter = tempDimensionalityMaps.iterator(); dimMapIter.hasNext();)
      {
        CubeDimensionalityMap dimMap = (CubeDimensionalityMap)dimMapIter.next();
        if(!updatedDimensionalityMaps.contains(dimMap))
        {
          cm.removeDimensionalityMap(dimMap);
        }
      }
    }

    // Duplicate cube maps are merged before syncCubeMap copies measure maps into cube maps that
    // have none.
    cleanupDuplicteCubeMap();
    syncCubeMap();
    UModelMapDO fromMapDO = ucmdo.getFromMapDO();    
    Set      rfCubeFrom     = fromMapDO.getColumns();
    String   ownerString    = getSchema().getName();
    
    // A cube map that has a FROM clause loses its single query, so the FROM clause alone gives its
    // source.
    if(cubeMap != null && cubeMap.getFromClause() != null)
    {
      cubeMap.setQuery(null);
    }
    
    UModelMapDO whereMapDO = ucmdo.getWhereMapDO();
    // Same rule as the join text: a single parsed Condition becomes the current cube map's WHERE
    // clause, otherwise the clause is cleared.
    if(whereMapDO.getColumns().size() == 1)
    {
      Expression cubeWhereExpr = getExpression(whereMapDO.getColumn());
      if(cubeWhereExpr instanceof Condition)
      {
        Condition cubeWhereCond = (Condition)cubeWhereExpr;
        if(cubeWhereCond != null && cubeMap != null)
        {
          cubeMap.setWhereClause(cubeWhereCond);
        }
      }
    }
    else if(cubeMap != null) 
    {
      cubeMap.setWhereClause(null);
    }

    allCubeMaps = cube.getCubeMaps();
    for(Iterator cmIter = allCubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List dimensionalityMaps = cm.getDimensionalityMaps(); 
      List tempDimensionalityMaps = new ArrayList();
      tempDimensionalityMaps.addAll(dimensionalityMaps);
      for(Iterator dimMapIter = tempDimensionalityMaps.iterator(); dimMapIter.hasNext();)
      {
        CubeDimensionalityMap dimMap = (CubeDimensionalityMap)dimMapIter.next();
        // A dimensionality map with neither an expression nor a join condition carries no mapping
        // and is removed, and a cube map left with no children goes too.
        if(dimMap.getExpression() == null && dimMap.getJoinCondition() == null)
        {
          cm.removeDimensionalityMap(dimMap);
        }
      }

      // remove cube map record when there are no children
      if(cm.getMeasureMaps().size() == 0 && cm.getDimensionalityMaps().size() == 0)
      {
        cube.removeCubeMap(cm);
      }
    }

    // The solve specification is only replaced when updateAgg ran or a command was rebuilt, to
    // avoid rewriting unchanged aggregation.
    if(aggChanged)
    {
      ConsistentSolveSpecification css = new ConsistentSolveSpecification(cssCommands);
      cube.setConsistentSolveSpecification(css);
    }

    // MV is turned off while any measure or dimension remains unmapped, as reported by
    // getUnmapped.
    if(isMVOn() && getUnmapped().size() > 0)
    {
      cubeDO.turnOffMV();
    }

    // reset follows the superclass update so the next read rebuilds the child DOs from the updated
    // metadata.
    super.update(connection, dObject);
 
    // explicitly call reset
    reset();    
  }

  /**
   * A dimension can be mapped by key, without levels, when it has no levels. It can also be when
   * its native key is unique and it has at least one hierarchy that is not a level hierarchy.
   */
  private boolean isMappableAsDimensionKey(UDimensionMapDO udmdo)
  {
    if(udmdo.getLevelDOs().size() == 0)
    {
      return true;
    }
    if(udmdo.isNativeKeyUnique())
    {
      List hierarchyDOs = udmdo.getHierarchyDOs();
      for (Iterator i = hierarchyDOs.iterator(); i.hasNext(); )
      {
        UHierarchyMapDO uhmdo = (UHierarchyMapDO)i.next();
        if(!uhmdo.isLevelHierarchy())
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Builds the members condition naming ulmdo as the level aggregation starts from, and returns
   * it, or null when getEQCondition yields none. Without refreshAgg, the command at
   * aggCommandIndex is replaced by a copy carrying the condition. With refreshAgg, the condition
   * is instead stored on the matching pre-summarization DO and the whole command list is
   * regenerated.
   */
  public Condition updateAgg(UDimensionMapDO udmdo, ULevelMapDO ulmdo, List<ConsistentSolveCommand> cssCommands, int aggCommandIndex, boolean refreshAgg)
  {
    MdmDimensionLevel lev = ulmdo.getLevel();
    String primaryDimension = lev.getPrimaryDimension().getName();
    // For dimension TIME, level-name column LEVEL_NAME and level MONTH, this gives TIME.LEVEL_NAME
    // = 'MONTH'.
    String qualifiedDimFromLevel = primaryDimension + "." + lev.getPrimaryDimension().getETLevelNameColumn().getName();
    String fromLevelValue = "'" + lev.getName() + "'"; 
    Condition aggConstraint = getEQCondition(qualifiedDimFromLevel, fromLevelValue);

    if(aggConstraint != null)
    {
      if(cssCommands.size() > 0 && !refreshAgg)
      {
        AggregationCommand newAggCommand = addMemberConditionToAggCommand((AggregationCommand)cssCommands.get(aggCommandIndex), aggConstraint);
        // The two-argument equals with false is used to detect a real change before the command is
        // replaced.
        if(!newAggCommand.equals(cssCommands.get(aggCommandIndex),false))
        {
          cssCommands.set(aggCommandIndex, newAggCommand);
        }
      }

      if(refreshAgg)
      {
        // update dimension agg
        List udpsDOs = cubeDO.getDimensionDOs();

        for(Iterator iter = udpsDOs.iterator(); iter.hasNext();)
        {
          UDimensionPreSummarizationDO udpsdo = (UDimensionPreSummarizationDO)iter.next();
          if(udpsdo.getDimension().equals(udmdo.getDimension()))
          {
            udpsdo.setMembersCondition(aggConstraint);
            udpsdo.setAggFromLevel(lev.getName());
          }
        }
        // set update commands
        cssCommands.clear();
        UAggregateDO aggDO = cubeDO.getAggregateDO();
        // The caller's list is cleared and refilled in place, so update sees the regenerated
        // commands through the same reference.
        List showCommands = UAggregateDO.GetConsistentSolveCommands(getMetadataProvider(), cubeDO.getDimensionDOs(), cubeDO.getUCubeMVDO().isCubeScriptCompatible());
        cssCommands.addAll(showCommands); 
        aggCommandIndex = 0;
      }
    }
    return aggConstraint;
  }

  /**
   * Chooses the cube map for a measure column read from fromQuery. When the WHERE editor holds
   * text, the first cube map is always used. It adopts fromQuery if it has no query, and gets a
   * FROM clause of both queries if its query differs. Otherwise the method returns the first cube
   * map with an equal query, or the first map when fromQuery is null. It creates a new map only if
   * nothing fits.
   */
  public CubeMap getCubeMap(Query fromQuery)
  {
    CubeMap cubeMap = null;
    MdmCube mdmCube = getCube();
    List cubeMaps = mdmCube.getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      cubeMap = (CubeMap)cmIter.next();

      // getFromMapDO always returns an object, so this branch depends only on whether the WHERE
      // editor has non-empty text.
      if(getFromMapDO() != null && getWhereMapDO().getColumn() != null && getWhereMapDO().getColumn().length() > 0)
      {
        Query cmQuery = cubeMap.getQuery();
        if(cmQuery == null && fromQuery != null)
        {
          // Adopting the query clears any existing FROM clause so the map has a single source.
          cubeMap.setQuery(fromQuery);
          cubeMap.setFromClause(null);
          cmQuery = fromQuery;
        }

        boolean update = false;
        if(cmQuery != null && !cmQuery.equals(fromQuery))
        {
          update = true;
        }
        
        if(update)
        {
          List fromList = new ArrayList();
          if(cmQuery != null)
          {
            fromList.add(new FromClauseElement(cmQuery));
          }
          fromList.add(new FromClauseElement(fromQuery));

          FromClause fromClause = new FromClause(fromList);
          cubeMap.setFromClause(fromClause);            
        }
        return cubeMap;
      }
      else
      {
        Query cmQuery = cubeMap.getQuery();
        if(cmQuery != null && cmQuery.equals(fromQuery))
        {
          return cubeMap;
        }
        else if (fromQuery == null)
        {
          return cubeMap;
        }
      }
    }

    // The new cube map is added to the cube through createCubeMap and bound to fromQuery, which
    // may be null.
    cubeMap = mdmCube.createCubeMap();
    cubeMap.setQuery(fromQuery);
    return cubeMap;
  }

  /**
   * Chooses the cube map for a dimensionality map of dim read from fromQuery. Priority runs as
   * follows: any cube map when join text exists, a map with a FROM clause, any map when fromQuery
   * is null, then a map with the same query already mapping dim or its level. After that comes a
   * map with the same query holding an expression-less map for the dimension, then any map with no
   * or the same query. A new map is created last.
   */
  public CubeMap getCubeMap(UDimensionMapDO udmdo, Query fromQuery, MdmDimension dim)
  {
    CubeMap cubeMap = null;
    MdmCube mdmCube = getCube();
    List cubeMaps = mdmCube.getCubeMaps();

    UModelMapDO ummdo = udmdo.getCubeJoinMapDO();
    Set columns = ummdo.getColumns();
    // single cube map from
    if(columns.size() > 0) 
    {
      // Non-blank join text returns the first existing cube map; with no cube maps the search
      // below continues.
      String cubeFrom = ummdo.getColumn();
      if(cubeFrom != null && cubeFrom.trim().length() > 0)
      {
        for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
        {
          cubeMap = (CubeMap)cmIter.next();
          return cubeMap;
        }
      }
    } 
    boolean aggregationLevelMapped = false;
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      cubeMap = (CubeMap)cmIter.next();

      FromClause fromClause = cubeMap.getFromClause();
      if(fromClause != null)
      {
        return cubeMap;
      }

      if(fromQuery == null)
      {
        return cubeMap;
      }
      
      Query cmQuery = cubeMap.getQuery();
      if(cmQuery != null && cmQuery.equals(fromQuery))
      {
        List cdMaps = cubeMap.getDimensionalityMaps(); 
        for(Iterator cdIter = cdMaps.iterator(); cdIter.hasNext(); )
        {
          CubeDimensionalityMap cdMap = (CubeDimensionalityMap)cdIter.next();
          MdmDimension currentMappedLevel = cdMap.getMappedDimension();
          // Hierarchy levels count as the same when they share a dimension level, so two
          // hierarchies over one level reuse one cube map.
          if(currentMappedLevel != null && currentMappedLevel.equals(dim))
          {
            return cubeMap;
          }
          else if(currentMappedLevel instanceof MdmHierarchyLevel && dim instanceof MdmHierarchyLevel)
          {
            MdmHierarchyLevel cmHl = (MdmHierarchyLevel)currentMappedLevel;
            MdmHierarchyLevel dHl = (MdmHierarchyLevel)dim;
            if(cmHl.getDimensionLevel().equals(dHl.getDimensionLevel()))
            {
              return cubeMap;
            }
          }

          MdmDimension currentMappedDimension = cdMap.getDimensionality().getDimension();
          if(currentMappedDimension.equals(dim.getPrimaryDimension()) && cdMap.getExpression() == null)
          {
            return cubeMap;
          }
          else if(currentMappedDimension.equals(dim.getPrimaryDimension()))
          {
            // The dimension already has an expression in this cube map, so a second level for it
            // needs another map unless the reuse rule below allows sharing.
            aggregationLevelMapped = true;
          }
        }
      }
    }
      
    //reuse a cube map with the same query, or with no query yet, unless the dimension
    //is already mapped in the only cube map and multiple level mapping is not supported
    if(cubeMaps.size() > 1 || !aggregationLevelMapped || isCubeMapMultiLevelSupported())
    {
      List tmpCubeMaps = mdmCube.getCubeMaps();
      for(Iterator cmIter = tmpCubeMaps.iterator(); cmIter.hasNext(); )
      {
        cubeMap = (CubeMap)cmIter.next();
        Query cmQuery = cubeMap.getQuery();
        if(cmQuery == null || cmQuery.equals(fromQuery))
        {
          return cubeMap;
        }
      }
    }
    // Reached when every reuse rule fails, including the case of a single cube map already holding
    // the dimension without multi-level support.
    cubeMap = mdmCube.createCubeMap();
    cubeMap.setQuery(fromQuery);
    return cubeMap;
  }

  /**
   * Compares every pair of cube maps. When all measure maps of one have a match with the same
   * measure and equal expression in the other, and their numbers of dimensionality maps differ,
   * the map with fewer dimensionality maps is removed from the cube. Pairs with equal counts are
   * left alone.
   */
  private void cleanupDuplicteCubeMap()
  {
    boolean matchFound = false;
    MdmCube mdmCube = getCube();
    List cubeMaps = mdmCube.getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cubeMap = (CubeMap)cmIter.next();

      List innerMaps = mdmCube.getCubeMaps();
      for(Iterator cmIter2 = innerMaps.iterator(); cmIter2.hasNext(); )
      {
        CubeMap innerCubeMap = (CubeMap)cmIter2.next();
        if(cubeMap == innerCubeMap) continue;

        List measureMaps = cubeMap.getMeasureMaps();
        List innerMeasureMaps = innerCubeMap.getMeasureMaps();
      
        // check measure mapping 
        boolean measueMatch = true; 
        for(Iterator iter = measureMaps.iterator(); iter.hasNext();)
        {
          MeasureMap measureMap = (MeasureMap)iter.next();
          matchFound = false;      
          for(Iterator innerIter = innerMeasureMaps.iterator(); innerIter.hasNext();)
          {
            MeasureMap innerMap = (MeasureMap)innerIter.next();
            if(measureMap.getMeasure().equals(innerMap.getMeasure()) && measureMap.getExpression().equals(innerMap.getExpression()))
            {
              matchFound = true;
              break; 
            }
          }
          if(!matchFound)
          {
            measueMatch = false;
            break;
          }
        }

        // check if we have dimensionality mapping
        if(measueMatch)
        {
          List dimensionalityMaps = cubeMap.getDimensionalityMaps();
          List innerDimensionalityMaps = innerCubeMap.getDimensionalityMaps();

          // remove one with less dimensionality
          CubeMap removeCubeMap = (dimensionalityMaps.size() < innerDimensionalityMaps.size()) ?
                                  cubeMap : innerCubeMap;
          // These picks assume unequal sizes, which the check just below ensures before any
          // removal.
          List minDimensionalityMaps = (dimensionalityMaps.size() < innerDimensionalityMaps.size()) ?
                                       dimensionalityMaps : innerDimensionalityMaps;
          List maxDimensionalityMaps = (dimensionalityMaps.size() > innerDimensionalityMaps.size()) ?
                                       dimensionalityMaps : innerDimensionalityMaps;

          if(dimensionalityMaps.size() != innerDimensionalityMaps.size())
          {
            matchFound = true;      
            for(Iterator cd = minDimensionalityMaps.iterator(); cd.hasNext();)
            {
              CubeDimensionalityMap minCdMap = (CubeDimensionalityMap)cd.next();
              matchFound = false;
              for(Iterator cd2 = maxDimensionalityMaps.iterator(); cd2.hasNext();)
              {
                CubeDimensionalityMap maxCdMap = (CubeDimensionalityMap)cd2.next();
                if(minCdMap.getDimensionality().equals(maxCdMap.getDimensionality()) && 
                   minCdMap.getMappedDimension() != null && minCdMap.getMappedDimension().equals(maxCdMap.getMappedDimension()) &&
                   minCdMap.getExpression() != null && minCdMap.getExpression().equals(maxCdMap.getExpression()))
                {
                  matchFound = true;
                  break;
                }
              }
              if(!matchFound)
              {
                matchFound = true;        
              }
            }

            if(matchFound)
            {
              mdmCube.removeCubeMap(removeCubeMap);
            }
          }
        }
      }
    } 
  }

  /**
   * Fills cube maps that have no measure maps from a cube map that has some. The empty map takes
   * the other's query and a copy of each measure expression, and gets a dimensionality map for
   * each dimensionality of the source. An expression is only copied into a dimensionality map that
   * already has one.
   */
  private void syncCubeMap()
  {
    MdmCube mdmCube = getCube();
    List cubeMaps = mdmCube.getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cubeMap = (CubeMap)cmIter.next();
      List measureMaps = cubeMap.getMeasureMaps();
      if(measureMaps.size() > 0)
      {
        List innerMaps = mdmCube.getCubeMaps();
        for(Iterator cmIter2 = innerMaps.iterator(); cmIter2.hasNext(); )
        {
          CubeMap innerCubeMap = (CubeMap)cmIter2.next();
          if(!cubeMap.equals(innerCubeMap))
          {
            if(innerCubeMap.getMeasureMaps().size() == 0)
            {
              innerCubeMap.setQuery(cubeMap.getQuery());
              for(Iterator mmIter = measureMaps.iterator(); mmIter.hasNext();)
              {
                MeasureMap meaMap = (MeasureMap)mmIter.next();
                MeasureMap innerMeasureMap = innerCubeMap.findOrCreateMeasureMap(meaMap.getMeasure());
                innerMeasureMap.setExpression(meaMap.getExpression());
              }

              List dimsensionalityMaps = cubeMap.getDimensionalityMaps();
              for(Iterator cd = dimsensionalityMaps.iterator(); cd.hasNext();)
              {
                CubeDimensionalityMap dimMap = (CubeDimensionalityMap)cd.next();
                CubeDimensionalityMap innerCdMap = innerCubeMap.findOrCreateCubeDimensionalityMap(dimMap.getDimensionality());
                if(innerCdMap.getExpression() != null)
                {
                  innerCdMap.setExpression(dimMap.getExpression());
                  innerCdMap.setDimensionality(dimMap.getDimensionality());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds the aggregation command with every property copied from aggCommand and only the
   * members condition swapped for constraint. A null constraint gives a copy with no members
   * condition.
   */
  private AggregationCommand addMemberConditionToAggCommand(AggregationCommand aggCommand, Condition constraint)
  {
    AggregationCommand newAggCommand = null;

    String function = null;
    FunctionArgument[] args = null;
    AggregationCase[] cases = null;
    MdmPrimaryDimension prDim = null;
    MdmHierarchy[] hiers = null; 
    boolean ignoreNullValues = false;
    boolean allowOverflow = false;
    boolean allowDivByZero = false;
    boolean allowUnavailable = false;
    Condition membersCondition = null;
    
    function = aggCommand.getFunctionName();
    args = aggCommand.getArguments();
    cases = aggCommand.getAggregationCases();
    prDim = aggCommand.getPrimaryDimension();
    hiers = aggCommand.getHierarchies();
    ignoreNullValues = aggCommand.getIgnoreNulls();
    allowOverflow = aggCommand.getAllowOverflow();
    allowDivByZero = aggCommand.getAllowDivisionByZero();
    allowUnavailable = aggCommand.getMaintainCount();
    membersCondition = constraint;

    newAggCommand = new AggregationCommand(function, args, cases, prDim, hiers, ignoreNullValues, allowOverflow, allowDivByZero, allowUnavailable, membersCondition);

    return newAggCommand;
  }

  /**
   * Variant without the level list, so the shared-key check that clears the mapped dimension is
   * skipped.
   */
  private CubeDimensionalityMap addCubeDimensionMap(UDimensionMapDO udmdo, MdmDimensionality dimensionality, MdmDimension currentLevel, DimensionMap dimMap, String ccolumn, boolean supported)
  {
    return addCubeDimensionMap(udmdo, null, dimensionality, currentLevel, dimMap, ccolumn, supported);
  }

  /**
   * Parses ccolumn, finds the cube map for its source query and currentLevel, and finds or creates
   * the dimensionality map for dimensionality there. It then sets the expression and mapped level
   * when they differ, and when supported adds a key join condition. Returns that dimensionality
   * map so update can keep it.
   */
  private CubeDimensionalityMap addCubeDimensionMap(UDimensionMapDO udmdo, List<ULevelMapDO> levelDOs, MdmDimensionality dimensionality, MdmDimension currentLevel, DimensionMap dimMap, String ccolumn, boolean supported)
  {

    boolean isFactTable = false;
    Expression cubeDimensionalityExpression = getExpression(ccolumn);
    // The fact-table flag passed to extractQuery is always false here.
    CubeMap cubeMap = getCubeMap(udmdo, extractQuery(cubeDimensionalityExpression, isFactTable), currentLevel);
    CubeDimensionalityMap cdMap = cubeMap.findOrCreateCubeDimensionalityMap(dimensionality);

    if(cdMap.getExpression() == null || !cdMap.getExpression().equals(cubeDimensionalityExpression))
    {
      cdMap.setExpression(cubeDimensionalityExpression);
    }
    // Mapped-level rules run only when the recorded mapped dimension differs from currentLevel.
    if(cdMap.getMappedDimension() == null || !cdMap.getMappedDimension().equals(currentLevel))
    {
      boolean updateMappedDim = true;

      //do not set mapped hierarchy level if it is already mapped to level
      if(currentLevel instanceof MdmHierarchyLevel)
      {
        MdmHierarchyLevel msl = (MdmHierarchyLevel)currentLevel;
        MdmDimension mapped = cdMap.getMappedDimension();

        if(mapped instanceof MdmHierarchyLevel)
        {
          MdmHierarchyLevel cdMapHL = (MdmHierarchyLevel)mapped;
          if(msl.getDimensionLevel().equals(cdMapHL.getDimensionLevel()))
          {
            if(cdMapHL.getHierarchyLevelMap() != null)
            {
              updateMappedDim = false;
            }
          }
        }
      } 

      if(updateMappedDim)
      {
        cdMap.setMappedDimension(currentLevel);
      }

      /*
        Clear the mapped dimension when the same key column
        is also mapped at another level
      */
      if(udmdo.isNativeKeyUnique() && !isPartitioned())
      {
        // With a unique native key and no partitioning, a column also mapped to another level
        // leaves the map with no mapped level. For example, if DAY and MONTH both use
        // SALES.TIME_ID, mapping MONTH clears the mapped dimension.
        if(levelDOs != null)
        {
          for(Iterator lIter = levelDOs.iterator(); lIter.hasNext();)
          {
            boolean remove = false;
            ULevelMapDO ulo = (ULevelMapDO)lIter.next();
            MdmDimensionLevel targetLevel = null;
            if(currentLevel instanceof MdmHierarchyLevel)
            {
              MdmHierarchyLevel msl = (MdmHierarchyLevel)currentLevel;
              targetLevel = msl.getDimensionLevel();
            }
            if(currentLevel instanceof MdmDimensionLevel)
            {
              targetLevel = (MdmDimensionLevel)currentLevel;
            }
            if(targetLevel != null && !ulo.equals(targetLevel))
            {
              Set uCol = ulo.getColumns();
              for(Iterator iter = uCol.iterator(); iter.hasNext();)
              {
                UModelMapDO ulmo = (UModelMapDO)iter.next();
                String lcol = ulmo.getColumn();
                if(lcol != null && lcol.equals(ccolumn))
                {
                  remove = true;
                }
              }
            }
            if(remove) cdMap.setMappedDimension(null);
          }
        }  
      }
    }
    // With join conditions supported, the dimension map's key expression is equated with the
    // column. For example, a key expression TIMES.DAY_ID and column SALES.TIME_ID give
    // TIMES.DAY_ID = SALES.TIME_ID.
    if(supported && dimMap != null)
    {
      String hierMap = dimMap.getKeyExpression().toSyntax(); 
      if(hierMap != null && hierMap.length() > 0)
      {
        Condition con = getEQCondition(hierMap, ccolumn);
        if(con != null)
        {
          cdMap.setJoinCondition(con);
        }
      }
    }
    return cdMap;
  }

  /**
   * Returns the source table of the first measure mapping, in measure order, that is a plain
   * column. It returns an empty string when there are no measures or none is column-mapped.
   */
  public String getFactTableNameFromMeasures(UCubeMapDO ucmdo)
  {
    String fName = new String("");
    List /*<UMeasureMapDO>*/ measureDOs = ucmdo.getMeasureDOs();
    if(measureDOs.size() > 0)
    {
      boolean nameFound = false;
      for(Iterator iter = measureDOs.iterator(); iter.hasNext(); )
      {
        UMeasureMapDO ummdo = (UMeasureMapDO)iter.next(); 
        
        List /*<UModelMapDO>*/mummdo = ucmdo.getMeasureMaps(ummdo);
        for(Iterator mapIter = mummdo.iterator(); mapIter.hasNext(); )
        {
          UModelMapDO mmdo = (UModelMapDO)mapIter.next();
          if(mmdo.isColumnExpression())
          {
            fName = mmdo.getSourceTableName(); 
            nameFound = true;
            break;
          }
        }
        if(nameFound == true)
        {
          break;
        }
      }
    }

    return fName;
  }

  /**
   * True only for a cube whose organization is an AW cube organization with a partition level set.
   */
  public boolean isPartitioned()
  {
    boolean partitioned = false;
    if(getCube().getOrganization() instanceof AWCubeOrganization)
    {
      AWCubeOrganization awcube = (AWCubeOrganization)getCube().getOrganization();
      if(awcube.getPartitionLevel() != null)
      {
        partitioned = true;
      }      
    }
    
    return partitioned;
  }

  /**
   * The copy shares the cached child lists with this DO by reference, so a reset on one leaves the
   * other's lists intact.
   */
  public Object clone() throws CloneNotSupportedException 
  {
    UCubeMapDO ucmdo = (UCubeMapDO)super.clone();
    ucmdo.m_measureDOs = m_measureDOs;
    ucmdo.m_dimensionDOs = m_dimensionDOs;
    return ucmdo;
  }

  /**
   * Drops the cached child DOs and lowers nonColumnMap so the next access rebuilds them from
   * current metadata.
   */
  public void reset()
  {
    m_measureDOs   = null;
    m_dimensionDOs = null;
    nonColumnMap = false;
  }

  /**
   * Removes, from every cube map of the given cube, measure maps without an expression and
   * dimensionality maps with neither expression nor join condition. Cube maps left with no
   * children are removed as well. Copies are iterated so removal does not disturb the loops.
   */
  public static void CleanMappings(MdmCube cube)
  {
    List cubeMaps = cube.getCubeMaps();
    List tempMaps = new ArrayList();
    tempMaps.addAll(cubeMaps);
    for(Iterator cmIter = tempMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();
      List measureMaps = cm.getMeasureMaps(); 
      List tempMeasureMaps = new ArrayList();
      tempMeasureMaps.addAll(measureMaps);
      for(Iterator measureIter = tempMeasureMaps.iterator(); measureIter.hasNext();)
      {
        MeasureMap measureMap = (MeasureMap)measureIter.next();
        if(measureMap.getExpression() == null)
        {
          cm.removeMeasureMap(measureMap);
        }
      }

      List dimensionalityMaps = cm.getDimensionalityMaps(); 
      List tempDimensionalityMaps = new ArrayList();
      tempDimensionalityMaps.addAll(dimensionalityMaps);
      for(Iterator dimMapIter = tempDimensionalityMaps.iterator(); dimMapIter.hasNext();)
      {
        CubeDimensionalityMap dimMap = (CubeDimensionalityMap)dimMapIter.next();
        if(dimMap.getExpression() == null && dimMap.getJoinCondition() == null)
        {
          cm.removeDimensionalityMap(dimMap);
        }
      }

      if(cm.getMeasureMaps().size() == 0 && cm.getDimensionalityMaps().size() == 0)
      {
        cube.removeCubeMap(cm);
      }
    }
  }
  
  /**
   * Asks the platform to build the cube alone and returns the BuildResult it fills, from which the
   * generated script can be read.
   */
  public BuildResult getSQL() throws Exception
  {
    List buildItems           = new ArrayList();
    BuildProperties bp        = new BuildProperties();
    BuildResult buildResult   = new BuildResult();
    BuildProcess buildProcess = null;
    BuildItem bItem           = null;
    
    bItem = new BuildItem((MdmCube)getMetadataObject());
    if(bItem != null)
    {
      buildItems.add(bItem);
      buildProcess = new BuildProcess(buildItems,1);
      
      setBusyBarStart(true, ResourceUtils.getString("AGGDEPLOY_WIZARD.PAGE.SHOW_PLSQL_SCRIPT"), 
                            ResourceUtils.getString("AGGDEPLOY_WIZARD.PAGE.SHOW_PLSQL_SCRIPT"));
      setBusyBarStop(true); 
      
      try
      {
        build(buildProcess,bp,buildResult);   
      }
      catch (Exception e)
      {
        // A failure is rethrown only when no build ID was assigned; otherwise the partly filled
        // result is returned.
        if(buildResult.getBuildID() < 1)
        {
          throw e;
        }
      }
    }   
    return buildResult;
  }

  public boolean isCubeMappedToSummaryFact()
  {
    return isCubeMappedToSummaryFact(getCube());
  }

  /**
   * True when some dimensionality map has no mapped dimension, or is mapped to a hierarchy level
   * whose dimension level is not the last of its dimension's sorted levels. A map to a plain
   * dimension level never triggers the result.
   */
  public static boolean isCubeMappedToSummaryFact(MdmCube cube)
  {
    List cubeMaps = cube.getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cm = (CubeMap)cmIter.next();

      List cdMaps = cm.getDimensionalityMaps();
      for(Iterator cdIter = cdMaps.iterator(); cdIter.hasNext();)
      {
        CubeDimensionalityMap cdMap = (CubeDimensionalityMap)cdIter.next();
        MdmDimension level = cdMap.getMappedDimension();

        if(level == null)
          return true;
        MdmPrimaryDimension mdmDim = level.getPrimaryDimension();
        MdmDimensionLevel mdmLevel = null;

        if(level instanceof MdmHierarchyLevel)
        {
          mdmLevel = ((MdmHierarchyLevel)level).getDimensionLevel();
        }

        if(mdmLevel != null)
        {
          // A temporary DO without workspace or parent is built only to obtain the sorted level
          // order.
          UDimensionMapDO udmdo = new UDimensionMapDO(null, null, mdmDim);
          List ulmdoList = udmdo.getSortedLevelDOs();
          ULevelMapDO topLevel = (ULevelMapDO)ulmdoList.get(ulmdoList.size() - 1);
 
          if(!topLevel.equals(mdmLevel))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * True when the dimension's cube join text parses to a comparison between two columns with the
   * same table and column name, ignoring case, such as SALES.TIME_ID = sales.time_id. Missing join
   * text or any other shape gives false.
   */
  public boolean isCubeDimensionMappedAsCartesian(UDimensionMapDO udmdo)
  {
    boolean isCartesian = false; 

    // check cube dimensionality map
    UModelMapDO cubeJoinDO = udmdo.getCubeJoinMapDO();

    if(cubeJoinDO == null || cubeJoinDO.getColumn()== null) return false;
    
    Expression expr = cubeJoinDO.getExpression(cubeJoinDO.getColumn());

    if(expr != null) 
    {
      if(expr instanceof ValueComparisonCondition)
      {
        ValueComparisonCondition valuecond = (ValueComparisonCondition)expr;
        TypedExpression rhsArgument = valuecond.getRhsArgument();
        TypedExpression lhsArgument = valuecond.getLhsArgument();

        if(rhsArgument instanceof ColumnExpression && lhsArgument instanceof ColumnExpression)
        {
          String rhsColumnName = ((ColumnExpression)valuecond.getRhsArgument()).toSyntax();

          UModelMapDO trhs = new UModelMapDO(udmdo.getWorkspaceDO(), null, "RHS");
          trhs.setColumn(rhsColumnName);
          // parseColumnName returns the table at index 0 and the column at index 1.
          String ucolName = trhs.parseColumnName()[1];          
          String utableName = trhs.parseColumnName()[0];          

          String lhsColumnName = ((ColumnExpression)valuecond.getLhsArgument()).toSyntax();
          UModelMapDO tlhs = new UModelMapDO(udmdo.getWorkspaceDO(), null, "LHS");
          tlhs.setColumn(lhsColumnName);
          String lcolName = tlhs.parseColumnName()[1];          

          if(utableName.equalsIgnoreCase(tlhs.parseColumnName()[0]) && ucolName.equalsIgnoreCase(lcolName))
          {
            isCartesian = true;            
          }
        }
      }
    } 

    return isCartesian;
  }

  /**
   * True when the dimension can be key-mapped and some cube map has a dimensionality map for it
   * with no mapped level, unless an aggregation command for this dimension restricts members by a
   * string literal. That string form is what marks a start level.
   */
  public boolean isMappableAsDimension(UDimensionMapDO udmdo)
  {
    MdmCube cube = getCube();
    if(cube == null) return false; 
    
    if(!isMappableAsDimensionKey(udmdo)) return false; 
    
    List cubeMaps = cube.getCubeMaps();
    for(Iterator cmIter = cubeMaps.iterator(); cmIter.hasNext(); )
    {
      CubeMap cubeMap = (CubeMap)cmIter.next();
      
      List mapDims = cubeMap.getDimensionalityMaps();
      for(Iterator dimIter = mapDims.iterator(); dimIter.hasNext(); )
      {
        CubeDimensionalityMap dimMap = (CubeDimensionalityMap)dimIter.next();
        if(udmdo.equals(dimMap.getDimensionality().getDimension()) && 
           dimMap.getMappedDimension() == null)
        {
          ConsistentSolveSpecification css = cube.getConsistentSolveSpecification();
          ConsistentSolveCommand[] solveCommands = css.getCommands();
          for(int i = 0; i < solveCommands.length; i++)
          {
            if(solveCommands[i] instanceof AggregationCommand)
            {
              AggregationCommand aggCommand = (AggregationCommand)solveCommands[i];
              if(udmdo.equals(aggCommand.getPrimaryDimension()))
              {
                Condition condition = aggCommand.getMembersCondition();
                if(condition instanceof ValueComparisonCondition) 
                {
                  ValueComparisonCondition valueCondition = (ValueComparisonCondition)condition;
                  if(valueCondition.getRhsArgument() instanceof StringExpression)
                  {
                    return false;
                  }
                }
              }
            } 
          }
          return true;
        }
      }
    } 
    return false;
  }

  /**
   * Both checks ask the superclass whether a named platform feature is available.
   */
  public boolean isCubeMapFromSupported()
  {
    return isSupported("CUBE_FROM");
  }

  public boolean isCubeMapMultiLevelSupported()
  {
    return isSupported("CUBE_MAP_MULTIPLE_LEVEL");
  }
 
  /**
      Keeps the name of a mapped object (usually a measure or a dimension map)
      and the name of the fact table it references. Used for checking if a cube 
      is mapped consistently i.e. if all its measures and dimensions are mapped to the same fact table.
  **/
  private class ObjectFactTableName
  {
    String object;
    String factTableName;
  }  
}

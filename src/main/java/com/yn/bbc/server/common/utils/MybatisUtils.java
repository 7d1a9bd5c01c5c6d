/*
 * Builds MyBatis parameter maps that hold a dynamic SQL fragment under the key dynamic_sql, along
 * with the values its #{...} placeholders refer to. At startup, setApplicationContext stores the
 * SqlSessionFactory and its Configuration in static fields and records, for every registered
 * resultMap id, which column each property maps to. The query methods turn a QueryDTO's filters
 * and order-by list into a " WHERE ... ORDER BY ..." fragment. The update methods turn an
 * UpdateMapDTO into " set ... WHERE ...". Both write only mapped column names into the SQL, and
 * every value reaches it as a named parameter. The static methods depend on the Spring callback
 * having run first.
 */
package com.yn.bbc.server.common.utils;

import com.yn.bbc.server.common.api.dto.request.QueryDTO;
import com.yn.bbc.server.common.api.dto.request.UpdateMapDTO;
import com.yn.bbc.server.common.api.dto.request.condition.Filter;
import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Eager creation makes Spring run setApplicationContext during context startup, which fills the
 * static fields and the mapping table before any static helper can be called.
 */
@Component
@Lazy(value = false)
public class MybatisUtils implements ApplicationContextAware{

    /**
     * mybatis的sql session工厂
     */
    public static SqlSessionFactory sqlSessionFactory;

    /**
     * mybatis的配置
     */
    public static Configuration configuration;

    /**
     * sql参数的映射key
     * 表示sql语句占位符,如 select * from User dynamic_sql
     */
    public static final String SQL_PLACEHOLDER = "dynamic_sql";

    /**
     * 默认结果集id
     */
    public static final String DEFAULT_RESULT_MAP_ID = "BaseResultMap";

    // 集合:resultMapId(带命名空间)->属性与column的映射
    private static Map<String, Map<String, String>> resultMapIdToPropertyColumnMapping = new HashMap<>();


    // 通过ApplicationContextAware初始化静态字段,并收集所有resultMap的属性与column映射
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The Configuration has to be taken from the factory before the loop below, because the
        // resultMaps are read from it.
        sqlSessionFactory = applicationContext.getBean(SqlSessionFactory.class);
        configuration = sqlSessionFactory.getConfiguration();

        Collection<ResultMap> resultMaps = configuration.getResultMaps();
        // Only entries that really are ResultMap instances are indexed; any other object in the
        // collection is skipped.
        for (Object resultMapObj : resultMaps) {
            if (!(resultMapObj instanceof ResultMap)) {
                continue;
            }
            ResultMap resultMap = (ResultMap) resultMapObj;
            List<ResultMapping> resultMappingList = resultMap.getPropertyResultMappings();
            // A resultMap with no property mappings never gets an entry, so lookups on its id
            // later behave as if it were unregistered.
            if (null == resultMappingList || resultMappingList.isEmpty()) {
                continue;
            }
            HashMap<String, String> mappingMap = new HashMap<>();
            // The key is the namespaced id, e.g. "com.example.UserMapper.BaseResultMap". The inner
            // map goes from property name to column name, and a later mapping for the same
            // property overwrites an earlier one.
            resultMapIdToPropertyColumnMapping.put(resultMap.getId(), mappingMap);
            for (ResultMapping resultMapping : resultMappingList) {
                mappingMap.put(resultMapping.getProperty(), resultMapping.getColumn());
            }
        }
    }

    /**
     * 获取基于默认的结果集的sql的参数map
     * 返回:
     * 1、{@link #SQL_PLACEHOLDER}  mybatis的sql动态语句
     * 2、{@link Filters#filterList} 中的 property-operator-value 的映射
     *
     * @param mapperClass
     * @param queryDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMapBasedOnDefaultResultMap(Class<?> mapperClass, QueryDTO queryDTO) {
        // For a null mapper class or a null DTO this returns null rather than throwing, unlike the
        // UpdateMapDTO overloads.
        if (null == mapperClass || null == queryDTO) {
            return null;
        }
        return getSqlParameterMap(mapperClass, DEFAULT_RESULT_MAP_ID, queryDTO);
    }

    /**
     * 获取sql参数map
     * 返回:
     * 1、{@link #SQL_PLACEHOLDER}  mybatis的sql动态语句
     * 2、{@link Filters#filterList} 中的 Filter属性值的映射
     *
     * @param mapperClass
     * @param simpleResultMapId
     * @param queryDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMap(Class<?> mapperClass, String simpleResultMapId, QueryDTO queryDTO) {
        if (null == mapperClass || null == simpleResultMapId || null == queryDTO) {
            return null;
        }
        // Rebuilds the namespaced key that setApplicationContext used, e.g. UserMapper with
        // "BaseResultMap" gives "<UserMapper's full class name>.BaseResultMap".
        return getSqlParameterMap(mapperClass.getName() + "." + simpleResultMapId, queryDTO);
    }

    /**
     * 根据结果集id（仅已注册的结果集id表知道），获取参数Map
     *
     * @param resultMapIdWithNamespace
     * @param queryDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMap(String resultMapIdWithNamespace, QueryDTO queryDTO) {
        Map<String, Object> parameterMap = new HashMap<>();
        // When there are neither filters nor an order-by list, the returned map is empty and has
        // no dynamic_sql key at all. The caller's statement must cope with that key being missing.
        if (null == queryDTO.getFilters() && null == queryDTO.getOrderByList()) {
            return parameterMap;
        }
        Map<String, String> propertyToColumnMapping = resultMapIdToPropertyColumnMapping.get(resultMapIdWithNamespace);
        // This runs only after the early return above, so an unknown id is ignored when there is
        // nothing to build.
        if (null == propertyToColumnMapping) {
            throw new RuntimeException("找不到指定的resultMap");
        }

        StringBuilder sqlBuilder = new StringBuilder();

        // where
        Filters filters = queryDTO.getFilters();
        if (null != filters && null != filters.getFilterList()) {
            StringBuilder filterSqlBuilder = new StringBuilder();
            // Counts how often each property has already been used as a parameter name within this
            // WHERE clause.
            Map<String, Integer> propertyCountMap = new HashMap<>();
            for (Filter filter : filters.getFilterList()) {
                Filter.Operator operator = filter.getOperator();
                String operatorSql = operator.getOperatorInSql();
                String property = filter.getProperty();
                Object value = filter.getValue();
                // 跳过无效的属性
                String column = propertyToColumnMapping.get(property);
                // A property missing from the resultMap, or one mapped to an empty or null column,
                // is dropped silently. No user-supplied name ever reaches the SQL text.
                if (StringUtils.isEmpty(column)) {
                    continue;
                }
                // in、between的值不为集合或数组时不生成条件,也不添加and、or
                if ((Filter.Operator.in.equals(operator) || Filter.Operator.notIn.equals(operator) || Filter.Operator.between.equals(operator)
                        || Filter.Operator.notBetween.equals(operator)) && !(value instanceof List) && !(value instanceof Object[])) {
                    continue;
                }
                // The first use keeps the plain name. Later uses get a suffix from the previous
                // count: three filters on "age" use the names age, age__0 and age__1, while the
                // stored count goes 0, 1, 2. This keeps a second value from overwriting the first
                // in parameterMap.
                Integer count = propertyCountMap.get(property);
                if (null == count) {
                    propertyCountMap.put(property, count = 0);
                } else {
                    propertyCountMap.put(property, count + 1);
                    property += "__" + count;
                }
                // The connector goes in front of every condition except the first, so skipped
                // filters never leave a dangling AND or OR.
                if (filterSqlBuilder.length() > 0) {
                    // 只需要添加一次and、or
                    filterSqlBuilder.append(" ").append(filters.getConnector()).append(" ");
                }
                // column: #{param}
                if (Filter.Operator.like.equals(operator) || Filter.Operator.notLike.equals(operator)) {
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(property).append("} ");
                    // Wraps the value for a contains-match, e.g. "bob" becomes "%bob%"; a null
                    // value becomes the text "%null%".
                    parameterMap.put(property, "%" + value + "%");
                } else if (Filter.Operator.between.equals(operator) || Filter.Operator.notBetween.equals(operator)) {
                    // value为集合或数组类型,分别用#{property_0} AND #{property_1} 替代;其它类型的值不生成条件
                    if (value instanceof List) {
                        List<?> list = (List<?>) value;
                        //相比于in,between条件只需要column operator #{property_0} AND #{property_1}...
                        filterSqlBuilder.append(column).append(operatorSql);
                        // Each element gets its own parameter joined by AND, e.g. property "age"
                        // with [18, 30] yields the parameters #{age_0} and #{age_1}, with age_0=18
                        // and age_1=30 in the map. The number of placeholders follows the number
                        // of elements.
                        for (int i = 0; i < list.size(); i++) {
                            filterSqlBuilder.append(" #{").append(property).append("_").append(i).append("} ");
                            parameterMap.put(property + "_" + i, list.get(i));
                            if (i != list.size() - 1) {
                                filterSqlBuilder.append(" AND ");
                            }
                        }
                    } else if (value instanceof Object[]) {
                        // Same as the List branch, but reads the elements by array index.
                        Object[] list = (Object[]) value;
                        filterSqlBuilder.append(column).append(operatorSql);
                        for (int i = 0; i < list.length; i++) {
                            filterSqlBuilder.append(" #{").append(property).append("_").append(i).append("} ");
                            parameterMap.put(property + "_" + i, list[i]);
                            if (i != list.length - 1) {
                                filterSqlBuilder.append(" AND ");
                            }
                        }
                    }
                } else if (Filter.Operator.in.equals(operator) || Filter.Operator.notIn.equals(operator)) {
                    // value为集合或数组类型,分别用#{property_0},#{property_1}替代;其它类型的值不生成条件
                    if (value instanceof List) {
                        List<?> list = (List<?>) value;
                        filterSqlBuilder.append(column).append(operatorSql).append(" (");
                        // Produces a comma-separated list in parentheses, e.g. [1, 2, 3] on "id"
                        // gives (#{id_0},#{id_1},#{id_2}) and adds id_0 to id_2 to the map.
                        for (int i = 0; i < list.size(); i++) {
                            filterSqlBuilder.append("#{").append(property).append("_").append(i).append("}");
                            parameterMap.put(property + "_" + i, list.get(i));
                            if (i != list.size() - 1) {
                                filterSqlBuilder.append(",");
                            }
                        }
                        filterSqlBuilder.append(") ");
                    } else if (value instanceof Object[]) {
                        Object[] list = (Object[]) value;
                        filterSqlBuilder.append(column).append(operatorSql).append(" (");
                        for (int i = 0; i < list.length; i++) {
                            filterSqlBuilder.append("#{").append(property).append("_").append(i).append("}");
                            parameterMap.put(property + "_" + i, list[i]);
                            if (i != list.length - 1) {
                                filterSqlBuilder.append(",");
                            }
                        }
                        filterSqlBuilder.append(") ");
                    }
                } else if (Filter.Operator.isNull.equals(operator) || Filter.Operator.isNotNull.equals(operator)) {
                    // These operators compare against no value, so no placeholder or parameter is
                    // added.
                    filterSqlBuilder.append(column).append(operatorSql);
                } else {
                    // 其它操作符如= !=
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(property).append("} ");
                    parameterMap.put(property, value);
                }
            }
            // If every filter was skipped, the WHERE keyword is left out entirely rather than
            // written with an empty condition.
            if (filterSqlBuilder.length() > 0) {
                sqlBuilder.append(" WHERE ").append(filterSqlBuilder);
            }
        }
        // order by
        List<OrderBy> orderByList = queryDTO.getOrderByList();
        if (null != orderByList && !orderByList.isEmpty()) {
            StringBuilder orderByBuilder = new StringBuilder();
            for (OrderBy orderBy : orderByList) {
                // Order-by entries on unmapped properties are dropped, the same way filters are.
                String column = propertyToColumnMapping.get(orderBy.getProperty());
                if (StringUtils.isEmpty(column)) {
                    continue;
                }
                if (orderByBuilder.length() > 0) {
                    orderByBuilder.append(",");
                }
                // A null direction leaves only the column, so the database's default ordering
                // applies.
                String direction = null == orderBy.getDirection() ? "" : orderBy.getDirection().toString();
                orderByBuilder.append(column).append(" ").append(direction);
            }
            if (orderByBuilder.length() > 0) {
                sqlBuilder.append(" ORDER BY ").append(orderByBuilder);
            }
        }
        // Always set once this point is reached, but it may be an empty string if every filter and
        // sort entry was skipped.
        parameterMap.put(SQL_PLACEHOLDER, sqlBuilder.toString());
        return parameterMap;
    }


    /**
     * 获取基于默认的结果集的sql的参数map
     * 返回:
     * 1、{@link #SQL_PLACEHOLDER}  mybatis的sql动态语句
     * 2、{@link Filters#filterList} 中的 property-operator-value 的映射
     *
     * @param mapperClass
     * @param updateMapDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMapBasedOnDefaultResultMap(Class<?> mapperClass, UpdateMapDTO updateMapDTO) {
        // Unlike the QueryDTO overloads, a null argument here throws instead of returning null.
        if (null == mapperClass || null == updateMapDTO) {
            throw new RuntimeException("参数不能为空");
        }
        return getSqlParameterMap(mapperClass, DEFAULT_RESULT_MAP_ID, updateMapDTO);
    }

    /**
     * 获取sql参数map
     * 返回:
     * 1、{@link #SQL_PLACEHOLDER}  mybatis的sql动态语句
     * 2、{@link Filters#filterList} 中的 Filter属性值的映射
     *
     * @param mapperClass
     * @param simpleResultMapId
     * @param updateMapDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMap(Class<?> mapperClass, String simpleResultMapId, UpdateMapDTO updateMapDTO) {
        if (null == mapperClass || null == simpleResultMapId || null == updateMapDTO) {
            throw new RuntimeException("参数不能为空");
        }
        // Builds the same "<mapper class>.<resultMap id>" key as the query path does.
        return getSqlParameterMap(mapperClass.getName() + "." + simpleResultMapId, updateMapDTO);
    }

    /**
     * 根据结果集id（仅已注册的结果集id表知道），获取参数Map
     *
     * @param resultMapIdWithNamespace
     * @param updateMapDTO
     * @return
     */
    public static Map<String, Object> getSqlParameterMap(String resultMapIdWithNamespace, UpdateMapDTO updateMapDTO) {
        Map<String, Object> parameterMap = new HashMap<>();
        // An update must set at least one property; a null or empty map is rejected before any SQL
        // is built.
        if (null == updateMapDTO.getPropertyAndValues() || updateMapDTO.getPropertyAndValues().isEmpty()) {
            throw new RuntimeException("更新字段属性为空");
        }
        // No missing-resultMap check is made here, unlike the query variant; the lookup result is
        // used as is below.
        Map<String, String> propertyToColumnMapping = resultMapIdToPropertyColumnMapping.get(resultMapIdWithNamespace);
        StringBuilder sqlBuilder = new StringBuilder();
        // 已用作参数名的属性,再次出现时加序号
        Map<String, Integer> propertyCountMap = new HashMap<>();
        // set
        sqlBuilder.append(" set ");
        Map<String, Object> propertyAndValuesMap = updateMapDTO.getPropertyAndValues();
        if (null != propertyAndValuesMap && !propertyAndValuesMap.isEmpty()) {
            StringBuilder updateSqlBuilder = new StringBuilder();
            // The SET columns appear in the key iteration order of the DTO's map.
            for (String property : propertyAndValuesMap.keySet()) {
                String column = propertyToColumnMapping.get(property);
                // 跳过无效的属性
                if (StringUtils.isEmpty(column)) {
                    continue;
                }
                if (updateSqlBuilder.length() > 0) {
                    updateSqlBuilder.append(",");
                }
                Object value = propertyAndValuesMap.get(property);
                updateSqlBuilder.append(column).append("=#{").append(property).append("}");
                parameterMap.put(property, value);
                // Seeding the count with 0 means a WHERE filter on a property that is also being
                // set gets the name property__0. Its value then cannot overwrite the new value
                // stored under the plain name.
                propertyCountMap.put(property, 0);
            }
            // Every property was unmapped, so there would be nothing to set.
            if (updateSqlBuilder.length() == 0) {
                throw new RuntimeException("无有效更新字段");
            }
            sqlBuilder.append(updateSqlBuilder);
        }
        // where
        Filters filters = updateMapDTO.getFilters();
        if (null != filters && null != filters.getFilterList()) {
            StringBuilder filterSqlBuilder = new StringBuilder();
            for (Filter filter : filters.getFilterList()) {
                Filter.Operator operator = filter.getOperator();
                String operatorSql = operator.getOperatorInSql();
                String property = filter.getProperty();
                Object value = filter.getValue();
                // 跳过无效的属性
                String column = propertyToColumnMapping.get(property);
                if (StringUtils.isEmpty(column)) {
                    continue;
                }
                // Uses the same suffix scheme as the query path, but continues from the SET
                // counts: a filter on "status" after setting "status" becomes status__0, and a
                // second one becomes status__1.
                Integer count = propertyCountMap.get(property);
                if (null == count) {
                    propertyCountMap.put(property, count = 0);
                } else {
                    propertyCountMap.put(property, count + 1);
                    property += "__" + count;
                }
                if (filterSqlBuilder.length() > 0) {
                    // 只需要添加一次and、or
                    filterSqlBuilder.append(" ").append(filters.getConnector()).append(" ");
                }
                // column: #{param}
                if (Filter.Operator.like.equals(operator) || Filter.Operator.notLike.equals(operator)) {
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(property).append("} ");
                    parameterMap.put(property, "%" + value + "%");
                } else if (Filter.Operator.between.equals(operator) || Filter.Operator.notBetween.equals(operator)) {
                    // value须为集合类型,分别用#{property_0} AND #{property_1} 替代
                    List<?> list = (List<?>) value;
                    //相比于in,between条件只需要column operator #{property_0} AND #{property_1}...
                    filterSqlBuilder.append(column).append(operatorSql);
                    // Here the value must be a List. Unlike the query variant, an array fails at
                    // the cast with ClassCastException instead of being skipped.
                    for (int i = 0; i < list.size(); i++) {
                        filterSqlBuilder.append(" #{").append(property).append("_").append(i).append("} ");
                        parameterMap.put(property + "_" + i, list.get(i));
                        if (i != list.size() - 1) {
                            filterSqlBuilder.append(" AND ");
                        }
                    }
                } else if (Filter.Operator.in.equals(operator) || Filter.Operator.notIn.equals(operator)) {
                    // value须为集合类型,分别用#{property_0},#{property_1}替代
                    List<?> list = (List<?>) value;
                    filterSqlBuilder.append(column).append(operatorSql).append(" (");
                    for (int i = 0; i < list.size(); i++) {
                        filterSqlBuilder.append("#{").append(property).append("_").append(i).append("}");
                        parameterMap.put(property + "_" + i, list.get(i));
                        if (i != list.size() - 1) {
                            filterSqlBuilder.append(",");
                        }
                    }
                    filterSqlBuilder.append(") ");
                } else if (Filter.Operator.isNull.equals(operator) || Filter.Operator.isNotNull.equals(operator)) {
                    filterSqlBuilder.append(column).append(operatorSql);
                } else {
                    // 其它操作符如= !=
                    filterSqlBuilder.append(column).append(operatorSql).append("#{").append(property).append("} ");
                    parameterMap.put(property, value);
                }
            }
            // An update must always end up with at least one valid condition: missing filters and
            // all-unmapped filters both throw, so no statement is built that would touch every
            // row.
            if (filterSqlBuilder.length() > 0) {
                sqlBuilder.append(" WHERE ").append(filterSqlBuilder);
            } else {
                throw new RuntimeException("无有效过滤条件");
            }
        } else {
            throw new RuntimeException("过滤条件为空");
        }
        // The fragment always begins with " set " followed by at least one assignment and a WHERE
        // clause.
        parameterMap.put(SQL_PLACEHOLDER, sqlBuilder.toString());
        return parameterMap;
    }

}

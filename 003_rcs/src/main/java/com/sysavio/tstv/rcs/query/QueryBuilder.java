/*
 * Assembles HQL or native SQL text from clause fragments added through chained calls, and binds
 * the named parameters those fragments contain. Each fragment that can hold parameters is scanned
 * for ":name" tokens outside single-quoted literals, and its values are paired with those names in
 * order of first appearance. All clauses share one parameter map. getQueryString then either
 * returns text set through sql() or joins the stored fragments. getQuery and getSQLQuery create
 * the Hibernate query on the helper's session and bind every stored parameter; getSQLQuery also
 * registers entity classes.
 */
package com.sysavio.tstv.rcs.query;

import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class QueryBuilder {

    /**
     * When set, the generated text starts with an insert-into prefix, so the built statement takes
     * the INSERT ... SELECT form.
     */
    private String insertedTable = null;
    private List<String> selectElements = new ArrayList<String>();
    private List<String> fromElements = new ArrayList<String>();
    private List<WhereElement> whereElements = new ArrayList<WhereElement>();
    private List<String> orderByElements = new ArrayList<String>();
    private List<Class<?>> entities = new ArrayList<Class<?>>();
    /**
     * One map for all clauses, keyed by parameter name, so a name bound in a later clause replaces
     * the value bound earlier under that name.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();
    /**
     * Once sql() sets this, getQueryString returns it and ignores the stored fragments, but
     * parameters and entities are still applied to it.
     */
    private String sqlString;

    /**
     * Matches a colon followed by word characters; the colon is stripped off before the name is
     * stored.
     */
    private static Pattern namedParameterRegex = Pattern.compile(":(\\w+)");

    public QueryBuilder insertInto(String table) {
        insertedTable = table;
        return this;
    }

    public QueryBuilder select(String selectElement, Object... parameterValues) {
        selectElements.add(selectElement);
        setParameters(selectElement, parameterValues);
        return this;
    }

    public QueryBuilder from(String fromElement) {
        fromElements.add(fromElement);
        return this;
    }

    /**
     * Stored exactly like and(), because the operator of the first where element is never written
     * out. That makes where(a).or(b) and and(a).or(b) build the same text.
     */
    public QueryBuilder where(String condition, Object... parameterValues) {
        return and(condition, parameterValues);
    }

    public QueryBuilder and(String condition, Object... parameterValues) {
        whereElements.add(new WhereElement("AND", condition));
        setParameters(condition, parameterValues);
        return this;
    }

    public QueryBuilder or(String condition, Object... parameterValues) {
        whereElements.add(new WhereElement("OR", condition));
        setParameters(condition, parameterValues);
        return this;
    }

    public QueryBuilder orderBy(String element) {
        orderByElements.add(element);
        return this;
    }

    public QueryBuilder addEntity(Class<?> entity) {
        entities.add(entity);
        return this;
    }

    /**
     * Values are matched by position to the distinct names found in the fragment. For "a = :x or b
     * = :y" with values (1, 2), x gets 1 and y gets 2; a count mismatch throws before anything is
     * stored.
     */
    private void setParameters(String expression, Object... parameterValues) {
        List<String> parameterNames = extractParameterNames(expression);
        if(parameterNames.size() != parameterValues.length) {
            throw new IllegalArgumentException("Number of parameters in the query ("+parameterNames+") differs from parameter values ("+parameterValues+")");
        }
        for(int i=0; i<parameterNames.size(); i++) {
            String name = parameterNames.get(i);
            Object value = parameterValues[i];
            setParameter(name, value);
        }
    }

    private List<String> extractParameterNames(String condition) {
        List<String> result = new ArrayList<String>();
        Matcher matcher = namedParameterRegex.matcher(condition);
        while(matcher.find()) {
            // Skipped names are neither counted nor bound, so they need no value.
            if(nameIsInsideString(condition, matcher)) continue;
            String nameWithoutCollon = matcher.group().substring(1);
            // A repeated name is kept once. For "a = :x or b = :x" the caller supplies exactly one
            // value.
            if(!result.contains(nameWithoutCollon)) {
                result.add(nameWithoutCollon);
            }
        }
        return result;
    }

    /**
     * Counts single quotes before the match; an odd count means an open literal. In "c = ':x' and
     * d = :y", ":x" has one quote before it and is skipped, while ":y" has two and is kept.
     */
    private boolean nameIsInsideString(String condition, Matcher matcher) {
        int quotes = 0;
        for(int i=0; i<matcher.start(); i++) {
            if(condition.charAt(i)=='\'') {
                quotes ++;
            }
        }
        if(quotes%2==1) return true;
        return false;
    }

    public String getQueryString() {
        if(sqlString!=null) {
            return sqlString;
        }
        return buildSqlString();
    }

    /**
     * Example: select("id").from("T t").where("t.a = :a", 1).or("t.b = 2").orderBy("id") yields
     * "select\n\tid\nfrom\n\tT t\nwhere\n\tt.a = :a\n\tOR t.b = 2\norder by\n\tid".
     */
    public String buildSqlString() {
        StringBuilder result = new StringBuilder();
        if(insertedTable!=null) {
            result.append("insert into\n\t").append(insertedTable).append("\n");
        }
        result.append("select\n\t").append(join(selectElements, ",\n\t"));
        result.append("\nfrom\n\t").append(join(fromElements, "\n\t"));
        if(!whereElements.isEmpty()) {
            result.append("\nwhere\n\t");
            result.append(whereElements.get(0).condition);
            for(int i=1; i<whereElements.size(); i++) {
                result.append("\n\t").append(whereElements.get(i).operator)
                    .append(" ").append(whereElements.get(i).condition);
            }
        }
        if(!orderByElements.isEmpty()) {
            result.append("\norder by\n\t").append(join(orderByElements, ", "));
        }
        return result.toString();
    }

    public Query getQuery() {
        Query query = getSession().createQuery(getQueryString());
        setQueryParameters(query);
        return query;
    }

    /**
     * Only the native-SQL path registers the entity classes added through addEntity.
     */
    public SQLQuery getSQLQuery() {
        SQLQuery query = getSession().createSQLQuery(getQueryString());
        setQueryParameters(query);
        setQueryEntities(query);
        return query;
    }

    private void setQueryEntities(SQLQuery query) {
        for(Class<?> entityClass : entities) {
            query.addEntity(entityClass);
        }
    }

    /**
     * Collection values go through setParameterList so they can fill an IN (:name) list; every
     * other value, null included, is bound as a single parameter.
     */
    private void setQueryParameters(Query query) {
        for(String name : parameters.keySet()) {
            Object value = parameters.get(name);
            if(value instanceof Collection) {
                query.setParameterList(name, (Collection<?>) value);
            }
            else {
                query.setParameter(name, value);
            }
        }
    }

    protected Session getSession() {
        return RCSHelperFactory.getHelperFactory().getHibernateHelper().getSession();
    }

    /**
     * Returns an empty builder for a null or empty list, so a builder with no select elements
     * still emits the bare "select" keyword.
     */
    protected StringBuilder join(List<String> strings, String separator) {
        StringBuilder result = new StringBuilder();
        if(strings==null || strings.isEmpty()) return result;
        result.append(strings.get(0));
        for(int i=1; i<strings.size(); i++) {
            result.append(separator).append(strings.get(i));
        }
        return result;
    }

    @Override
    public String toString() {
        // Gives the query text plus one "> name = value" line per bound parameter, in the map's
        // iteration order.
        StringBuffer result = new StringBuffer();
        result.append(getQueryString());
        if(parameters.size()>0) {
            result.append("\nParameters\n");
            for(String name : parameters.keySet()) {
                result.append("> ").append(name).append(" = ")
                    .append(formatParameter(parameters.get(name))).append("\n");
            }
        }
        return result.toString();
    }

    /**
     * Calendar values are printed through the date-time helper using their Date. A null result is
     * appended by the caller as the text "null".
     */
    protected String formatParameter(Object parameter) {
        if(parameter==null) return null;
        if(parameter instanceof Calendar) {
            return RCSHelperFactory.getHelperFactory().getDateTimeHelper().formatDate(((Calendar) parameter).getTime());
        }
        else {
            return parameter.toString();
        }
    }

    private static class WhereElement {
        public String operator;
        public String condition;
        public WhereElement(String operator, String condition) {
            this.operator = operator;
            this.condition = condition;
        }
    }

    /**
     * A string of only whitespace counts as empty.
     */
    protected boolean empty(String string) {
        return string==null || string.trim().isEmpty();
    }

    protected boolean empty(Collection<?> collection) {
        return collection==null || collection.isEmpty();
    }

    protected boolean empty(Object object) {
        return object==null;
    }

    public QueryBuilder sql(String sqlString) {
        this.sqlString = sqlString;
        return this;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

}

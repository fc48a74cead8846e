package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.model.EntityMapping;

import java.util.ArrayList;
import java.util.List;

public class DynamicExpressionHelper extends BaseHelper {

	/**
	 * Creates a dynamic expression string with the provided parameters
	 * Sample 
	 * <p>
	 *  
	 * <p> With dynamic expression defined in Entity mapping table as 
	 * <br/> Table Name:- rcs_program
	 * <br/> Column Name:- uid
	 * <br/> Operator := 
	 * <br/> Values:- ['abc', 'def']
	 * <br/> Result:- 
	 *  
	 *  <br/> <b> ((rcs_program.uid = 'ABC') OR (rcs_program.uid = 'DEF')) </b>
	 * 
	 *</p>
	 * 	
	 * @param entityMapping
	 * @param operator
	 * @param values
	 * @return
	 */
	
	public String createDynamicExpression(EntityMapping entityMapping, String operator, List<String> values){

		//validate the incoming arguments
		
		validateExpressionArguments(entityMapping , operator, values);
		
		//get the fields list from Entity mapping  and transform the values to map the tables with fields.
		List<String> expressionFields = getExpressionFields(entityMapping);

		//get the values list from Entity mapping
		List<String> expressionValues = getExpressionValues(entityMapping, operator, values);
		
		//create the dynamic expression 
		return createDynamicExpressionString (expressionFields,operator, expressionValues );
		
	}
	
	
	/**
	 * Creates the actual expression string by using the fields, operators and values provided by entity mappings
	 * 
	 * @param expressionFields
	 * @param operator
	 * @param expressionValues
	 * @return
	 */
	private String createDynamicExpressionString( List<String> expressionFields, String operator, List<String> expressionValues ){
		
		
		List<String> subExpressions = new ArrayList<String>();
		
		for(String field:expressionFields){
			for(String value:expressionValues){
				subExpressions.add(createDynamicExpression(field,operator, value));
			}
		}
		
		//When we using NOT EQUALS operator we must use the AND operator within the sub expressions.
		String joinOperator = operator.equals("!=")? "AND" : "OR" ;
		
		StringBuilder result = new StringBuilder();
		result.append(" (");
		result.append(subExpressions.get(0));
		for(int i=1;i<subExpressions.size();i++){
			result.append( " ").append(joinOperator).append(" ").append(subExpressions.get(i));
		}
		result.append(") ");
						
		return result.toString();
	}
	
	/**
	 * Creates a expression for with in a global expression
	 * @param field
	 * @param operator
	 * @param value
	 * @return
	 */
	private String createDynamicExpression(String field, String operator, String value ){
		
		return	(new StringBuilder()).append("(").append(field).append(" ").append(operator).append(" ").append(value).append(")").toString();
		
	}
	
	/**
	 * Transforms the values to quoted upper case literals for case insensitive comparison.
	 * Note:- For time fields we are not upper-casing the values as we have to handle conversion and comparison of the time
	 * 
	 * @param entityMapping
	 * @param operator
	 * @param values
	 * @return
	 */
	private List<String> getExpressionValues(EntityMapping entityMapping, String operator, List<String> values){
		
		//contains the transformed values
		List<String> result = new ArrayList<String>();
		
		for(String value: values){
			
			// time values are quoted without changing their case
			if(entityMapping.getAssetType().intValue() == 5){
				result.add(new StringBuilder("'").append(value.replace("'", "''")).append("'").toString())	;
			}
			//wrap the value with % for the LIKE operator
			else if("LIKE".equals(operator)){
				result.add(new StringBuilder("'%").append(value.toUpperCase().replace("'", "''")).append("%'").toString());
			}
			else{
				result.add(new StringBuilder("'").append(value.toUpperCase().replace("'", "''")).append("'").toString());
			}
		
		}
		
		return result;
		
	}
	
	/**
	 * Transforms the fields to its equivalent case insensitive format 
	 * 
	 * @param entityMapping
	 * @return
	 */
	private List<String> getExpressionFields(EntityMapping entityMapping){
		
		List<String> result = new ArrayList<String>();
		
		String table = entityMapping.getTableName();
		String[] columns = entityMapping.getColumnName().split(",");
		
		//construct the column name using table name and the column names
		for (String column: columns) {
			String table_column =  new StringBuilder(table).append(".").append(column).toString();
			
			//creates the case insensitive expression and returns
			if( entityMapping.getAssetType().intValue() == 4){
				result.add(new StringBuilder("UPPER(").append(table_column).append(")").toString());
			}
			//other types are compared as they are
			else {
				result.add(table_column);
			}
		}	
		return result;
	}
	
	
	
	/**
	 * Checks Dynamic rules are valid or not. Throws IllegalArgument exception if otherwise.
	 *
	 * @param entityMapping
	 * @param operator
	 * @param values
	 */
	private void validateExpressionArguments(EntityMapping entityMapping, String operator, List<String> values){
		
		if(entityMapping==null){
			throw new IllegalArgumentException("Entity Mapping is required");
		}else if(operator==null || !(operator.equals("=") || operator.equals("!=") || operator.equals("LIKE"))){
			throw new IllegalArgumentException("Operator should be one of '=', '!=' or 'LIKE'");
		}else if(values==null || values.isEmpty()){
			throw new IllegalArgumentException("At least one value is expected");
		}
	}
	
	
}

package com.dratetro.dms.broker.storage;

/**
 * One condition or assignment for a DBStatement: field name, SQL value, relationship
 * (e.g. "=") and the conjunction joining it to the previous one (null means AND).
 */
public class SQLParameter {

	private final String fieldName;
	private final String fieldValue;
	private final String relationship;
	private final String type;

	public SQLParameter(String fieldName, String fieldValue, String relationship, String type) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.relationship = relationship;
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getType() {
		return type;
	}

	public String toString() {
		return (type == null ? "" : type + " ") + fieldName + relationship + fieldValue;
	}
}

/*
 * Pairs an operator id with a display name. toString returns only the name, so adapters that
 * render items through toString show just the name.
 */
package com.telredex.recharge;

public class Operator
{
	String op_id;
	String operator;
	public Operator(String op_id,String name){
	this.op_id=op_id;
	this.operator=name;
	}
	public void setOp_id(String op_id) {
		this.op_id = op_id;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getOp_id() {
		return op_id;
	}
	public String getOperator() {
		return operator;
	}
	
	@Override
	public String toString() {
		return operator;
	}
	
}

package com.zalbenor.morphing.utils;

import java.io.Serializable;

/**
 * 对应点
 */
public class ComplexUtil$MappingPoint implements Serializable {

	public ComplexUtil$Complex source;
	public ComplexUtil$Complex target;
	public boolean fixed;
	
	public ComplexUtil$MappingPoint(){
		source = new ComplexUtil$Complex();
		target = new ComplexUtil$Complex();		
		fixed = false;
	}
	
	/**
	 * Sets both positions; fixed is not assigned here, so it keeps Java's default of false.
	 */
	public ComplexUtil$MappingPoint(double _sourceX,double _sourceY,double _targetX,double _targetY){
		source = new ComplexUtil$Complex();
		target = new ComplexUtil$Complex();
		source.x = _sourceX;
		source.y = _sourceY;		
		target.x = _targetX;
		target.y = _targetY;
	}
}

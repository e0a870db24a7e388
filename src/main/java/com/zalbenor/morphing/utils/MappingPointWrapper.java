/*
 * Serializable holder for a vector of mapping points. The no-argument constructor leaves points
 * null.
 */
package com.zalbenor.morphing.utils;

import java.io.Serializable;
import java.util.Vector;

public class MappingPointWrapper implements Serializable {

	private Vector<ComplexUtil.MappingPoint> points;
	
	public MappingPointWrapper() {
		
	}
	
	public MappingPointWrapper(Vector<ComplexUtil.MappingPoint> points) {
		this.points = points;
		
	}
		
	public Vector<ComplexUtil.MappingPoint> getPoints() {
		return points;
	}
}

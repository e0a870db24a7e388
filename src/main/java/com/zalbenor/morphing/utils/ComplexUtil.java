/*
 * Holds serializable plain data for point mappings: a Complex pair of doubles, and a MappingPoint
 * that pairs a fresh source and target Complex with a fixed flag.
 */
package com.zalbenor.morphing.utils;

import java.io.Serializable;

public class ComplexUtil {

	public static class Complex implements Serializable {

		public double x,y;
		public Complex(){
			x = y = 0.0;
		}
	}

	/**
	 * 对应点
	 */
	public static class MappingPoint implements Serializable {

		public Complex source;
		public Complex target;
		public boolean fixed;
		
		public MappingPoint(){
			source = new Complex();
			target = new Complex();		
			fixed = false;
		}
		
		/**
		 * Sets both coordinates of each point; fixed keeps Java's default false.
		 */
		public MappingPoint(double _sourceX,double _sourceY,double _targetX,double _targetY){
			source = new Complex();
			target = new Complex();
			source.x = _sourceX;
			source.y = _sourceY;		
			target.x = _targetX;
			target.y = _targetY;
		}
	}
}

package com.zalbenor.morphing.utils;

import java.io.Serializable;

/**
 * Plain mutable 2-D point; both coordinates start at zero.
 */
public class ComplexUtil$Complex implements Serializable {

	public double x,y;
	public ComplexUtil$Complex(){
		x = y = 0.0;
	}
}

/*
 * Defines two integer-coded enums, one for the kind of measured quantity and one for the distance
 * unit system. Each enum fills a static map from its code to its constant when the class loads, so
 * get(int) resolves a code with one map lookup and returns null for an unknown code such as 7.
 */
package com.miviria.m1app.datas;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Condition {
	public enum Type{
		NONE(0),
		DISTANCE(1),
		TIME(2),
		CALORIE(3),
		HEART_RATE(4),
		SPEED(5),
		RPM(6);
	
		private final int value;
		private static final Map<Integer, Type> lookup = new HashMap<Integer, Type>();
		
		/**
		 * for faster lookup with static lookup map
		 */
		static {
			for (Type s : EnumSet.allOf(Type.class))
				lookup.put(s.getValue(), s);
		}
		
		public static Type get(int value) {
			return lookup.get(value);
		}
	
		private Type(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Looks up this constant's own code, so it returns this same constant.
		 */
		public Type get() {
			return lookup.get(this.value);
		}
	}
	
	/**
	 * Unit Type
	 *
	 */
	public enum UnitType{
		NONE(0),
		KM(1),	// metric
		MI(2);	// imperial
	
		private final int value;
		private static final Map<Integer, UnitType> lookup = new HashMap<Integer, UnitType>();
		
		/**
		 * for faster lookup with static lookup map
		 */
		static {
			for (UnitType s : EnumSet.allOf(UnitType.class))
				lookup.put(s.getValue(), s);
		}
		
		public static UnitType get(int value) {
			return lookup.get(value);
		}
	
		private UnitType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public UnitType get() {
			return lookup.get(this.value);
		}
	}

}

package com.dravilix.npc.scan.zxing.common;

/**
 * compare's sign orders o1 before (<0) or after (>0) o2, or equal (0).
 */
public interface Comparator
{
	/**
	 * required method for compare
	 * @param o1 input parameter
	 * @param o2 input parameter
	 * @return > 0 | = 0 | < 0
	 */
	public int compare(Object o1,Object o2);
}

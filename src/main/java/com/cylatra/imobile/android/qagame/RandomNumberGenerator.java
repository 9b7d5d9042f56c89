/*
 * Hands out the integers 0 to count-1 in shuffled order, each once. reset fills and shuffles the
 * list, and nextInt walks through it, returning -1 once it is exhausted.
 */
package com.cylatra.imobile.android.qagame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomNumberGenerator {
	
	List<Integer> list = new ArrayList<Integer>();
	/**
	 * The next list slot to return; isLastIndex is true once it has passed the end.
	 */
	int cur_index = 0;
	
	public int nextInt()
	{
		if(this.cur_index>=this.list.size())
		{
			return -1;
		}
		else
		{
			return this.list.get(this.cur_index++);	
		}
	}
	
	public void reset(int count)
	{
		this.list.clear();
		this.cur_index = 0;
		for(int i=0;i<count;i++)
		{
			this.list.add(i);
		}
		
		Collections.shuffle(this.list);
	}
	
	public boolean isLastIndex()
	{
		return this.cur_index >= this.list.size();
	}
}

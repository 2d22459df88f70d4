/*
 * Enumerates a copy of the list made in the constructor, so later changes to the caller's list do
 * not show; each nextElement advances index, and reading past the end throws
 * IndexOutOfBoundsException.
 */
package uap.bs.dc.file.pub;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * List类型的迭代器
 *
 *
 */
public class ListEnumeration<T> implements Enumeration<T> {

	private List<T> list = null;
	
	private int index = 0;
	
	public ListEnumeration(List<T> list) {
		super();
		this.list = new ArrayList<>(list);
	}

	@Override
	public boolean hasMoreElements() {
		return (list != null && index < list.size());
	}

	@Override
	public T nextElement() {
		if (list == null) {
			return null;
		}
		
		return list.get(index++);
	}


}

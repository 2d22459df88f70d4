/*
 * Enumerates a private snapshot of a list: the constructor copies the given list into a new
 * ArrayList, so later changes to the caller's list are not seen.
 */
package fendetor.bs.dc.file.pub;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ListEnumeration<T> implements Enumeration<T> {
  private List<T> list = null;
  
  private int index = 0;

  public ListEnumeration(List<T> list) {
      this.list = new ArrayList<T>(list);
  }

  public boolean hasMoreElements() {
      return list != null && (index < list.size());
  }

  public T nextElement() {
       if(list == null){
         return null;
       }
       return list.get(index++);
  }
}
